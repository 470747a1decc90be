/*
 * Shows a news cursor as a list. newView inflates a row and attaches its holder. bindView then
 * fills in the title and publication time from the current cursor row, and attaches a
 * NewsClickListener that carries that row's _id. The listener reaches the activity through
 * getActivity, so the adapter must be built with a MainActivity context.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class NewsListAdapter extends CursorAdapter {
	/** Log tag. */
	public static final String TAG = NewsListAdapter.class.getSimpleName();

	/** Layout inflater. */
	private final LayoutInflater inflater;
	private Context context;

	public NewsListAdapter(Context context, Cursor c) {
		// False turns off automatic requery when the content changes.
		super(context, c, false);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Casts the context given to the constructor, so any other Context type throws
	 * ClassCastException as soon as a row is clicked.
	 */
	public MainActivity getActivity(){
		return (MainActivity) context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was attached in newView, and this cast depends on every view reaching
		// bindView having been made there.
		NewsViewHolder holder = (NewsViewHolder) view.getTag();

		String title = cursor.getString(cursor.getColumnIndex("title"));
		holder.getTitleView().setText(title);

		// The column holds epoch milliseconds. The pattern gives, for example, "March 5, 14:07",
		// with the month name in the default locale and the time in the default time zone.
		long date = cursor.getLong(cursor.getColumnIndex("publication_date"));
		SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, HH:mm");
		String newsTime = formatter.format(new Date(date));
		holder.getTimeView().setText(newsTime);

		String news_id = cursor.getString(cursor.getColumnIndex("_id"));
		view.setOnClickListener(new NewsClickListener(this, news_id));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.news_list_item, parent, false);
		// The holder is stored as the view's tag so bindView can find the text views without
		// searching again on each reuse.
		view.setTag(new NewsViewHolder(view));

		return view;
	}

	/**
	 * View holder for news list item.
	 * 
	 */
	private class NewsViewHolder {
		/** Title view. */
		private TextView titleView;

		/** Time view. */
		private TextView timeView;

		/**
		 * Constructor.
		 * 
		 * @param rowView
		 *            Row view.
		 */
		public NewsViewHolder(View rowView) {
			titleView = (TextView) rowView.findViewById(R.id.title);
			titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.NEWS_ITEM_TITLE));
			timeView = (TextView) rowView.findViewById(R.id.time);
			timeView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.NEWS_ITEM_TIME));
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
		 * Returns the publication time view.
		 * 
		 * @return Time view.
		 */
		public TextView getTimeView() {
			return timeView;
		}
	}
}
