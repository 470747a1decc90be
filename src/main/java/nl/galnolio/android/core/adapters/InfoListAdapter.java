/*
 * Binds cursor rows of festival info titles to list items, with a styled title per row. Each bound
 * row gets an InfoClickListener carrying its _id, which opens the detail view.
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

public class InfoListAdapter extends CursorAdapter {

    public static final String TAG = InfoListAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    private Context context;


    public InfoListAdapter(Context context, Cursor cursor) {
        // false turns off auto-requery, so the adapter only shows new data when a new cursor is
        // supplied.
        super(context, cursor, false);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Casts on each call; throws ClassCastException if the adapter was built with any context
     * other than MainActivity.
     */
    public MainActivity getActivity() {
        return (MainActivity) context;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        InfoViewHolder holder = (InfoViewHolder) view.getTag();

        String title = cursor.getString(cursor.getColumnIndex("title"));

        holder.getTitleView().setText(title);

        String infoId = cursor.getString(cursor.getColumnIndex("_id"));

        // A fresh listener per bind is needed because recycled views take the id of their new row.
        view.setOnClickListener(new InfoClickListener(this, infoId));
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.info_list_item, parent, false);

        view.setTag(new InfoViewHolder(view));

        return view;
    }


    /**
     * Styles the title once per view when the holder is made; bindView then only sets the text.
     */
    private class InfoViewHolder {
        private TextView titleView;

        public InfoViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.title);
            titleView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.FESTIVAL_INFO_ITEM_TITLE));
            titleView.setTextColor(getActivity().getResources().getColor(R.color.festival_info_title_color));
        }

        public TextView getTitleView() {
            return titleView;
        }
    }
}
