package nl.galnolio.android.core.utils.reminder;

import android.os.AsyncTask;

import java.util.LinkedList;

/**
 * Adding at the head starts the task only when the queue was empty; otherwise the running
 * ReminderTask starts it later.
 */
class TaskQueue extends LinkedList {

    final ReminderScheduler scheduler;

    TaskQueue(ReminderScheduler scheduler) {
        super();
        this.scheduler = scheduler;
    }

    /**
     * This call is autoexecuting, so call it and the task is run
     * @param task
     */
    public void enqueueAsyncTask(AsyncTask task) {
        super.addFirst(task);
        if (scheduler.taskQueue.size() == 1) {
            scheduler.runTask(task);
        }
    }

    public void addFirst(Object e) {
        enqueueAsyncTask((AsyncTask) e);
    }
}
