package nl.galnolio.android.core.utils.reminder;

import android.app.AlarmManager;

import nl.galnolio.android.core.FestivalApp;

/**
 * Subclasses call updateStateFor in their constructor; until then state is null.
 */
public abstract class ReminderTaskBase  {

    protected static final String TAG = ReminderTaskBase.class.getSimpleName();

    public enum ReminderState {
        CREATE_OR_UPDATE, DELETE
    }

    /**
     * State that give information about what the sub class has to do.
     */
    private ReminderState state;

    public abstract void load();
    public abstract void schedule(AlarmManager alarmManager);
    public abstract void persist();

    protected void setState(ReminderState state) {
        this.state = state;
    }

    /**
     * DELETE unless rsvpCode is one of the scheduler's reminder RSVP codes; an empty array always
     * yields DELETE.
     */
    protected void updateStateFor(int rsvpCode) {
        setState(ReminderState.DELETE);
        for (int id : FestivalApp.getReminderScheduler().getReminderRsvpCodes()) {
            if (id == rsvpCode) {
                setState(ReminderState.CREATE_OR_UPDATE);
                break;
            }
        }
    }

    protected ReminderState getState() {
        return this.state;
    }
}
