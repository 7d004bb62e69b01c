/*
 * Shows a video as a row of thumbnails with a draggable selection and reports the selected start
 * and end in milliseconds through OnVideoCliperCallback. Callers set the clip range, optional
 * effect range and fixed mode, then call loadVideo. When the strip's background setup succeeds,
 * ClipEventRelay runs layoutItems to place every item from those stored values and reports
 * onVideoLoaded. Touches go to the selection frame when it is hit, else to the strip, and frame
 * pixels are turned back into times for the callback.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.util.DensityUtils;

public class VideoCliperView extends View {
    /**
     * Drawn parts, all created in initItems with this view as owner and positioned by layoutItems.
     */
    private ThumbnailStripItem thumbStrip;
    private StrokeRectItem outline;
    private StrokeRectItem selectionBorder;
    private FillRectItem leftMask;
    private FillRectItem selectedRange;
    private FillRectItem rightMask;
    private TimeStamp startHandle;
    private TimeStamp endHandle;
    private TimeRange selectionFrame;
    /**
     * Item that gets move and up events, chosen at each ACTION_DOWN; null until the first touch.
     */
    private ClipItem activeItem;

    /**
     * One relay receives both the strip's load results and the selection frame's range changes.
     */
    private ClipEventRelay listener;
    private OnVideoCliperCallback callback;

    private float lastTouchX = 0.0f;
    private float lastTouchY = 0.0f;
    private float downX = 0.0f;
    private float downY = 0.0f;

    /**
     * Requested clip range in milliseconds; read only when layoutItems runs after loading.
     */
    private long startTime;
    private long endTime;
    /**
     * Range the selection is clamped to when fixedEnabled is set, in milliseconds.
     */
    private long startEffectTime;
    private long endEffectTime;
    private boolean fixedEnabled = false;

    public VideoCliperView(Context context) {
        super(context);
        initItems();

    }

    public VideoCliperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItems();

    }

    public VideoCliperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    /**
     * Only constructs the items; sizes and positions wait for layoutItems, since the strip's size
     * is known only after loading.
     */
    protected void initItems() {
        listener = new ClipEventRelay();

        thumbStrip = new ThumbnailStripItem(this, listener);
        outline = new StrokeRectItem(this);
        selectionBorder = new StrokeRectItem(this);
        leftMask = new FillRectItem(this);
        selectedRange = new FillRectItem(this);
        rightMask = new FillRectItem(this);
        startHandle = new TimeStamp(this);
        endHandle = new TimeStamp(this);
        selectionFrame = new TimeRange(this, listener);
    }

    /**
     * Called from onThumbsLoaded, after generateThumbnails has set the strip's width, height and
     * ms-per-pixel scale that every conversion here uses.
     */
    protected void layoutItems() {
        thumbStrip.setX(0);
        // Centres the strip vertically: a 300 px view and a 258 px strip give y = 21.
        thumbStrip.setY((getHeight() - thumbStrip.getHeight2()) / 2);
        // 19 dp on each side matches what loadVideo subtracted from the width, so the strip fills
        // the space between the margins.
        thumbStrip.setMarginLeft(DensityUtils.dpToPx(getContext(), 19f));
        thumbStrip.setMarginRight(DensityUtils.dpToPx(getContext(), 19f));

        startHandle.setX(0);
        startHandle.setY(thumbStrip.getY());
        startHandle.setMarginLeft(DensityUtils.dpToPx(getContext(), 19f));
        startHandle.setMarginRight(DensityUtils.dpToPx(getContext(), 19f));
        startHandle.setPosition(0);
        startHandle.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sg_bg_selector));
        startHandle.setMarginTop(-startHandle.getBitmap().getHeight() / 3);
        startHandle.setStrokeWidth(6f);
        startHandle.setStrokeHeight(thumbStrip.getHeight2());
        startHandle.setColor(Color.TRANSPARENT);

        endHandle.setX(0);
        endHandle.setY(thumbStrip.getY());
        endHandle.setMarginLeft(DensityUtils.dpToPx(getContext(), 19f));
        endHandle.setMarginRight(DensityUtils.dpToPx(getContext(), 19f));
        endHandle.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sg_bg_selector));
        endHandle.setMarginTop(thumbStrip.getHeight2() - endHandle.getBitmap().getHeight());
        endHandle.setPosition(0);
        endHandle.setStrokeWidth(6f);
        endHandle.setStrokeHeight(thumbStrip.getHeight2());
        endHandle.setColor(Color.TRANSPARENT);

        selectionFrame.setLeftStamp(startHandle);
        selectionFrame.setRightStamp(endHandle);
        // Frame positions run from 0 to the strip's pixel span.
        selectionFrame.setMaxPos(getWidth() - thumbStrip.getMarginRight() - thumbStrip.getMarginLeft());
        // Minimum selection is 1 s and maximum 30 s, in pixels; at 10 ms per pixel that is 100 and
        // 3000 px.
        selectionFrame.setMiniSpace(thumbStrip.timeToPixel(1000));
        selectionFrame.setMaxSpace(thumbStrip.timeToPixel(30000));

        // The end is clamped to the video length before conversion so it cannot map past the
        // strip.
        if (endTime > thumbStrip.getDuration())
            endTime = thumbStrip.getDuration();

        int startTimePos = thumbStrip.timeToPixel(startTime);
        int endTimePos = thumbStrip.timeToPixel(endTime);

        selectionFrame.setRange(startTimePos, endTimePos);

        // Re-read so the masks follow the end position the frame kept, not the one requested.
        endTimePos = selectionFrame.getRightPosition();
        // Fixed mode clamps the selection to the effect range and narrows the maximum span to 3 s,
        // 300 px at 10 ms per pixel.
        if (fixedEnabled) {
            if (endEffectTime > thumbStrip.getDuration())
                endEffectTime = thumbStrip.getDuration();
            int startEffectPos = thumbStrip.timeToPixel(startEffectTime);
            int endEffectPos = thumbStrip.timeToPixel(endEffectTime);

            selectionFrame.clampRange(startEffectPos, endEffectPos);
            selectionFrame.setMaxSpace(thumbStrip.timeToPixel(3000));
        }

        outline.setColor(Color.WHITE);
        outline.setStrokeWidth(6f);
        outline.setX(thumbStrip.getX());
        outline.setMarginLeft(thumbStrip.getMarginLeft());
        outline.setMarginTop(thumbStrip.getMarginTop());
        outline.setMarginRight(thumbStrip.getMarginRight());
        outline.setY(thumbStrip.getY());
        outline.setWidth(thumbStrip.getWidth2());
        outline.setHeight(thumbStrip.getHeight2());

        selectionBorder.setColor(0xffda0c27);
        selectionBorder.setStrokeWidth(6f);
        // The border spans the two handles and takes its x from the start handle's position.
        selectionBorder.setX(startHandle.getPosition());
        selectionBorder.setMarginLeft(startHandle.getMarginLeft());
        selectionBorder.setMarginTop(thumbStrip.getMarginTop());
        selectionBorder.setMarginRight(thumbStrip.getMarginRight());
        selectionBorder.setY(thumbStrip.getY());

        selectionBorder.setWidth(endHandle.getPosition() - startHandle.getPosition());
        selectionBorder.setHeight(thumbStrip.getHeight2());

        leftMask.setColor(0x99ffffff);
        leftMask.setX(thumbStrip.getX());
        leftMask.setMarginLeft(thumbStrip.getMarginLeft());
        leftMask.setY(thumbStrip.getY());
        leftMask.setMarginTop(thumbStrip.getMarginTop());
        // The left mask covers the strip from its start up to the selection start.
        leftMask.setWidth(startTimePos);
        leftMask.setHeight(thumbStrip.getHeight2());

        rightMask.setColor(0x99ffffff);
        // The right mask carries the margin in x, hence marginLeft 0; with maxPos 1000 and the end
        // at 600 it is 400 px wide.
        rightMask.setX(endHandle.getMarginLeft() + endTimePos);
        rightMask.setMarginLeft(0);
        rightMask.setY(thumbStrip.getY());
        rightMask.setMarginTop(thumbStrip.getMarginTop());
        rightMask.setWidth(selectionFrame.getMaxPos() - endTimePos);
        rightMask.setHeight(thumbStrip.getHeight2());

        selectedRange.setColor(Color.TRANSPARENT);
        selectedRange.setX(startTimePos);
        selectedRange.setMarginLeft(0);
        selectedRange.setY(thumbStrip.getY());
        selectedRange.setMarginTop(thumbStrip.getMarginTop());
        selectedRange.setWidth(endTimePos - startTimePos);
        selectedRange.setHeight(thumbStrip.getHeight2());


        // onRangeChanged skips enabled masks and overlay, so in fixed mode they stay where laid
        // out; otherwise they follow the handles.
        leftMask.setEnabled(fixedEnabled);
        rightMask.setEnabled(fixedEnabled);
        selectedRange.setEnabled(fixedEnabled);
        postInvalidate();

    }

    /**
     * duration is in milliseconds and is stored before the load task reads it.
     */
    public void loadVideo(final String path, long duration) {
        final VideoCliperView clipViewRef = this;
        thumbStrip.setDuration(duration);
        Log.d(VideoCliperView.class.getSimpleName(), "durtion");
        // Deferred to the view's message queue. The strip width is the measured width less both 19
        // dp margins, e.g. 1080 - 2 x 57 = 966 px at density 3, and the height is 86 dp.
        post(new Runnable() {


            @Override
            public void run() {
                thumbStrip.loadThumbnails(path, clipViewRef.getMeasuredWidth() - DensityUtils.dpToPx(getContext(), 19f) * 2, DensityUtils.dpToPx(getContext(), 86f));
            }
        });
    }

    /**
     * Stored only; applied by layoutItems when the next load completes.
     */
    public void setClipRange(long startTimeStamp, long endTimeStamp) {
        startTime = startTimeStamp;
        endTime = endTimeStamp;
    }

    public void setEffectRange(long startEffectStamp, long endEffectStamp) {
        startEffectTime = startEffectStamp;
        endEffectTime = endEffectStamp;
    }

    public void setOnVideoCliperCallback(OnVideoCliperCallback callback) {
        this.callback = callback;
    }

    /**
     * Read only by layoutItems, so set it before loading finishes.
     */
    public void setFixedEnabled(boolean enableFixed) {
        fixedEnabled = enableFixed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float onTouchX = event.getX();
        float onTouchY = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                selectItemAt(onTouchX, onTouchY);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // During a drag the frame takes the event, and the callback gets the live range
                // converted to milliseconds.
                if (activeItem == selectionFrame) {
                    selectionFrame.onTouch(event);
                    if (callback != null) {
                        long startTime = thumbStrip.pixelToTime(selectionFrame.getLeftPosition());
                        long endTime = thumbStrip.pixelToTime(selectionFrame.getRightPosition());
                        callback.onClipMoving(this, startTime, endTime);
                    }
                } else if (activeItem == thumbStrip) {
                    thumbStrip.onTouch(event);
                }
                // Redraws after every move, whichever item is active.
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // Release reports the final range through onClipFinished.
                if (activeItem == selectionFrame) {
                    selectionFrame.onTouch(event);
                    if (callback != null) {
                        long startTime = thumbStrip.pixelToTime(selectionFrame.getLeftPosition());
                        long endTime = thumbStrip.pixelToTime(selectionFrame.getRightPosition());
                        callback.onClipFinished(this, startTime, endTime);
                    }
                } else if (activeItem == thumbStrip) {
                    thumbStrip.onTouch(event);
                }
                break;
            }
        }

        return true;
    }

    /**
     * Any touch outside the frame goes to the strip.
     */
    private void selectItemAt(float onTouchX, float onTouchY) {
        if (selectionFrame.hitTest(onTouchX, onTouchY)) {
            activeItem = selectionFrame;
        } else {
            activeItem = thumbStrip;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The strip is drawn first, then the masks and overlay over it, then outline and border,
        // with the selection frame on top.
        if (thumbStrip != null) {
            thumbStrip.draw(canvas);
        } else {
            return;
        }

        if (leftMask != null)
            leftMask.draw(canvas);
        if (selectedRange != null)
            selectedRange.draw(canvas);
        if (rightMask != null)
            rightMask.draw(canvas);

        if (outline != null)
            outline.draw(canvas);
        if (selectionBorder != null)
            selectionBorder.draw(canvas);

        if (selectionFrame != null)
            selectionFrame.draw(canvas);
    }

    /**
     * All times are milliseconds, converted from frame pixels with pixelToTime.
     */
    public interface OnVideoCliperCallback {
        void onLoadFailed();

        void onClipMoving(VideoCliperView view, long startTime, long endTime);

        void onVideoLoaded(VideoCliperView view, long duraion, long startTime, long endTime);

        void onClipFinished(VideoCliperView view, long startTime, long endTime);
    }

    /**
     * Shared geometry and paint for every drawn part. The rectangle items offset their drawing by
     * marginLeft and marginTop, and every subclass logs under the ClipItem tag.
     */
    abstract static class ClipItem {
        protected final String TAG = ClipItem.class.getSimpleName();
        protected int x;
        protected int y;
        protected int width;
        protected int height;
        protected int marginLeft;
        protected int marginTop;
        protected int marginRight;
        protected boolean enabled = true;
        protected float touchOffset = -10086f;

        protected Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        protected VideoCliperView owner;

        abstract void draw(Canvas canvas);

        protected ClipItem(VideoCliperView parent) {
            owner = parent;
        }

        /**
         * Defaults: no hit and no touch handling; items that respond override these.
         */
        protected boolean hitTest(float onTouchX, float onTouchY) {
            return false;
        }

        protected boolean onTouch(MotionEvent event) {
            return false;
        }

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

        /**
         * The item's own size, kept apart from the owning View's width and height.
         */
        public int getWidth2() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight2() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getMarginLeft() {
            return marginLeft;
        }

        public void setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
        }

        public int getMarginTop() {
            return marginTop;
        }

        public void setMarginTop(int marginTop) {
            this.marginTop = marginTop;
        }

        public int getMarginRight() {
            return marginRight;
        }

        public void setMarginRight(int marginRight) {
            this.marginRight = marginRight;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Turns item events into layout updates and calls to the user's callback.
     */
    private class ClipEventRelay implements ThumbnailStripItem.ThumbnailListener, TimeRange.OnRangeChangeListener {

        /**
         * Bounds are rebuilt from the handles' positions. The border always follows; the masks and
         * overlay follow only while disabled.
         */
        @Override
        public void onRangeChanged(int startPos, int endPos) {
            if (leftMask != null && !leftMask.isEnabled()) {
                leftMask.setBounds(thumbStrip.getX(), thumbStrip.getMarginTop() + thumbStrip.getY(), startHandle.getPosition(), thumbStrip.getHeight2());
            }

            if (selectedRange != null && !selectedRange.isEnabled()) {
                selectedRange.setBounds(startHandle.getPosition(), thumbStrip.getMarginTop() + thumbStrip.getY(),
                        endHandle.getPosition() - startHandle.getPosition(), thumbStrip.getHeight2());
            }

            if (rightMask != null && !rightMask.isEnabled()) {
                rightMask.setBounds(endHandle.getPosition() + endHandle.getMarginLeft(), thumbStrip.getMarginTop() + thumbStrip.getY(),
                        selectionFrame.getMaxPos() - endHandle.getPosition(), thumbStrip.getHeight2());
            }

            if (selectionBorder != null) {
                selectionBorder.setBounds(startHandle.getPosition(), thumbStrip.getMarginTop() + thumbStrip.getY(),
                        endHandle.getPosition() - startHandle.getPosition(), thumbStrip.getHeight2());
            }

            if (callback != null) {
                long startTime = thumbStrip.pixelToTime(startPos);
                long endTime = thumbStrip.pixelToTime(endPos);
                callback.onClipMoving(VideoCliperView.this, startTime, endTime);
            }
        }

        /**
         * Layout needs the strip size set during loading, so it runs here. The reported times are
         * read back from the frame after any clamping.
         */
        @Override
        public void onThumbsLoaded(long duration) {
            layoutItems();
            if (callback != null) {
                long startTime = thumbStrip.pixelToTime(selectionFrame.getLeftPosition());
                long endTime = thumbStrip.pixelToTime(selectionFrame.getRightPosition());
                callback.onVideoLoaded(VideoCliperView.this, duration, startTime, endTime);
            }
        }

        @Override
        public void onThumbsFailed() {
            // generateThumbnails failed, so nothing has been laid out.
            if (callback != null)
                callback.onLoadFailed();
        }
    }
}
