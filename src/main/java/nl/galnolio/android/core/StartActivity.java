/*
 * Extends the splash with a second entry. An intent flagged by extraNotifyKey shows the reminder
 * popup instead of running the sync chain. The popup then leads to openPerformance, which opens
 * MainActivity with the performance and artist ids. Without the flag, startup behaves exactly like
 * SplashActivity's.
 */
package nl.galnolio.android.core;

import android.content.Intent;

import nl.galnolio.android.core.fragments.NotifyDialogFragment;

/**
 * The launcher. Started by ReminderReceiver with "extraNotifyKey", it shows the reminder popup
 * instead of the splash; the popup's OK calls openPerformance.
 */
public class StartActivity extends SplashActivity {

    @Override
    protected void showSplash() {
        // A missing extra counts as false, so a plain launcher start takes the splash path.
        if (getIntent().getBooleanExtra("extraNotifyKey", false)) {
            // The popup reads the same extras ReminderReceiver put on the intent.
            NotifyDialogFragment.newInstance(getIntent().getExtras())
                    .show(getSupportFragmentManager(), NotifyDialogFragment.TAG);
        } else {
            super.showSplash();
        }
    }

    /**
     * Opens artist details on the main screen; MainActivity reads the two extras.
     */
    public void openPerformance(String performanceId, String artistId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extraPerformanceId", performanceId);
        intent.putExtra("extraArtistId", artistId);
        startActivity(intent);
        // Finishing here keeps the popup activity out of the back stack behind MainActivity.
        finish();
    }
}
