/*
 * Checks that image loading goes through a DiskImageCache. The first test lets the sync's filter
 * icons reach the app's cache folder, then builds a second DiskImageCache on the same folder and
 * checks that ImageLoader.get answers from it at once. The second test gives DiskImageCache a
 * folder whose path is taken by a plain file, and checks that the icon still arrives over the
 * network. Both use the seeded filter f1 and its 8-pixel-wide icon.
 */
package nl.galnolio.android.core.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.galnolio.android.core.AppRule;
import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.db.models.Filter;

/**
 * J23: images load through the ImageLoader FestivalApp.onCreate builds on the DiskImageCache; the
 * sync's filter icons (DbHelper.parseData asks the loader for them) end up on disk and are read
 * back from there.
 */
@RunWith(RobolectricTestRunner.class)
public class DiskImageCacheTest {

	@Test
	public void syncedFilterIconsAreStoredOnDiskAndReadBackFromIt() throws Exception {
		AppRule.syncSeed();
		Context context = FestivalApp.getAppContext();
		// The test expects the cache folder to be named after DiskImageCache's second argument
		// under the cache dir; the package name is passed there again below.
		final File cacheDir = new File(context.getCacheDir(), context.getPackageName());
		// The seven filters share two icons, selected and unselected.
		AppRule.waitFor(() -> entries(cacheDir) == 2);

		// The wait above for two stored entries makes sure f1's icon is on disk before this cache
		// is built.
		Filter filter = FestivalApp.getDbHelper().getFilterDao().queryForId("f1");
		// A new cache on the same folder, as on the app's next start.
		ImageLoader loader = new ImageLoader(FestivalApp.getRequestQueue(),
				new DiskImageCache(context, context.getPackageName(), 20971520, Bitmap.CompressFormat.PNG, 100));
		// On a cache hit ImageLoader.get returns a container that already holds the bitmap, so
		// checking it without waiting shows the bitmap came from disk.
		ImageLoader.ImageContainer icon = loader.get(filter.getIconUrl(), new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any error fails the test, since the icon is expected from the cache.
				throw new AssertionError(error);
			}
		});
		assertNotNull(icon.getBitmap());
		assertEquals(8, icon.getBitmap().getWidth());
	}

	/** A cache folder that cannot be opened leaves images loading from the network. */
	@Test
	public void aCacheThatCannotOpenStillLetsImagesLoad() throws Exception {
		AppRule.syncSeed();
		Context context = FestivalApp.getAppContext();
		// A file where the cache folder should be.
		new File(context.getCacheDir(), "blocked").createNewFile();
		ImageLoader loader = new ImageLoader(FestivalApp.getRequestQueue(),
				new DiskImageCache(context, "blocked", 20971520, Bitmap.CompressFormat.PNG, 100));
		// Delivers responses without Volley's batching delay, so the wait below ends sooner.
		loader.setBatchedResponseDelay(0);
		// A one-slot array, so the anonymous listener can store the bitmap it receives.
		final Bitmap[] icon = new Bitmap[1];
		loader.get(FestivalApp.getDbHelper().getFilterDao().queryForId("f1").getIconUrl(), new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				icon[0] = response.getBitmap();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				throw new AssertionError(error);
			}
		});
		// The bitmap comes from the network here, so the test waits for it instead of reading the
		// container.
		AppRule.waitFor(() -> icon[0] != null);
		assertEquals(8, icon[0].getWidth());
	}

	/**
	 * Counts files whose names end in ".0", the form the test expects a stored entry to take;
	 * other files in the folder are not counted.
	 */
	private static int entries(File cacheDir) {
		int count = 0;
		for (String name : cacheDir.list()) {
			count += name.endsWith(".0") ? 1 : 0;
		}
		return count;
	}
}
