/*
 * Calls ReminderReceiver.openStartActivity when the Handler runs it, after onReceive has already
 * returned.
 */
package nl.galnolio.android.core.utils.reminder;

class ReminderReceiverRunnable implements Runnable {

    final ReminderReceiver receiver;

    ReminderReceiverRunnable(ReminderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.openStartActivity();
    }
}
