package nl.galnolio.android.core.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.galnolio.android.core.R;

/**
 * Adapter that separates its cursor data into sections. Advantages are that you do not need to take care of mapping the cursor position to list
 * positions, you can simply iterate on your cursor directly.
 * 
 */
public abstract class SectionCursorAdapter extends CursorAdapter {
	/** Log tag. */
	private static final String TAG = SectionCursorAdapter.class.getSimpleName();

	private final LayoutInflater inflater;
	private final int headerLayout;
	private final int sectionColumn;
	private Typeface typeface;

	/**
	 * Maps a list position to its section title. Keys are inserted in ascending order, which
	 * cursorPositionFor depends on.
	 */
	LinkedHashMap<Integer, String> sectionHeaders = new LinkedHashMap<Integer, String>();

	public SectionCursorAdapter(Context context, Cursor cursor, int headerLayout, Typeface typeface, int sectionColumn) {
		super(context, cursor, 0);
		this.headerLayout = headerLayout;
		this.typeface = typeface;
		this.sectionColumn = sectionColumn;
		inflater = LayoutInflater.from(context);

		if (cursor != null) {
			rebuildSections();
			cursor.registerDataSetObserver(observer);
		}
	}

	/**
	 * Inserts a header wherever the formatted section value differs from the previous row. Each
	 * header is keyed by its list position, counting rows and headers so far. Example: stages A,
	 * A, B give headers at 0 and 3, with rows at 1, 2 and 4. The cursor must be sorted by the
	 * section column, or a section appears more than once.
	 */
	final void rebuildSections() {
		int offset = 0;
		// Starting from "" means a first row whose title formats to "" gets no header.
		String lastHeader = "";
		Cursor cursor = getCursor();
		int i = 0;
		sectionHeaders.clear();
		if (cursor != null) {
			// Rewinds so the walk covers every row, wherever the cursor was left.
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				String currentHeader = formatSectionTitle(cursor.getString(sectionColumn));
				if (!lastHeader.equals(currentHeader)) {
					sectionHeaders.put(offset + i, currentHeader);
					lastHeader = currentHeader;
					offset++;
				}
				i++;
			}
		}
	}

	/**
	 * Returns the title of a section.
	 * 
	 * @param section
	 *            Position of a section.
	 * @return Title of a section.
	 */
	public String getSectionTitle(int section) {
		return sectionHeaders.get(section);
	}

	/**
	 * Override section title in an optional way.
	 * 
	 * @param object
	 *            the section title read from the cursor.
	 * @return Section title.
	 */
	public String overrideSectionTitle(Object object) {
		return null;
	}

	/**
	 * Format the section title.
	 * 
	 * @param input
	 *            Input title.
	 * @return Formatted section title.
	 */
	protected String formatSectionTitle(String input) {
		return input;
	}

	/**
	 * Retrieves the adapter's offset for the requested sectionHeaders
	 * 
	 * @param section
	 *            section index
	 * @return the offset for the sectionHeaders or the requested index, if it's not a section
	 */
	public int offsetForHeader(int section) {
		// Returns section + 1 when section is a header position, otherwise section unchanged.
		return sectionHeaders.containsKey(section) ? section + 1 : section;
	}

	/**
	 * Finds the cursor index of the requested record at position
	 * 
	 * @param position
	 *            position index
	 * @return cursor index of the requested position.
	 */
	public int cursorPositionFor(int position) {
		// Counts the headers at positions below position. Example: with headers at 0 and 3,
		// position 4 maps to cursor row 2.
		Iterator<Integer> headers = sectionHeaders.keySet().iterator();
		int offset = 0;
		while (headers.hasNext() && position > headers.next()) {
			offset++;
		}
		return position - offset;
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// Unlike swapCursor, this closes the previous cursor.
		Cursor old = swapCursor(cursor);
		if (old != null) {
			old.close();
		}
	}

	@Override
	public int getCount() {
		// add to wrapped cursor's count to obtain the count including the
		// sectionHeaders.
		return super.getCount() + sectionHeaders.size();
	}

	@Override
	public Object getItem(int position) {
		// Type 1 (data) positions map through cursorPositionFor. Header positions are passed to
		// the cursor unchanged.
		return getItemViewType(position) == 1 ? super.getItem(cursorPositionFor(position)) : super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return getItemViewType(position) == 1 ? super.getItemId(cursorPositionFor(position)) : super.getItemId(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a cursor row and type 0 a section header.
		return position == offsetForHeader(position) ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 1) {
			// super.getItem moves the cursor to the row. A null result yields an empty header
			// layout.
			Cursor cursor = (Cursor) getItem(position);
			if (cursor == null) {
				convertView = inflater.inflate(headerLayout, parent, false);
			} else {
				int offsetPosition = cursorPositionFor(position);
				cursor.moveToPosition(offsetPosition);
				// super.getView binds at the cursor position through newView and bindView.
				convertView = super.getView(offsetPosition, convertView, parent);
			}
		} else {
			SectionViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(headerLayout, parent, false);
				holder = new SectionViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SectionViewHolder) convertView.getTag();
			}

			String section = sectionHeaders.get(position);
			// The override receives the section title string, not a row object.
			String overriddenSection = overrideSectionTitle(section);
			holder.getTitleView().setText(overriddenSection != null ? overriddenSection : section);
			holder.getTitleView().setTypeface(typeface);
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only cursor rows are clickable; headers are not.
		return getItemViewType(position) == 1;
	}

	/**
	 * ViewHolder for section header.
	 * 
	 */
	public static class SectionViewHolder {
		/** Section title view. */
		private TextView titleView;

		/**
		 * Constructor.
		 * 
		 * @param rowView
		 *            Row view.
		 */
		public SectionViewHolder(View rowView) {
			titleView = (TextView) rowView.findViewById(R.id.section_title);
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

	/**
	 * Field initializers run before the constructor body, so this observer exists when the
	 * constructor registers it.
	 */
	private DataSetObserver observer = new SectionDataSetObserver(this);

	/**
	 * Use this method to change the underlying cursor.
	 * 
	 * @param cursor
	 *            The new cursor.
	 * @return The previous cursor or null, if none had been set.
	 */
	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Stops the old cursor's changes from rebuilding sections before it is replaced.
		if (getCursor() != null) {
			getCursor().unregisterDataSetObserver(observer);
		}
		Cursor result = super.swapCursor(cursor);
		// Sections are rebuilt before the new cursor's observer is registered, and the list is told
		// of the new count. The old cursor is returned unclosed.
		rebuildSections();
		notifyDataSetChanged();

		if (cursor != null) {
			cursor.registerDataSetObserver(observer);
		}

		return result;
	}
}
