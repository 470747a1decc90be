/*
 * Binds rows from a cursor with name and _id columns into info_list_item views. newView creates a
 * row and its holder once. bindView runs on every reuse: it sets the title and attaches a fresh
 * click listener carrying that row's id. The listener passes the id on to the food fragment
 * through the MainActivity context.
 */
package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.MainActivity;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

/**
 * Lists info entries by name. Clicking a row opens the food fragment for that row's _id.
 */
public class FoodListAdapter extends CursorAdapter {
	/** Log tag. */
	public static final String TAG = FoodListAdapter.class.getSimpleName();

	/** Layout inflater. */
	private final LayoutInflater inflater;
	/**
	 * Holds the constructor's context, which getActivity casts; it is not the context that
	 * bindView and newView receive.
	 */
	private Context context;

	public FoodListAdapter(Context context, Cursor cursor) {
		// false turns off autoRequery, so the adapter never requeries the cursor by itself when
		// the content changes.
		super(context, cursor, false);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Valid only when the adapter was built with a MainActivity context. Both the holder and the
	 * click listener rely on it.
	 */
	public MainActivity getActivity(){
		return (MainActivity) context;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// newView always sets the tag, so every bound view carries an InfoViewHolder.
		InfoViewHolder holder = (InfoViewHolder) view.getTag();

		// getColumnIndex returns -1 for a missing column, so the cursor must include both name and
		// _id.
		String name = cursor.getString(cursor.getColumnIndex("name"));
		holder.getTitleView().setText(name);

		// The row's _id is passed on as the place_id argument.
		String food_id = cursor.getString(cursor.getColumnIndex("_id"));
		// A new listener is set on each bind, because a recycled row would otherwise keep the id
		// of the row it showed before.
		view.setOnClickListener(new FoodClickListener(this, food_id));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.info_list_item, parent, false);
		// The holder is stored as the tag so that bindView reaches the title without calling
		// findViewById again.
		view.setTag(new InfoViewHolder(view));

		return view;
	}

	/**
	 * View holder for info list item.
	 *
	 */
	private class InfoViewHolder {
		/** Title view. */
		private TextView titleView;

		/**
		 * Constructor.
		 *
		 * @param rowView
		 *            Row view.
		 */
		public InfoViewHolder(View rowView) {
			titleView = (TextView) rowView.findViewById(R.id.title);
			// The typeface comes from the shared helper, so every food row uses the same font as
			// the other food and drinks titles.
			titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FOODS_DRINKS_ITEM_TITLE));
			// The color is resolved through getActivity(), so even creating a row needs a
			// MainActivity context.
			titleView.setTextColor(getActivity().getResources().getColor(R.color.festival_info_title_color));
		}

		/**
		 * Returns the title view.
		 *
		 * @return Title view.
		 */
		public TextView getTitleView() {
			return titleView;
		}

	}
}
