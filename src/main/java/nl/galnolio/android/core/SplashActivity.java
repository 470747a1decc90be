/*
 * Runs startup as a chain of network calls. Each listener calls back into this activity for the
 * next step: first sync, then RSVPs, then ad screens, then the promo or main screen. The
 * SettingsStore empty flag chooses where the chain starts, and only a successful first sync clears
 * it. StartActivity overrides showSplash to add another entry.
 */
package nl.galnolio.android.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import nl.galnolio.android.core.db.models.PromoScreen;
import nl.galnolio.android.core.fragments.splash.PromoSplashFragment;
import nl.galnolio.android.core.fragments.splash.SyncSplashFragment;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.ApiClient;

/**
 * Start screen. Shows the sync splash; on a first run (empty database) it syncs everything and
 * restores the user's RSVPs, then asks for the published ad screens. A published one is shown in
 * the promo splash, whose Next button calls startMainActivity; without one the main screen opens
 * at once.
 */
public class SplashActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showSplash();
    }

    /**
     * Protected so StartActivity can replace it. It is called from onCreate, so the chain starts
     * again each time the activity is created.
     */
    protected void showSplash() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SyncSplashFragment()).commit();
        if (SettingsStore.isEmpty()) {
            // Starts from clean tables and asks for everything (since 0).
            FestivalApp.getDbHelper().clearDataBase();
            ApiClient.syncNews(new FirstSyncListener(this), 0);
        } else {
            fetchPromoScreens();
        }
    }

    /**
     * Called by FirstSyncListener only after a successful first sync.
     */
    void fetchMyRsvps() {
        ApiClient.fetchMyRsvps(new MyRsvpListener(this));
    }

    /**
     * Reached from three places: a filled database, a failed first sync, and either outcome of the
     * RSVP fetch.
     */
    void fetchPromoScreens() {
        ApiClient.fetchPublishedAdScreens(new PromoScreensListener(this));
    }

    void showPromoScreen(PromoScreen promoScreen) {
        Bundle args = new Bundle();
        // The PromoScreen goes to the fragment serialized in its arguments under the key
        // promo_screen.
        args.putSerializable("promo_screen", promoScreen);
        PromoSplashFragment fragment = new PromoSplashFragment();
        fragment.setArguments(args);
        // Replaces the sync splash in the same content container, so only one splash fragment is
        // ever shown.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commit();
    }

    /**
     * The splash is finished, so back from the main screen leaves the app.
     */
    public void startMainActivity() {
        // Starts MainActivity with no extras, so it opens on its default screen.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
