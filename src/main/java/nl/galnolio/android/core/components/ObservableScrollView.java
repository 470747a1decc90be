package nl.galnolio.android.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change and can stop responding to scroll gestures.
 */
public class ObservableScrollView extends ScrollView {
	/**
	 * Custom interface which represents the actual listener for the
	 * scroll events
	 */
	public interface ScrollViewListener {
		void onScrolled(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public static final String TAG = ObservableScrollView.class.getSimpleName();

	/**
	 * The Listener
	 */
	private ScrollViewListener listener = null;

	/**
	 * Tells if there should be any scrolling or not
	 */
	private boolean scrollingEnabled = true;

	public ObservableScrollView(Context context) {
		this(context, null);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Helper method for the purpose to notify the View's specified
	 * listener about the fact that a scrolling action has been done
	 *
	 * @param x    Is the current horizontal scroll origin in pixels
	 * @param y    Is the current vertical scroll origin in pixels
	 * @param oldx Is the previous horizontal scroll origin in pixels
	 * @param oldy Is the previous vertical scroll origin in pixels
	 */
	private void notifyScrollListener(int x, int y, int oldx, int oldy) {
		if (listener != null) {
			listener.onScrolled(this, x, y, oldx, oldy);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled it never intercepts, so touch events keep going to the children.
		return !scrollingEnabled ? false : super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Every change is reported, with no threshold, unlike the horizontal variant.
		notifyScrollListener(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While disabled, ACTION_DOWN returns false, so this view gets no further events
				// for that gesture. Other actions still go to super.
				result = scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
				break;
			default:
				result = super.onTouchEvent(ev);
				break;
		}
		return result;
	}

	/**
	 * Sets the specified ScrollViewListener to this instance
	 *
	 * @param listener Is the reference pointing to the Object which
	 *                 implements the ScrollViewListener interface.
	 *                 Can be null.
	 */
	public void setScrollViewListener(ScrollViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Checked on each touch, so a change applies from the next gesture.
	 */
	public void setScrollingEnabled(boolean scrollingEnabled) {
		this.scrollingEnabled = scrollingEnabled;
	}
}
