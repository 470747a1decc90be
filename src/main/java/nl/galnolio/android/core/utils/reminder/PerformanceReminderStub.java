package nl.galnolio.android.core.utils.reminder;

import android.app.AlarmManager;

/**
 * Reminders are only implemented for ARTIST mode; this task does nothing.
 */
@Deprecated
public class PerformanceReminderStub extends ReminderTaskBase {

    private String performanceId;

    /**
     * Enqueuing this still takes a turn in the task queue, but changes no reminders or alarms.
     */
    public PerformanceReminderStub(String performanceId, int rsvpCode) {
        this.performanceId = performanceId;
        updateStateFor(rsvpCode);
    }

    @Override
    public void load() {

    }

    @Override
    public void schedule(AlarmManager alarmManager) {

    }

    @Override
    public void persist() {

    }
}
