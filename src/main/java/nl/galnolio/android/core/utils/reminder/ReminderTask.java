/*
 * Runs one reminder step off the main thread by calling load, persist and schedule in that order,
 * because persist and schedule use the events that load reads. It then removes itself from the
 * tail of the scheduler's queue and starts the task that is now at the tail. This chaining keeps
 * reminder tasks running one after another.
 */
package nl.galnolio.android.core.utils.reminder;

import android.app.AlarmManager;
import android.content.Context;
import android.os.AsyncTask;

class ReminderTask extends AsyncTask {

    final ReminderScheduler scheduler;
    final ReminderTaskBase reminder;

    ReminderTask(ReminderScheduler scheduler, ReminderTaskBase reminder) {
        this.scheduler = scheduler;
        this.reminder = reminder;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        reminder.load();
        reminder.persist();
        AlarmManager alarmManager = (AlarmManager)scheduler.context.getSystemService(Context.ALARM_SERVICE);
        reminder.schedule(alarmManager);

        // update queue
        scheduler.taskQueue.pollLast();
        AsyncTask nextTask = scheduler.taskQueue.peekLast();
        if (nextTask != null) {
            scheduler.runTask(nextTask);
        }
        return null;
    }
}
