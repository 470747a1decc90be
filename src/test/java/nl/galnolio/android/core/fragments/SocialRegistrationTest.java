/*
 * Exercises Facebook sign-in against the local FestivalApiServer: a test opens a session, starts
 * the app, and polls SettingsStore until registration has finished or has failed. call wraps one
 * ApiClient request in a callback that records the answer and then polls until it arrives, turning
 * the app's asynchronous API into one blocking step. The active session is static state of the
 * Facebook SDK, so signOut closes it after every test to keep the next test signed out.
 */
package nl.galnolio.android.core.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.facebook.Session;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.utils.SettingsStore;
import nl.galnolio.android.core.utils.network.AccessToken;
import nl.galnolio.android.core.utils.network.ApiCallback;
import nl.galnolio.android.core.utils.network.ApiClient;
import server.FestivalApiServer;

/**
 * J22: an open Facebook session registers with the server when a screen resumes
 * (BaseFilterFragment.onResume → me-request → POST /api/my/social/register), the uuid it answers
 * is stored and goes with later token requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRegistrationTest {

	@After
	public void signOut() {
		Session.getActiveSession().closeAndClearTokenInformation();
	}

	@Test
	public void anOpenSessionRegistersAndLaterTokensBelongToTheProfile() throws Exception {
		// A fresh server holds no RSVPs, so the list fetched below contains only the answer this
		// test sends.
		AppRule.resetServer();
		Session.openActiveSession("fb-access-token", "10001", "Ann Example");
		AppRule.startMain();
		AppRule.waitFor(SettingsStore::isFacebookRegistered);
		String uuid = SettingsStore.getUuid();
		assertFalse(TextUtils.isEmpty(uuid));

		// This answer is sent with the token obtained during registration, before it is replaced
		// by an expired one.
		call(callback -> ApiClient.setMyRsvp(callback, 3, "a2"));
		// The token has expired: the next call fetches one, sent with the stored uuid.
		SettingsStore.saveToken(new AccessToken("expired", "bearer", 3600, "read write", "s", "v", -1));
		// The expired token forces a new token request; the fetched list only holds a2 if that new
		// token still belongs to the same profile.
		JSONArray rsvps = call(ApiClient::fetchMyRsvps).getJSONArray("rsvps");

		assertEquals(1, rsvps.length());
		assertEquals("a2", rsvps.getJSONObject(0).getString("artist_id"));
		assertEquals(3, rsvps.getJSONObject(0).getInt("rsvp"));
		// The uuid is unchanged after the token refresh, so refreshing reused the stored profile
		// instead of creating another.
		assertEquals(uuid, SettingsStore.getUuid());
	}

	@Test
	public void aFailedRegistrationClosesTheSession() throws Exception {
		MainActivity activity = AppRule.startMain();
		// With the server stopped, the registration that the screen change below starts must fail.
		FestivalApiServer.stop();
		try {
			Session.openActiveSession("fb-access-token", "10002", "Bo Example");
			activity.onScopeSelected("news");
			shadowOf(Looper.getMainLooper()).idle();
			AppRule.waitFor(() -> Session.getActiveSession().isClosed());
		} finally {
			// The server is restarted in finally even if the wait times out, so later tests still
			// have one.
			AppRule.resetServer();
		}
		// A failed registration leaves neither the registered flag nor a uuid behind.
		assertFalse(SettingsStore.isFacebookRegistered());
		assertNull(SettingsStore.getUuid());
	}

	/** Runs one API call of the app and returns its answer. */
	private static JSONObject call(Consumer<ApiCallback<JSONObject, VolleyError>> request) throws Exception {
		// An AtomicReference carries the answer from the callback to the polling loop.
		final AtomicReference<JSONObject> answer = new AtomicReference<>();
		request.accept(new ApiCallback<JSONObject, VolleyError>() {
			@Override
			public void onSuccess(JSONObject response) {
				answer.set(response);
			}

			@Override
			public void onFailure(VolleyError error) {
				throw new AssertionError(error);
			}
		});
		AppRule.waitFor(() -> answer.get() != null);
		// optInt falls back to 200, so an answer without a status field counts as success, while
		// any other status fails the test.
		assertTrue(answer.get().optInt("status", 200) == 200);
		return answer.get();
	}
}
