package nl.galnolio.android.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import nl.galnolio.android.core.R;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Custom interface which represents the actual listener for the
	 * HorizontalScroll events
	 */
	public interface HorizontalScrollViewListener {
		void onScrolled(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public static final String TAG = ObservableHorizontalScrollView.class.getSimpleName();

	/**
	 * The Listener
	 */
	private HorizontalScrollViewListener listener = null;

	/**
	 * The width of the time ruler cells, we do not want to notify
	 * the `listener` on every single tick
	 */
	private int hourWidth = 120;

	/**
	 * The scroll position at which the listener fires next, kept one hourWidth ahead of the last
	 * notified position in the direction of travel.
	 */
	private int scrollThreshold = 0;

	public ObservableHorizontalScrollView(Context context) {
		this(context, null);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Replaces the field's default of 120 with the dimension resource.
		hourWidth = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_hour_width);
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
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// A diff of 0 takes the leftward branch.
		int diff = l - oldl;
		if (diff > 0) {
			// With hourWidth 120, a notification at l = 0 sets the threshold to 120, so the next
			// rightward notification comes at l >= 120.
			if (scrollThreshold <= l) {
				scrollThreshold = l + hourWidth;
				notifyScrollListener(l, t, oldl, oldt);
			}
		} else {
			if (scrollThreshold >= l) {
				// On reversal the old threshold is still ahead of l, so the listener fires at
				// once. After right to 130 (threshold 250), going left to 125 notifies and sets
				// the threshold to 5.
				scrollThreshold = l - hourWidth;
				notifyScrollListener(l, t, oldl, oldt);
			}
		}
	}

	/**
	 * Sets the specified HorizontalScrollViewListener to this instance
	 *
	 * @param listener Is the reference pointing to the Object which
	 *                 implements the HorizontalScrollViewListener interface.
	 *                 Can be null.
	 */
	public void setScrollViewListener(HorizontalScrollViewListener listener) {
		this.listener = listener;
	}
}
