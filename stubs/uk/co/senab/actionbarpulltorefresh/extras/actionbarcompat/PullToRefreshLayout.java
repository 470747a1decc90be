/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (action bar compat flavour): a FrameLayout
 * that ActionBarPullToRefresh puts between a view group and its children, with the header on top of them.
 * A touch that goes down on a pullable child scrolled to its top and moves down by more than the touch
 * slop starts a refresh: the header transformer shows the header and the listener's onRefreshStarted
 * gets that child. setRefreshComplete() hides the header again.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private View[] pullableViews = new View[0];
    private OnRefreshListener listener;
    private AbcDefaultHeaderTransformer headerTransformer;
    /**
     * The pullable child the current touch went down on, null when the touch is not a possible pull.
     */
    private View pulledView;
    private float downY;
    private boolean pulling;
    private boolean refreshing;

    /**
     * This stub has only this constructor, so unlike the library's layout it cannot be inflated
     * from an XML layout.
     */
    public PullToRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Called by ActionBarPullToRefresh's setup: moves the children of viewGroup into this layout, puts
     * this layout in their place, and adds the header from options.headerLayout.
     */
    public void setUp(Activity activity, ViewGroup viewGroup, int[] pullableIds, OnRefreshListener listener,
            Options options) {
        while (viewGroup.getChildCount() > 0) {
            final View child = viewGroup.getChildAt(0);
            viewGroup.removeViewAt(0);
            addView(child, child.getLayoutParams());
        }
        viewGroup.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        pullableViews = new View[pullableIds.length];
        for (int i = 0; i < pullableIds.length; i++) {
            pullableViews[i] = findViewById(pullableIds[i]);
        }
        this.listener = listener;
        headerTransformer = options.headerTransformer;
        // The header is inflated into this layout and added as its topmost child. The library
        // instead shows its header over the action bar, in the activity's window.
        final View headerView = LayoutInflater.from(activity).inflate(options.headerLayout, this, false);
        headerTransformer.setHeaderView(headerView);
        addView(headerView);
    }

    public void setRefreshComplete() {
        if (refreshing) {
            refreshing = false;
            headerTransformer.hideHeaderView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pulling = false;
            pulledView = refreshing ? null : findPullableViewAt(event.getX(), event.getY());
            downY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE && pulledView != null && !pulling
                && event.getY() - downY > touchSlop) {
            // From here on the gesture is the pull's: the child's own handling of it is cancelled.
            pulling = true;
            final MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            // A refresh starts as soon as the move passes the touch slop. The library waits until
            // the pull covers the share of the view's height set by Options' scroll distance.
            refreshing = true;
            headerTransformer.showHeaderView();
            listener.onRefreshStarted(pulledView);
        }
        final boolean handled = pulling || super.dispatchTouchEvent(event);
        // Keeps receiving the gesture while it may still become a pull.
        final boolean wanted = pulledView != null;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            pulledView = null;
        }
        return handled || wanted;
    }

    private View findPullableViewAt(float x, float y) {
        final Rect rect = new Rect();
        for (View view : pullableViews) {
            if (view != null && view.isShown() && !view.canScrollVertically(-1)) {
                view.getDrawingRect(rect);
                offsetDescendantRectToMyCoords(view, rect);
                if (rect.contains((int) x, (int) y)) {
                    return view;
                }
            }
        }
        return null;
    }
}
