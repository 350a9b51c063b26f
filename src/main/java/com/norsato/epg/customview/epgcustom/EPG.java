/*
 * Draws a scrollable programme grid straight onto the canvas instead of laying out child views: a
 * pinned channel column on the left, a pinned time bar on top, event cells placed by time, a line
 * at the current time and a round reset button. Time maps to x linearly from the day's lower
 * boundary at mMillisPerPixel, so two hours fill the event area's width, and rows have a fixed
 * height. Callers set the date, data and listener, then call recalculateAndRedraw, which the view
 * also calls on each size change. Touches go through a GestureDetector to scroll, fling or send
 * taps to the listener, and channel logos load on background threads into a shared cache.
 */
package com.norsato.epg.customview.epgcustom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.norsato.epg.customview.epgcustom.domain.EPGChannel;
import com.norsato.epg.customview.epgcustom.domain.EPGEvent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Programme guide grid for one day: channels down the left, time across the top, one cell per
 * event. It scrolls both ways; a tap on a channel or an event goes to the EPGClickListener, and
 * the round button at the bottom right asks for a reset (back to now).
 */
public class EPG extends ViewGroup {

    /** sizes in dp */
    static final int TIME_BAR_HEIGHT = 30;
    static final int CHANNEL_WIDTH = 70;
    static final int CHANNEL_HEIGHT = 70;
    static final int CHANNEL_MARGIN = 3;
    static final int RESET_BUTTON_SIZE = 60;
    static final int RESET_BUTTON_MARGIN = 10;
    /** the time span the event area shows across its width */
    static final long HOURS_IN_VIEWPORT_MILLIS = 2 * 60 * 60 * 1000L;
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Spacing of the time bar's labels; a 24-hour day gets 48 of them.
     */
    private static final long TIME_LABEL_SPACING_MILLIS = 30 * 60 * 1000L;

    private static final int COLOR_BACKGROUND = Color.rgb(0x1E, 0x1E, 0x1E);
    private static final int COLOR_CHANNEL = Color.rgb(0x33, 0x33, 0x33);
    private static final int COLOR_EVENT = Color.rgb(0x44, 0x44, 0x44);
    private static final int COLOR_EVENT_CURRENT = Color.rgb(0x8E, 0x1B, 0x1B);
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_NOW_LINE = Color.rgb(0xE5, 0x39, 0x35);

    /**
     * Pixel versions of the dp constants, fixed at construction from the display density; e.g. 70
     * dp at density 2.0 gives 140 px.
     */
    private final int mTimeBarHeight;
    private final int mChannelLayoutWidth;
    private final int mChannelLayoutHeight;
    private final int mChannelLayoutMargin;
    private final int mResetButtonSize;
    private final int mResetButtonMargin;
    private final int mEventPadding;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mDrawingRect = new Rect();
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Logo cache keyed by URL, and the set of URLs whose load has started. Both are touched by the
     * UI thread and by loader threads, which is why they are wrapped as synchronized.
     */
    private final Map<String, Bitmap> mChannelImageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private final Set<String> mChannelImageLoading = Collections.synchronizedSet(new HashSet<String>());

    private EPGClickListener mClickListener;
    private EPGData mEPGData;
    private Date mInputDate = new Date();
    private boolean mIsNow = true;
    private long mTimeLowerBoundary;
    private long mTimeUpperBoundary;
    /**
     * Milliseconds per pixel on the time axis. It starts at 1 so the coordinate helpers never
     * divide by zero before the first recalculation.
     */
    private long mMillisPerPixel = 1;
    /**
     * Scroll limits in pixels; they stay 0 until recalculateAndRedraw runs with data and a width.
     */
    private int mMaxHorizontalScroll;
    private int mMaxVerticalScroll;

