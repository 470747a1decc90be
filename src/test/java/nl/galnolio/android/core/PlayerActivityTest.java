/*
 * Checks that PlayerActivity hands the video id from its intent to the YouTube player view, and
 * finishes when playback ends. start builds that intent, optionally without the videoIdExtra
 * extra. player takes the YouTubePlayer from the first child of the content view. Both tests call
 * the player's end-of-video callback directly, so nothing is actually played.
 */
package nl.galnolio.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.youtube.player.YouTubePlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

	/** Starts the player with an intent as news' VideoOpenListener builds it. */
	private static PlayerActivity start(String videoId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		// Leaving the extra out tests the activity's handling of a missing id.
		if (videoId != null)
			intent.putExtra(PlayerActivity.videoIdExtra, videoId);
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	/** The player of the activity's player view. */
	private static YouTubePlayer player(PlayerActivity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The player view must be the first child of the content frame; any other layout makes
		// this cast throw.
		return ((com.google.android.youtube.player.YouTubePlayerView) content.getChildAt(0)).player;
	}

	@Test
	public void playsTheVideoFullScreenAndClosesWhenItEnds() {
		PlayerActivity activity = start("aftermovie1");
		YouTubePlayer player = player(activity);
		assertEquals("aftermovie1", player.videoId);
		assertFalse(activity.isFinishing());

		// Calling the listener the activity registered signals the end of playback without playing
		// anything.
		player.stateChangeListener.onVideoEnded();
		assertTrue(activity.isFinishing());
	}

	/** Without a video id nothing is loaded, but the end of playback still closes the player. */
	@Test
	public void withoutAVideoIdNothingIsLoadedAndTheEndStillCloses() {
		PlayerActivity activity = start(null);
		YouTubePlayer player = player(activity);
		// With no extra, the player never receives a video id.
		assertNull(player.videoId);

		player.stateChangeListener.onVideoEnded();
		assertTrue(activity.isFinishing());
	}
}
