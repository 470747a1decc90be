/*
 * A task list that starts a task as soon as it is added to an empty list. Later tasks wait for
 * onTaskFinished to start them from the tail.
 */
package nl.galnolio.android.core.gcm;

import android.os.AsyncTask;

import java.util.LinkedList;

@SuppressWarnings("unchecked")
class TaskQueue extends LinkedList {

  final NotificationQueue owner;

  TaskQueue(NotificationQueue owner) {
    super();
    this.owner = owner;
  }

  public void addTask(AsyncTask item) {
    super.addFirst(item);
    if (owner.pendingTasks.size() == 1) {
      owner.executeTask(item);
    }
  }

  @Override
  public void addFirst(Object item) {
    addTask((AsyncTask) item);
  }
}
