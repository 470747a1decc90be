/*
 * Shows one tab of a navigation bar and tracks its idle, selected and pressed look by scrolling an
 * inner scroll view to one of three stacked frames. Touches run through handleTouch, which updates
 * the pressed flag, selects the item on release and passes its scope string to the listener. The
 * hidden flag chooses which of two containers is visible, and both containers get the same icon
 * and text.
 */
package nl.galnolio.android.core.components.navigationbar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.galnolio.android.core.FestivalApp;
import nl.galnolio.android.core.R;
import nl.galnolio.android.core.components.ObservableScrollView;
import nl.galnolio.android.core.utils.TypefaceHelper;

public class NavigationBarItem extends RelativeLayout {
    public static final String TAG = NavigationBarItem.class.getSimpleName();

    private ImageView iconView, hiddenIconView, selectedView;
    private TextView textView, hiddenTextView;
    private RelativeLayout pressedView, containerView, hiddenContainerView;
    private String text, scope;
    private TabSelectedListener selectedListener;
    private int iconResource = -1;
    /**
     * selected and pressed decide which frame scrollView shows, and hidden decides which container
     * is visible.
     */
    private boolean selected = false, hidden, pressed = false;
    private Context context;
    /**
     * bindViews turns off user scrolling here, and scrollToIndex moves this view by whole item
     * heights to show frame 0 (idle), 1 (selected) or 2 (pressed).
     */
    ObservableScrollView scrollView;

    public NavigationBarItem(Context context) {
        this(context, null);
    }

    public NavigationBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationBarItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //Define the view style
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(false);
        // The layout is attached to this view, so its children can be found here, and bindViews
        // must run after this line.
        LayoutInflater.from(context).inflate(R.layout.navigation_bar_item, this, true);
        hidden = false;

        this.context = context;

        bindViews();

    }

    /**
     * The offset is index times the navigation_bar_item height: with a height of 48 px, index 2
     * scrolls to y 96. Posting to the main looper lets any thread call this, and the scroll runs
     * later from the queue.
     */
    private void scrollToIndex(final int index)
    {
        //Scroll on the main thread, views may only be changed there
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int toolBarSize = getResources().getDimensionPixelSize(R.dimen.navigation_bar_item);
                scrollView.scrollTo(0, toolBarSize * index);
            }
        });
    }

    private void handleTouch(MotionEvent event)
    {
        //Handle the view states
        switch (event.getAction())
        {
            // A down event shows the pressed frame. The guard skips a second post when the item is
            // already pressed.
            case MotionEvent.ACTION_DOWN:
                if (!pressed)
                {
                    pressed = true;
                    postPressState();
                }
                break;
            // A release after a press selects the item, except in the "more" scope, and tells the
            // listener. scope must be set by then, since equals is called on it. A release without
            // a press shows the idle frame.
            case MotionEvent.ACTION_UP:
                if (pressed)
                {
                    //Do not jump to selected state when we go to the more panel
                    if (!getScope().equals("more")) setSelected(true);
                    notifySelected();
                }
                else
                {
                    setSelected(false);
                }
                break;
            // While the item is not selected, moving outside 0..width or 0..height drops the
            // pressed frame, and moving back inside shows it again. The coordinates are relative
            // to this view.
            case MotionEvent.ACTION_MOVE:
                if (!isSelected())
                {
                    if (event.getX() < 0  || event.getX() > getWidth()  ||
                            event.getY() < 0  || event.getY() > getHeight())
                    {
                        pressed = false;
                    }
                    else
                    {
                        pressed = true;
                    }
                    postPressState();
                }
                break;
        }
    }

    /**
     * This can run more than once, because setHidden calls it again. The null checks look up each
     * view only the first time, but the container visibility is applied again on every call.
     */
    private void bindViews() {
        scrollView = (ObservableScrollView)findViewById(R.id.scroll_view);
        scrollView.setScrollingEnabled(false);
        // Returning false leaves the event unconsumed, so the scroll view's own handling still
        // runs.
        scrollView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handleTouch(event);
                return false;
            }
        });


        if (textView == null) textView = (TextView) findViewById(R.id.bar_item_text);
        textView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.TABBAR_ITEM));
        if (iconView == null) iconView = (ImageView) findViewById(R.id.bar_item_icon);
        if (hiddenIconView == null) hiddenIconView = (ImageView) findViewById(R.id.bar_item_icon_hidden);
        if (hiddenTextView == null) hiddenTextView = (TextView) findViewById(R.id.bar_item_text_hidden);
        hiddenTextView.setTypeface(FestivalApp.getTypefaceHelper().getTypeface(TypefaceHelper.TextPlace.TABBAR_ITEM));
        if (selectedView == null) selectedView = (ImageView) findViewById(R.id.bar_item_selected);
        if (pressedView == null) pressedView = (RelativeLayout) findViewById(R.id.bar_item_pressed);
        if (containerView == null) containerView = (RelativeLayout) findViewById(R.id.bar_item_container);
        if (hiddenContainerView == null)
            hiddenContainerView = (RelativeLayout) findViewById(R.id.bar_item_container_hidden);

        // Hidden items show the alternate container, which holds the same icon and text.
        if (isHidden()) {
            containerView.setVisibility(View.GONE);
            hiddenContainerView.setVisibility(View.VISIBLE);
        } else {
            containerView.setVisibility(View.VISIBLE);
            hiddenContainerView.setVisibility(View.GONE);
        }

    }

    private void postSelectionState()
    {
        if (isSelected())
        {
            scrollToIndex(1);
        }
        else
        {
            scrollToIndex(0);
        }
    }

    /**
     * An ended press returns to frame 0, not to the selected frame.
     */
    private void postPressState()
    {
        if (pressed)
        {
            scrollToIndex(2);
        }
        else
        {
            scrollToIndex(0);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Does nothing when no listener is set. The listener gets the scope string, not this view.
     */
    public void notifySelected() {
        if (selectedListener != null) {
            selectedListener.onTabSelected(getScope());
        }
    }

    public String getScope() {
        return scope;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // The item's own state is updated first. Then the default RelativeLayout handling runs,
        // and its result is returned.
        return super.onTouchEvent(event);
    }

    /**
     * Runs bindViews again so the container visibility follows the new flag.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        bindViews();
    }

    /**
     * -1 means no icon and leaves both images as they are. Any other value sets the same drawable
     * on the normal and hidden icons.
     */
    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;

        if(iconResource != -1) {
            iconView.setImageResource(iconResource);
            hiddenIconView.setImageResource(iconResource);
        }
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * Keeps the selected state in this class's own field instead of calling the View version, then
     * shows frame 1 or 0. The listener is not notified here.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        postSelectionState();
    }

    public void setSelectedListener(TabSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Null hides both labels. The non-null branch only sets the text and leaves visibility as it
     * is.
     */
    public void setText(String text) {
        this.text = text;
        if (text != null) {
            textView.setText(text);
            hiddenTextView.setText(text);
        } else {
            textView.setVisibility(View.GONE);
            hiddenTextView.setVisibility(View.GONE);
        }
    }
}