    public EPG(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewGroups skip onDraw by default; clearing this flag lets the grid be drawn.
        setWillNotDraw(false);

        float density = getResources().getDisplayMetrics().density;
        mTimeBarHeight = (int) (TIME_BAR_HEIGHT * density);
        mChannelLayoutWidth = (int) (CHANNEL_WIDTH * density);
        mChannelLayoutHeight = (int) (CHANNEL_HEIGHT * density);
        mChannelLayoutMargin = (int) (CHANNEL_MARGIN * density);
        mResetButtonSize = (int) (RESET_BUTTON_SIZE * density);
        mResetButtonMargin = (int) (RESET_BUTTON_MARGIN * density);
        mEventPadding = (int) (8 * density);
        mTextPaint.setTextSize(14 * density);
        mTextPaint.setColor(COLOR_TEXT);

        // The guide's times are those of the operator, GMT+7, whatever the device zone is.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT+7"));
        // Defaults to a 24-hour window from now, so the boundaries hold values before any caller
        // sets a date.
        setInputDate(mInputDate);

        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new OnGestureListener());
    }

    /**
     * The day to show: the grid spans 24 hours from this instant.
     */
    public void setInputDate(Date inputDate) {
        mInputDate = inputDate;
        // Only the boundaries change here; the scale and scroll limits wait for the next
        // recalculateAndRedraw.
        mTimeLowerBoundary = inputDate.getTime();
        mTimeUpperBoundary = mTimeLowerBoundary + DAY_MILLIS;
    }

    /**
     * True when the day shown is today: recalculateAndRedraw then scrolls to the current time.
     */
    public void setNow(boolean isNow) {
        mIsNow = isNow;
    }

    public void setEPGClickListener(EPGClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setEPGData(EPGData epgData) {
        mEPGData = epgData;
    }

    /**
     * Recomputes the scale and the scroll limits, then scrolls to the first row and to now
     * (today) or to the start of the day (other days).
     */
    public void recalculateAndRedraw(boolean withAnimation) {
        // Needs a laid-out width because the scale divides by the event area's width. Before
        // layout only a redraw is requested, and onSizeChanged calls back in once the size is
        // known.
        if (mEPGData != null && mEPGData.hasData() && getWidth() > 0) {
            mMillisPerPixel = calculateMillisPerPixel();
            // Content is as wide as the x of the day's end; e.g. a 1000 px view at density 2 has a
            // 146 px column plus margin and 8430 ms/px, the day ends at x=10395, so the limit is
            // 9395.
            mMaxHorizontalScroll = Math.max(0, getXFrom(mTimeUpperBoundary) - getWidth());
            // Height is the time bar, then one row plus margin per channel, then one more margin
            // at the bottom.
            int contentHeight = mTimeBarHeight + mEPGData.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin) + mChannelLayoutMargin;
            mMaxVerticalScroll = Math.max(0, contentHeight - getHeight());

            int targetX = 0;
            long now = System.currentTimeMillis();
            // Scrolls to now only when the shown day contains it, otherwise to x 0, the day's
            // start. Subtracting getXFrom(lower boundary) turns a content x into a scroll x; e.g.
            // the 30-minute lead at 8430 ms/px is 213 px.
            if (mIsNow && now >= mTimeLowerBoundary && now < mTimeUpperBoundary) {
                // now sits a quarter of the way into the event area
                targetX = getXFrom(now - HOURS_IN_VIEWPORT_MILLIS / 4) - getXFrom(mTimeLowerBoundary);
            }
            // Clamps the target into the scroll range; near the day's end it can pass
            // mMaxHorizontalScroll.
            targetX = Math.max(0, Math.min(targetX, mMaxHorizontalScroll));

            if (withAnimation) {
                // Stops any running fling or scroll first so the new scroll starts from the
                // present position.
                mScroller.forceFinished(true);
                // Moves to targetX and back to the top row (dy is -scrollY) over 600 ms, and
                // computeScroll applies the steps.
                mScroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), -getScrollY(), 600);
            } else {
                scrollTo(targetX, 0);
            }
        }
        invalidate();
    }

    /**
     * Drops the channel logos loaded so far.
     */
    public void clearEPGImageCache() {
        mChannelImageCache.clear();
        mChannelImageLoading.clear();
    }

    /**
     * Left empty because the grid is drawn on the canvas rather than laid out as child views.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        recalculateAndRedraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes through the detector; onDown returning true is what lets the
        // later scroll, fling and tap events arrive.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Runs on each redraw; while the scroller is active, every frame moves the view and asks
        // for the next one.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(COLOR_BACKGROUND);
        if (mEPGData == null || !mEPGData.hasData()) {
            return;
        }
        // Takes the rows between the top visible content y below the time bar and the bottom edge.
        // Past the last channel lastRow is -1 and becomes the last index.
        int firstRow = Math.max(0, getChannelPosition(getScrollY() + mTimeBarHeight));
        int lastRow = getChannelPosition(getScrollY() + getHeight());
        if (lastRow < 0) {
            lastRow = mEPGData.getChannelCount() - 1;
        }
        // Order matters, because later layers paint over earlier ones. The canvas is already
        // shifted by the scroll, so the pinned parts add getScrollX and getScrollY to stay in
        // place.
        drawEvents(canvas, firstRow, lastRow);
        drawChannels(canvas, firstRow, lastRow);
        drawTimeBar(canvas);
        drawResetButton(canvas);
    }

    private void drawEvents(Canvas canvas, int firstRow, int lastRow) {
        canvas.save();
        // Clips to the event area so cells scrolled left do not paint over the channel column or
        // the time bar.
        canvas.clipRect(getScrollX() + mChannelLayoutWidth + mChannelLayoutMargin, getScrollY() + mTimeBarHeight,
                getScrollX() + getWidth(), getScrollY() + getHeight());
        long now = System.currentTimeMillis();
        // Sets the time range visible in the event area; events wholly outside it are skipped.
        long fromTime = getTimeFrom(getScrollX() + mChannelLayoutWidth);
        long toTime = getTimeFrom(getScrollX() + getWidth());
        for (int row = firstRow; row <= lastRow; row++) {
            int top = getTopFrom(row);
            for (EPGEvent event : mEPGData.getEvents(row)) {
                if (event.getEnd() < fromTime || event.getStart() > toTime) {
                    continue;
                }
                // A cell runs from its start x plus a margin gap to its end x; e.g. at 8430 ms/px
                // a 30-minute event is 213 px wide, less the 6 px gap.
                mDrawingRect.set(getXFrom(event.getStart()) + mChannelLayoutMargin, top,
                        getXFrom(event.getEnd()), top + mChannelLayoutHeight);
                // Highlights an event when the current time falls within it, counting both its
                // start and its end.
                boolean current = now >= event.getStart() && now <= event.getEnd();
                mPaint.setColor(current ? COLOR_EVENT_CURRENT : COLOR_EVENT);
                canvas.drawRect(mDrawingRect, mPaint);
                drawText(canvas, event.getTitle(), mDrawingRect);
            }
        }
        if (now >= mTimeLowerBoundary && now < mTimeUpperBoundary) {
            mPaint.setColor(COLOR_NOW_LINE);
            int x = getXFrom(now);
            // Draws the now line as a margin-wide bar through all visible rows, inside the event
            // clip.
            canvas.drawRect(x, getScrollY() + mTimeBarHeight, x + mChannelLayoutMargin, getScrollY() + getHeight(), mPaint);
        }
        canvas.restore();
    }

    private void drawChannels(Canvas canvas, int firstRow, int lastRow) {
        canvas.save();
        // Pins the column at the scroll x, while its rows follow the vertical scroll.
        canvas.clipRect(getScrollX(), getScrollY() + mTimeBarHeight, getScrollX() + mChannelLayoutWidth, getScrollY() + getHeight());
        for (int row = firstRow; row <= lastRow; row++) {
            int top = getTopFrom(row);
            mDrawingRect.set(getScrollX(), top, getScrollX() + mChannelLayoutWidth, top + mChannelLayoutHeight);
            mPaint.setColor(COLOR_CHANNEL);
            canvas.drawRect(mDrawingRect, mPaint);
            EPGChannel channel = mEPGData.getChannel(row);
            // Returns null until the logo arrives, so the name shows first and the logo replaces
            // it on a later redraw.
            Bitmap logo = loadChannelImage(channel.getImageURL());
            if (logo != null) {
                canvas.drawBitmap(logo, null, mDrawingRect, null);
            } else {
                drawText(canvas, channel.getName(), mDrawingRect);
            }
        }
        canvas.restore();
    }

    private void drawTimeBar(Canvas canvas) {
        mDrawingRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + mTimeBarHeight);
        mPaint.setColor(COLOR_CHANNEL);
        canvas.drawRect(mDrawingRect, mPaint);
        canvas.save();
        canvas.clipRect(getScrollX() + mChannelLayoutWidth + mChannelLayoutMargin, getScrollY(), getScrollX() + getWidth(), getScrollY() + mTimeBarHeight);
        // Draws a label when its x lies between one channel width left of the scroll position and
        // the right edge; the clip hides whatever reaches over the channel column.
        for (long time = mTimeLowerBoundary; time < mTimeUpperBoundary; time += TIME_LABEL_SPACING_MILLIS) {
            int x = getXFrom(time);
            if (x + mChannelLayoutWidth >= getScrollX() && x <= getScrollX() + getWidth()) {
                // Sets the baseline half a text size below the bar's middle so the text sits
                // roughly centered.
                canvas.drawText(mTimeFormat.format(new Date(time)), x + mEventPadding,
                        getScrollY() + (mTimeBarHeight + mTextPaint.getTextSize()) / 2, mTextPaint);
            }
        }
        canvas.restore();
    }

    private void drawResetButton(Canvas canvas) {
        mPaint.setColor(COLOR_NOW_LINE);
        float radius = mResetButtonSize / 2f;
        // Uses the same box as the hit test in onSingleTapUp: a circle filling a square whose
        // corner is one margin from the bottom right.
        canvas.drawCircle(getScrollX() + getWidth() - mResetButtonMargin - radius,
                getScrollY() + getHeight() - mResetButtonMargin - radius, radius, mPaint);
    }

    private void drawText(Canvas canvas, String text, Rect rect) {
        if (text == null) {
            return;
        }
        // Ellipsizes the text at the end to fit the rect's width less padding on both sides; a
        // cell too narrow draws no text.
        float width = rect.width() - 2 * mEventPadding;
        if (width <= 0) {
            return;
        }
        CharSequence shown = TextUtils.ellipsize(text, mTextPaint, width, TextUtils.TruncateAt.END);
        canvas.drawText(shown, 0, shown.length(), rect.left + mEventPadding,
                rect.top + (rect.height() + mTextPaint.getTextSize()) / 2, mTextPaint);
    }

    /**
     * Returns the logo once it is loaded; the first call starts loading it in the background.
     */
    private Bitmap loadChannelImage(final String url) {
        // No URL means no logo, and the caller then draws the name.
        if (url == null || url.isEmpty()) {
            return null;
        }
        Bitmap bitmap = mChannelImageCache.get(url);
        // add() is true only for the first caller, so one thread starts per URL. A URL stays in
        // the set after its load ends or fails, so it is not fetched again until
        // clearEPGImageCache.
        if (bitmap == null && mChannelImageLoading.add(url)) {
            Thread loader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        InputStream in = connection.getInputStream();
                        Bitmap loaded = BitmapFactory.decodeStream(in);
                        in.close();
                        // Drops a load whose URL was cleared meanwhile, so clearEPGImageCache also
                        // discards loads in flight; postInvalidate is the redraw call usable from
                        // this background thread.
                        if (loaded != null && mChannelImageLoading.contains(url)) {
                            mChannelImageCache.put(url, loaded);
                            postInvalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // A daemon loader does not keep the process alive.
            loader.setDaemon(true);
            loader.start();
        }
        return bitmap;
    }

    private long calculateMillisPerPixel() {
        // Spreads two hours over the event area's width, at least 1; e.g. 7,200,000 ms over 854 px
        // gives 8430 ms per pixel by integer division.
        return Math.max(1, HOURS_IN_VIEWPORT_MILLIS / (getWidth() - mChannelLayoutWidth - mChannelLayoutMargin));
    }

    /** content x of a time */
    private int getXFrom(long time) {
        // Truncating division: 0 to 8429 ms past the boundary at 8430 ms/px all map to the column
        // edge.
        return (int) ((time - mTimeLowerBoundary) / mMillisPerPixel) + mChannelLayoutWidth + mChannelLayoutMargin;
    }

    /** time at a content x */
    private long getTimeFrom(int x) {
        // Inverse of getXFrom up to truncation; x is a content x, so callers add the scroll offset
        // to a screen x.
        return (x - mChannelLayoutWidth - mChannelLayoutMargin) * mMillisPerPixel + mTimeLowerBoundary;
    }

    /** content y of a row's top */
    private int getTopFrom(int row) {
        return mTimeBarHeight + mChannelLayoutMargin + row * (mChannelLayoutHeight + mChannelLayoutMargin);
    }

    /** row at a content y, or -1 */
    private int getChannelPosition(int y) {
        // Row pitch is height plus margin; a y in the margin above row r (r > 0) gives row r - 1.
        int row = (y - mTimeBarHeight - mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin);
        if (y < mTimeBarHeight || mEPGData == null || row >= mEPGData.getChannelCount()) {
            return -1;
        }
        return row;
    }

    /** index of the channel's event running at a time, or -1 */
    private int getProgramPosition(int channelPosition, long time) {
        // Scans linearly with start inclusive and end exclusive, so at a shared boundary the later
        // event wins.
        List<EPGEvent> events = mEPGData.getEvents(channelPosition);
        for (int i = 0; i < events.size(); i++) {
            EPGEvent event = events.get(i);
            if (event.getStart() <= time && event.getEnd() > time) {
                return i;
            }
        }
        return -1;
    }

    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops a running fling or reset animation so the grid holds still under the
            // finger.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distance is the movement since the last event, positive when the finger moves
            // left or up, so it is added to the scroll before clamping to the limits.
            int dx = (int) distanceX;
            int dy = (int) distanceY;
            int x = Math.max(0, Math.min(getScrollX() + dx, mMaxHorizontalScroll));
            int y = Math.max(0, Math.min(getScrollY() + dy, mMaxVerticalScroll));
            scrollTo(x, y);
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Negates the velocities because content moves opposite to the finger; the scroller
            // stops at the limits, and computeScroll drives it.
            mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY,
                    0, mMaxHorizontalScroll, 0, mMaxVerticalScroll);
            invalidate();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Without a listener or data, every tap is consumed and ignored, the reset button
            // included.
            if (mClickListener == null || mEPGData == null || !mEPGData.hasData()) {
                return true;
            }
            int x = (int) e.getX();
            int y = (int) e.getY();
            // Uses screen coordinates, because the button stays at the view's bottom right
            // whatever the scroll.
            int resetLeft = getWidth() - mResetButtonMargin - mResetButtonSize;
            int resetTop = getHeight() - mResetButtonMargin - mResetButtonSize;
            if (x >= resetLeft && y >= resetTop && x <= getWidth() - mResetButtonMargin && y <= getHeight() - mResetButtonMargin) {
                mClickListener.onResetButtonClicked();
                return true;
            }
            // Finds the row from the content y, while the time-bar check uses the screen y because
            // the bar is pinned.
            int channelPosition = getChannelPosition(y + getScrollY());
            if (y < mTimeBarHeight || channelPosition == -1) {
                return true;
            }
            // The column is pinned too, so a screen x left of its width is a channel tap;
            // otherwise the screen x plus the scroll gives a time, and the event running then is
            // reported with the shown date.
            if (x < mChannelLayoutWidth) {
                mClickListener.onChannelClicked(channelPosition, mEPGData.getChannel(channelPosition));
            } else {
                int programPosition = getProgramPosition(channelPosition, getTimeFrom(x + getScrollX()));
                if (programPosition != -1) {
                    mClickListener.onEventClicked(channelPosition, programPosition,
                            mEPGData.getEvent(channelPosition, programPosition), mInputDate);
                }
            }
            return true;
        }
    }
}
