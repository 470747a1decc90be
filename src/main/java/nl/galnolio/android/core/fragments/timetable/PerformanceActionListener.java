/*
 * Callback for a tap on a performance, given its artist and performance ids.
 */
package nl.galnolio.android.core.fragments.timetable;

public interface PerformanceActionListener {

    public void onPerformanceAction(String artistId, String performanceId);

}
