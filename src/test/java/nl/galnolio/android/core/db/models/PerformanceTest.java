/*
 * Checks Performance.parseList on a sync array that holds a full performance, a non-object entry
 * and a tombstone.
 */
package nl.galnolio.android.core.db.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

	@Test
	public void parsesSyncedPerformancesAndTombstones() throws Exception {
		List<Performance> performances = Performance.parseList(new JSONArray(
				"[{\"id\":\"p1\",\"artist_id\":\"a1\",\"stage_id\":\"s1\",\"date\":\"19700102\","
				+ "\"start_time\":90000000,\"end_time\":93600000,\"name\":\"Opening\"},"
				+ "\"not an object\",{\"id\":\"p2\",\"deleted\":true}]"));

		// The string entry is skipped, so two of the three array items become performances.
		assertEquals(2, performances.size());
		Performance first = performances.get(0);
		assertEquals("a1", first.getArtistId());
		// The date 19700102 must parse to one day after the epoch, 86400000 ms, while end_time is
		// kept exactly as given.
		assertEquals(86400000L, first.getDateInMillis());
		assertEquals(93600000L, first.getEndTime());
		assertTrue(performances.get(1).isDeleted());
		// A tombstone carries only its id and the deleted flag.
		assertEquals("p2", performances.get(1).getId());
	}
}
