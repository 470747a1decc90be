/*
 * Receives the result of the sync started by isInDatabase. A response is parsed into the database,
 * and ParseEndListener finishes the task after that. A failure finishes the task at once, and the
 * message is dropped.
 */
package nl.galnolio.android.core.gcm;

import android.util.Log;

import com.android.volley.VolleyError;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.utils.network.ApiCallback;

import org.json.JSONObject;

class SyncListener implements ApiCallback<JSONObject, VolleyError> {

  final NotificationQueue owner;

  SyncListener(NotificationQueue owner) {
    this.owner = owner;
  }

  @Override
  public void onSuccess(final JSONObject response) {
    Log.i(NotificationQueue.TAG, "GCM syncInfo() onSuccess");
    FestivalApp.getDbHelper().parseData(response, new ParseEndListener(this));
  }

  @Override
  public void onFailure(final VolleyError error) {
    Log.i(NotificationQueue.TAG, "GCM syncInfo() onError");
    owner.onTaskFinished();
  }
}
