/*
 * Sizes the content band of a horizontal time ruler to the range between a start and an end time,
 * at hourWidth pixels per hour, and adds shaded child views over the night hours. Dimensions and
 * the night and day start hours are read from resources during construction. The start and end
 * setters rebuild the range once both are positive, and until then onMeasure uses one day.
 * timeToPosition turns a duration since the start into an x position with the same leftOffset that
 * the night bands use.
 */
package nl.galnolio.android.core.components.timeruler;

import android.content.Context;
import android.graphics.Point;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import nl.galnolio.android.core.R;

public class TimeRulerContentView extends RelativeLayout {
    private static final String TAG = TimeRulerContentView.class.getSimpleName();

    /**
     * These defaults are replaced by resource values in loadDimensions.
     */
    protected int hourWidth = 90, contentHeight = 70;
    private int startHour = 0, endHour = 72, leftOffset = 0, nightStartHour = 2, dayStartHour = 13;
    private RulerTime timeRange;
    private Context context;
    private long startMillis, endMillis;

    public TimeRulerContentView(Context context) {
        this(context, null);
    }

    public TimeRulerContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        loadDimensions();
    }

    private void loadDimensions() {
        contentHeight = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_content_height);
        hourWidth = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_hour_width);
        // leftOffset is the left header width plus one hour width: a 60 px header and 90 px hours
        // give 150.
        leftOffset = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_left_header_width);
        leftOffset += hourWidth;

        dayStartHour = context.getResources().getInteger(R.integer.time_ruler_start_day);
        nightStartHour = context.getResources().getInteger(R.integer.time_ruler_start_night);
    }

    private void updateRange() {
        // Both ends must be set and positive. Until then onMeasure falls back to a one-day range,
        // the default of TimeRulerView.
        if (startMillis > 0 && endMillis > 0) {
            timeRange = new RulerTime(endMillis - startMillis);
        }
    }

    /**
     * millis is a duration measured from the start, not a timestamp. It is turned into total
     * minutes and scaled to pixels, with integer division. Example: 2 h 30 min with hourWidth 90
     * and leftOffset 150 gives 150 * 90 / 60 + 150 = 375.
     */
    public int timeToPosition(long millis) {
        RulerTime newTime = new RulerTime(millis);
        startHour = RulerTime.getHourOfDay(startMillis);

        int newOffset = (newTime.getHours() + (newTime.getDays() * 24)) * 60;
        newOffset += newTime.getMinutes();

        return (newOffset * hourWidth / 60) + leftOffset;
    }

    /**
     * timeRange must be non-null before this runs, so either set both ends or let onMeasure fill
     * in the one-day default. Each band is stored as a Point, with x as its start and y as its
     * width.
     */
    public void addNightMarkers(){
        //Construct colored views for the night times
        int numHours = (timeRange.getDays() * 24) + (timeRange.getHours());

        startHour = RulerTime.getHourOfDay(startMillis);

        List<Point> nightStartsAndWidth = new ArrayList<>();
        Point nightStartAndWidth;

        // -1 marks that no band is open.
        int currentXStart = -1;
        int hourX = 0;
        boolean isNight = false;

        // If the start falls inside the night window, which ends as the day starts, the first band
        // opens at x 0.
        if(startHour >= nightStartHour && startHour < dayStartHour){
            isNight = true;
            currentXStart = 0;
        }

        // Walks every hour boundary, including the last one. Hour i sits at x leftOffset + i *
        // hourWidth and has hour of day (startHour + i) % 24. Example: a start at 22:00, night 2,
        // day 13, hourWidth 90 and leftOffset 150 opens a band at i = 4 (x 510) and closes it at i
        // = 15 (x 1500), so its width is 990.
        for(int i = 0; i <= numHours; i++){

            hourX = leftOffset + (i*hourWidth);
            int currentHour = startHour + i;

            currentHour = currentHour % 24;

            if(isNight){
                if(currentHour == dayStartHour){
                    isNight = false;
                    nightStartAndWidth = new Point(currentXStart, hourX - currentXStart);
                    nightStartsAndWidth.add(nightStartAndWidth);
                    currentXStart = -1;
                }
            } else {
                if(currentHour == nightStartHour){
                    isNight = true;
                    //Compute X
                    currentXStart = hourX;
                }
            }

        }


        // Each band becomes a plain View with the inverse background and the full content height.
        // Its left margin and width come from the Point, and the width replaces WRAP_CONTENT.
        // Views are only ever added, so a second call stacks a second set.
        for(Point p : nightStartsAndWidth){

            View inverseView = new View(context);
            inverseView.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_ruler_content_inverse_background));
            RelativeLayout.LayoutParams inverseViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.time_ruler_content_height));

            inverseViewParams.leftMargin = p.x;
            inverseViewParams.width = p.y;

            inverseView.setLayoutParams(inverseViewParams);

            this.addView(inverseView);


        }

    }

    /**
     * Uses the same computation as timeToPosition.
     */
    public int timeToOffset(long millis) {
        RulerTime newTime = new RulerTime(millis);
        startHour = RulerTime.getHourOfDay(startMillis);

        int newOffset = (newTime.getHours() + (newTime.getDays() * 24)) * 60;
        newOffset += newTime.getMinutes();

        return (newOffset * hourWidth / 60) + leftOffset;
    }

    /**
     * Width is the whole hours of the range times hourWidth, plus leftOffset, plus one more
     * hourWidth, and the minutes are ignored. Example: 24 h with hourWidth 90 and leftOffset 150
     * gives 24 * 90 + 150 + 90 = 2400, and resolveSize then fits that to the parent's spec.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = contentHeight;

        // The default is filled in only here, so later setters with both ends positive replace it.
        if (timeRange == null) timeRange = new RulerTime(DateUtils.DAY_IN_MILLIS);

        int measuredWidth = (timeRange.getHours() + (timeRange.getDays() * 24))
                * hourWidth + leftOffset + hourWidth;

        measuredWidth = resolveSize(measuredWidth, widthMeasureSpec);
        measuredHeight = resolveSize(measuredHeight, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

    }

    /*
     * use setEndInMillis(long endMillis) instead
     */
    @Deprecated
    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    /**
     * set the end time in milliseconds
     */
    public void setEndInMillis(long endMillis) {
        this.endMillis = endMillis;
        // The range changes only when both ends are positive. No new layout is requested here.
        updateRange();
    }

    /*
     * use setStartInMillis(long startMillis) instead
     */
    @Deprecated
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    /**
     * set the start time in milliseconds
     */
    public void setStartInMillis(long startMillis) {
        this.startMillis = startMillis;
        updateRange();
    }
}
