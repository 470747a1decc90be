/*
 * Fills timetable rows from a cursor of performances, grouped under stage-name section headers
 * that SectionCursorAdapter supplies. bindView shows the artist name, or the performance's own
 * name when no artist is linked, plus an optional RSVP icon and either the start time or "NOW"
 * while the performance runs. Each row gets a TimetableClickListener holding its artist and
 * performance ids. A tap comes back through notifyItemSelected to the PerformanceActionListener.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.fragments.timetable.PerformanceActionListener;
import nl.galnolio.android.core.utils.TypefaceHelper.TextPlace;

/**
 * Timetable list adapter.
 * 
 */
public class TimetableAdapter extends SectionCursorAdapter {
	/** Log tag. */
	public static final String TAG = TimetableAdapter.class.getSimpleName();

	/** Layout inflater. */
	private final LayoutInflater inflater;

	/** Listener for item selection. */
	private PerformanceActionListener listener;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context object.
	 * @param cursor
	 *            Timetable cursor results.
	 * @param listener
	 *            Item selection listener.
	 */
	public TimetableAdapter(Context context, Cursor cursor, PerformanceActionListener listener) {
		// cursor.getColumnIndex runs before the superclass can check for null, so the cursor must
		// not be null here. A header starts wherever the stage name differs from the previous row:
		// stages A, A, B give headers at list positions 0 and 3 and a count of 5, while A, B, A
		// gives three headers.
		super(context, cursor, R.layout.list_item_header, FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_PORTRAIT_HEADER_STAGE), cursor.getColumnIndex("stage_name"));
		// A separate inflater is needed because the superclass keeps its own private.
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	/**
	 * Notify item selection.
	 * 
	 * @param artistId
	 *            Id of artist.
	 * @param performanceId
	 *            Id of performance that was selected.
	 */
	public void notifyItemSelected(String artistId, String performanceId) {
		// With no listener set, the tap is simply dropped.
		if (listener != null) {
			listener.onPerformanceAction(artistId, performanceId);
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TimetableViewHolder holder = (TimetableViewHolder) view.getTag();

		String artist_id = cursor.getString(cursor.getColumnIndex("artist_id"));
		String performance_id = cursor.getString(cursor.getColumnIndex("_id"));

        // An empty or null artist_id marks a performance without an artist, and its title comes
        // from the name column instead.
        if (!TextUtils.isEmpty(artist_id)) {
            String name = cursor.getString(cursor.getColumnIndex("artist_name"));
            holder.getTitleView().setText(name);
        } else {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            holder.getTitleView().setText(name);
        }

		/* My RSVP */
		String rsvpUrl = cursor.getString(cursor.getColumnIndex("icon_url"));

		// The literal text "null" counts as no URL. INVISIBLE keeps the icon's space in the
		// layout. Both branches set visibility because a recycled row may still carry the previous
		// row's state.
		if (!TextUtils.isEmpty(rsvpUrl) && !rsvpUrl.equals("null")) {
			holder.getRsvpImage().setImageUrl(rsvpUrl, FestivalApp.getImageLoader());
			holder.getRsvpImage().setVisibility(View.VISIBLE);
		} else {
			holder.getRsvpImage().setVisibility(View.INVISIBLE);
		}

		// Times are epoch milliseconds. "HH:mm" renders them on a 24-hour clock in the default
		// time zone, for example 21:30.
		long start_time = cursor.getLong(cursor.getColumnIndex("start_time"));
		long end_time = cursor.getLong(cursor.getColumnIndex("end_time"));
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		String startTime = formatter.format(new Date(start_time));

		holder.getTimeView().setText(startTime);
		long now = System.currentTimeMillis();

		// Both bounds are inclusive, and now is read only at bind time, so "NOW" appears or clears
		// only when the row is bound again. Each branch sets colour and typeface because a
		// recycled view may still show the other state. The else branch keeps the start time set
		// above.
		if (now >= start_time && now <= end_time) {
			holder.getTimeView().setTextColor(context.getResources().getColor(R.color.timetable_portrait_play_now_text_color));
			holder.getTimeView().setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_PLAY_NOW));
            holder.getTimeView().setText("NOW");
		} else {
			holder.getTimeView().setTextColor(context.getResources().getColor(R.color.timetable_portrait_time_text_color));
			holder.getTimeView().setTypeface(
					FestivalApp.getTypefaceHelper()
							.getTypeface(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_TIME));
		}

		// A new listener is made on each bind so it holds this row's ids, since the same view may
		// later show another row.
		view.setOnClickListener(new TimetableClickListener(this, artist_id, performance_id));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only performance rows are inflated here; the superclass inflates header rows with
		// list_item_header.
		View view = inflater.inflate(R.layout.list_item, parent, false);
		view.setTag(new TimetableViewHolder(view));

		return view;
	}

	/**
	 * View holder for timetable list item.
	 * 
	 */
	private class TimetableViewHolder {
		/** Title view. */
		private TextView titleView;

		/** Time view. */
		private TextView timeView;

		/**
		 * My RSVP URL view.
		 */
		private NetworkImageView rsvpImage;

		/**
		 * Constructor.
		 * 
		 * @param rowView
		 *            Row view.
		 */
		public TimetableViewHolder(View rowView) {
			titleView = (TextView) rowView.findViewById(R.id.title);
			titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_TITLE));
			timeView = (TextView) rowView.findViewById(R.id.time);
			timeView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TextPlace.TIMETABLE_PORTRAIT_LIST_ITEM_TIME));
			rsvpImage = (NetworkImageView) rowView.findViewById(R.id.my_rsvp_image);
		}

		/**
		 * Returns the title view.
		 * 
		 * @return Title view.
		 */
		public TextView getTitleView() {
			return titleView;
		}

		/**
		 * Returns the start time view.
		 * 
		 * @return Time view.
		 */
		public TextView getTimeView() {
			return timeView;
		}

		public NetworkImageView getRsvpImage() {
			return rsvpImage;
		}
	}
}
