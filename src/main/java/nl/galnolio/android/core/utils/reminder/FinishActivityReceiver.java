/*
 * Closes the activity that registered it on any broadcast. The cast means it must be registered
 * with an Activity context.
 */
package nl.galnolio.android.core.utils.reminder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((Activity) context).finish();
    }

}
