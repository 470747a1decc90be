package nl.galnolio.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void mainScreenOpens() throws Exception {
		MainActivity activity = AppRule.startMain();
		assertTrue(activity.getNavigationBarFragment() != null);
		assertTrue(FestivalApp.getDbHelper().getDao(nl.galnolio.android.core.db.models.Artist.class).countOf() > 0);
	}
}
