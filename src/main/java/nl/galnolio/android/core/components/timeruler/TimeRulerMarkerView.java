/*
 * Keeps a layout centred on an x position by setting its left margin to that position minus half
 * its measured width. The margin is applied again on every measure pass.
 */
package nl.galnolio.android.core.components.timeruler;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TimeRulerMarkerView extends RelativeLayout {

    /**
     * width holds the last measured width. It is 0 before the first measure, so the left edge then
     * sits on the position.
     */
    private int width, position;

    public TimeRulerMarkerView(Context context) {
        this(context, null);
    }

    public TimeRulerMarkerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerMarkerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The width just measured, so the first pass centres the marker too.
        width = getMeasuredWidth();

        setPosition(position);
    }

    /**
     * The view must already carry RelativeLayout.LayoutParams, as it does when added to a
     * RelativeLayout. Example: position 300 and width 40 give a left margin of 280.
     */
    public void setPosition(int position) {
        this.position = position;

        LayoutParams params = (LayoutParams) getLayoutParams();
        params.leftMargin = this.position - (width / 2);
        setLayoutParams(params);
    }

}
