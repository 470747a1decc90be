/*
 * Turns each incoming push intent into a GcmMessage for the app's notification queue. The intent
 * comes from GcmBroadcastReceiver, and IntentService handles intents one at a time on its worker
 * thread. Only regular messages with a non-empty bundle are queued; send-error, deleted and empty
 * ones are dropped. Whatever the type, the intent ends with releasing the receiver's wake lock.
 */
package nl.galnolio.android.core.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import nl.galnolio.android.core.FestivalApp;

public class GcmIntentService extends IntentService {

  public GcmIntentService() {
    super("GcmIntentService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);

    if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
      /*
       * Filter messages based on message type; only regular messages are handled.
       */
      if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
        // ignored
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
        // ignored
      } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

        Log.i("GCM", "GCM Received: " + extras.toString());

        String message = extras.getString("message");
        String id = extras.getString("id");
        // An id equal to "none" in any case, or to one of the other listed spellings, is cleared
        // to null. A message with a page but no id is then shown without a database check.
        if ("none".equalsIgnoreCase(id) ||
            "n\u043ene".equalsIgnoreCase(id) ||
            "non\u0435".equalsIgnoreCase(id) ||
            "n\u043en\u0435".equalsIgnoreCase(id))
        {
          id = null;
        }
        String tpage = extras.getString("tpage");

        GcmMessage gcmMessage = new GcmMessage(message, id, tpage);
        // enqueue adds the message at the head; when the queue was empty, its task starts right
        // away.
        FestivalApp.getNotificationQueue().enqueue(gcmMessage);

      }
    }

    // Release the wake lock provided by the WakefulBroadcastReceiver.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }
}
