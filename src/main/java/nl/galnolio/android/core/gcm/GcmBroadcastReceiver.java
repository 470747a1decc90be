/*
 * Redirects the received intent to GcmIntentService by setting its component, so the service
 * receives the original extras.
 */
package nl.galnolio.android.core.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push broadcast and hands it to GcmIntentService, holding a wake lock until the
 * service calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    // setClass changes the incoming intent in place and returns it, so the same intent object is
    // passed on.
    startWakefulService(context, intent.setClass(context, GcmIntentService.class));
  }
}
