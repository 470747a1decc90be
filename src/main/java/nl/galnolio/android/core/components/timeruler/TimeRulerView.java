/*
 * Draws the header row of a horizontal time ruler: an hh:00 label on each hour boundary and 15, 30
 * and 45 labels between them. The labels count on from the hour of day of the start time. The
 * range starts as 24 hours from construction, and the setters replace it once both ends are
 * positive. onMeasure sizes the view with the same offset, left header plus one hour, that the
 * content view uses, so labels line up with content positions.
 */
package nl.galnolio.android.core.components.timeruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class TimeRulerView extends View {

    /**
     * These defaults are replaced by resource values in initDimensions.
     */
    protected int hourWidth = 90, headerHeight = 20;

    private int hourLabelTextSize = 15, minorLabelTextSize = 10, hourLabelColor = Color.BLACK, minorLabelColor = Color.BLACK, dividerColor = Color.GRAY;
    private int leftHeaderWidth = 0;

    private int paddingTop = 5, startHour = 0, endHour = 24, hourLabelHalfWidth = 5;

    private long startMillis, endMillis;

    private Paint dividerPaint = new Paint();
    private Paint hourLabelPaint = new Paint();
    private Paint minorLabelPaint = new Paint();
    private boolean drawEnabled = true;

    private RulerTime timeRange;
    private Context context;

    public TimeRulerView(Context context) {
        this(context, null);
    }

    public TimeRulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeRulerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The default range is 24 hours from now, until setStartInMillis or setEndInMillis runs.
        startMillis = System.currentTimeMillis();
        endMillis = startMillis + DateUtils.DAY_IN_MILLIS;
        updateTimeRange();

        this.context = context;
        initDimensions();
    }

    private void initDimensions() {
        headerHeight = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_header_height);
        hourWidth = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_hour_width);
        hourLabelTextSize = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_label_text_size);
        minorLabelTextSize = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_label_text2_size);

        hourLabelColor = context.getResources().getColor(R.color.time_ruler_label_color);
        minorLabelColor = context.getResources().getColor(R.color.time_ruler_label_2_color);
        dividerColor = context.getResources().getColor(R.color.time_ruler_divider_color);
        paddingTop = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_padding_top);

        leftHeaderWidth = context.getResources().getDimensionPixelSize(R.dimen.time_ruler_left_header_width);
        // Example: a 60 px header plus 90 px hours puts the first hour label's centre at x 150.
        leftHeaderWidth += hourWidth;
    }

    /**
     * If either end is not positive, the earlier range stays in place. The constructor always
     * makes one.
     */
    private void updateTimeRange() {
        if (startMillis > 0 && endMillis > 0) {
            timeRange = new RulerTime(endMillis - startMillis);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!drawEnabled) return;

        // The paints are set up again from the fields on every draw. In edit mode the default
        // typeface replaces the app's typefaces.
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStyle(Paint.Style.FILL);

        hourLabelPaint.setColor(hourLabelColor);
        hourLabelPaint.setTextSize(hourLabelTextSize);
        hourLabelPaint.setAntiAlias(true);

        minorLabelPaint.setColor(minorLabelColor);
        minorLabelPaint.setTextSize(minorLabelTextSize);
        minorLabelPaint.setAntiAlias(true);

        if (isInEditMode()) {
            hourLabelPaint.setTypeface(Typeface.DEFAULT);
            minorLabelPaint.setTypeface(Typeface.DEFAULT);
        } else {
            hourLabelPaint.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.TIMETABLE_LANDSCAPE_TIME_RULER_HOUR_LABEL));
            minorLabelPaint.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.TIMETABLE_LANDSCAPE_TIME_RULER_LABEL));
        }

        // ascent is negative, so its absolute value drops the baseline that far below paddingTop
        // and puts the tops of the labels near paddingTop. The label widths are measured once per
        // draw and used to centre each label.
        int hourTextOffset = Math.abs(hourLabelPaint.getFontMetricsInt().ascent);
        int hourDigitsWidth = (int) hourLabelPaint.measureText("00:00");
        int min15DigitsWidth = (int) minorLabelPaint.measureText("15");
        int min30DigitsWidth = (int) minorLabelPaint.measureText("30");
        int min45DigitsWidth = (int) minorLabelPaint.measureText("45");

        //Index of the last day multiplied by 24, plus the remaining hours
        int numHours = (timeRange.getDays() * 24) + (timeRange.getHours());

        // The first label shows the hour of day of startMillis, and later labels wrap at 24. A
        // start at 22:00 gives 22:00, 23:00, 00:00 and so on.
        startHour = RulerTime.getHourOfDay(startMillis);

        // Using <= also draws the label on the end boundary: a 24 h range draws 25 hour labels and
        // 24 sets of minute labels.
        for (int i = 0; i <= numHours; i++) {
            int xPosStart = leftHeaderWidth + (hourWidth * i);

            int hourOfDay = ((startHour + i) % 24);
            String hourLabel = String.format("%02d:00", hourOfDay);


            hourLabelHalfWidth = hourDigitsWidth / 2;
            // Each hour label is centred on xPosStart, with its left edge half the width of 00:00
            // to the left of it.
            canvas.drawText(hourLabel, 0, hourLabel.length(), xPosStart - (hourDigitsWidth / 2), paddingTop + hourTextOffset, hourLabelPaint);

            //Draw the minute labels only if not at the last index
            if (i != numHours) {


                String fifteenStr = "15";
                String thirtyStr = "30";
                String fortyfiveStr = "45";

                // Minute labels are centred at the quarter, half and three-quarter points of the
                // hour. With hourWidth 90 these sit 22, 45 and 67 px after xPosStart, before half
                // of each label's width is subtracted.
                canvas.drawText(fifteenStr, 0, fifteenStr.length(), xPosStart + (hourWidth / 4) - (min15DigitsWidth / 2), paddingTop
                                + hourTextOffset,
                        minorLabelPaint);
                canvas.drawText(thirtyStr, 0, thirtyStr.length(), xPosStart + (hourWidth / 2) - (min30DigitsWidth / 2), paddingTop + hourTextOffset, minorLabelPaint);
                canvas.drawText(fortyfiveStr, 0, fortyfiveStr.length(), xPosStart + (hourWidth * 3 / 4) - (min45DigitsWidth / 2), paddingTop + hourTextOffset, minorLabelPaint);
            }
        }
    }

    /**
     * Width is the whole hours of the range times hourWidth, plus leftHeaderWidth, plus one
     * hourWidth, and the minutes are dropped. Height is headerHeight. resolveSize fits both to the
     * parent's measure spec.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {

        int measuredHeight = headerHeight;

        int measuredWidth = (timeRange.getHours() + (timeRange.getDays() * 24))
                * hourWidth + leftHeaderWidth + hourWidth;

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
        // No redraw or new measure is requested here.
        updateTimeRange();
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
        updateTimeRange();
    }
}
