/*
 * Moves the pager of a PhotoPagerFragment to that fragment's current position without a scroll
 * animation.
 */
package nl.galnolio.android.core.fragments.photos;

class SetPageRunnable implements Runnable {
    final PhotoPagerFragment pagerFragment;

    SetPageRunnable(PhotoPagerFragment pagerFragment) {
        this.pagerFragment = pagerFragment;
    }

    @Override
    public void run() {
        pagerFragment.pager.setCurrentItem(pagerFragment.getPosition(), false);
    }
}
