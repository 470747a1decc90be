/*
 * Keeps the MainActivity whose indeterminate action-bar progress it switches off, and does nothing
 * else when run.
 */
package nl.galnolio.android.core;

/**
 * Posted by showFragment; by the time it runs the new page has replaced the old one, so the
 * action bar's progress indicator is switched off.
 */
class HideProgressRunnable implements Runnable {
    final MainActivity activity;

    HideProgressRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setSupportProgressBarIndeterminateVisibility(false);
    }
}
