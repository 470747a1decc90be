/*
 * Gives the timetable pager one page per distinct date. The constructor applies sort and filter
 * clauses to the host data source, scans its cursor once for dates, and stores them in a
 * one-column MatrixCursor. getItem then builds a TimetableFragment for the date at that position
 * and marks it as the first or last page.
 */
package nl.galnolio.android.core.adapters;

import android.database.MatrixCursor;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.galnolio.android.core.fragments.BaseFilterFragment;
import nl.galnolio.android.core.fragments.ListDataSource;
import nl.galnolio.android.core.fragments.timetable.TimetableFragment;
import nl.galnolio.android.core.utils.QueryClause;

public class TimetablePagerAdapter extends FragmentStatePagerAdapter {
	/** Parent data source. */
	private ListDataSource host;

	/** Matrix cursor. */
	private MatrixCursor days;

	/**
	 * Constructor.
	 * 
	 * @param fm
	 *            Fragment manager.
	 * @param dataSource
	 *            Parent data source.
	 */
	public TimetablePagerAdapter(FragmentManager fm, ListDataSource dataSource) {
		super(fm);

		host = dataSource;

		List<QueryClause> clauses = new ArrayList<QueryClause>();
		// Rows are ordered by date, then stage, then start time, followed by the host's filter
		// clauses. The host must be a BaseFilterFragment.
		clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "date", "ASC"));
		clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "stage_id", "ASC"));
		clauses.add(new QueryClause(QueryClause.ClauseType.ORDER, "start_time", "ASC"));
		// Casts the data source, so anything other than a BaseFilterFragment throws
		// ClassCastException here.
		clauses.addAll(((BaseFilterFragment) dataSource).getClauses(true));
		host.setItems(clauses);

		days = new MatrixCursor(new String[] { "day" });

		// The set drops repeats and keeps first-seen order, which follows the date ordering: rows
		// dated d1, d1, d2 yield two pages, d1 then d2. Dates are read only here, so later cursor
		// changes do not alter the page count.
		Set<String> dates = new LinkedHashSet<String>();
		for (int i = 0; i < host.getCursor().getCount(); i++) {
			host.getCursor().moveToPosition(i);
			dates.add(host.getCursor().getString(host.getCursor().getColumnIndex("date")));
		}
		for (String date : dates) {
			days.addRow(new Object[] { date });
		}
	}

	@Override
	public int getCount() {
		return days.getCount();
	}

	@Override
	public Fragment getItem(int pos) {
		// A fresh fragment is built on each call and given the shared host along with its own
		// date.
		TimetableFragment fragment = new TimetableFragment();

		days.moveToPosition(pos);
		String date = days.getString(days.getColumnIndex("day"));

		fragment.setPagerAndDate(host, date);
		fragment.setFirstPage(days.isFirst());
		fragment.setLastPage(days.isLast());

		return fragment;
	}

	/**
	 * Leaving this empty discards the fragment states the superclass saved, so pages are built
	 * again through getItem.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		// State is deliberately not restored.
	}
}
