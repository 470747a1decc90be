package nl.galnolio.android.core.fragments.artists;

import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;

/**
 * Keeps the static header's title in line with the section at the top of the list.
 */
class SectionScrollListener implements AbsListView.OnScrollListener {
    final ArtistsFragment fragment;

    SectionScrollListener(ArtistsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Keeps the static header's section title in line with the first visible item.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header is shown only while the adapter's cursor has rows.
        if (fragment.adapter.getCursor().getCount() > 0) {
            fragment.staticHeader.setVisibility(View.VISIBLE);
        } else {
            fragment.staticHeader.setVisibility(View.GONE);
        }
        // At the top of the list, the title always comes from the first item.
        if (firstVisibleItem == 0 && fragment.adapter.getCursor().getCount() > 0) {
            fragment.sectionTitle.setText(fragment.adapter.getSectionTitle(firstVisibleItem));
        }
        // if the first visible item is a section header, show its title
        if (fragment.headerShown == false && fragment.adapter.getItemViewType(firstVisibleItem) == 0) {
            fragment.sectionTitle.setText(fragment.adapter.getSectionTitle(firstVisibleItem));
            fragment.headerShown = true;
        }
        // if the first visible item is a list item, show its category or hide the header when empty
        if (fragment.headerShown == true && fragment.adapter.getItemViewType(firstVisibleItem) == 1) {
            if (((Cursor) fragment.adapter.getItem(firstVisibleItem)).getCount() > 0) {
                String newCategory = ((Cursor) fragment.adapter.getItem(firstVisibleItem)).getString(fragment.adapter.getCursor().getColumnIndex("category"));
                fragment.sectionTitle.setText(newCategory);
            } else {
                fragment.staticHeader.setVisibility(View.GONE);
            }
            // Resetting this lets the next header row (view type 0) update the title again. Each
            // title change therefore happens once per switch between header rows and item rows.
            fragment.headerShown = false;

        }

    }
}
