/*
 * A custom view for choosing a time range of an audio clip over its waveform. setAudioPath posts
 * the creation of the waveform layer and starts loading the file. When the waveform reports
 * through WaveListener.onLoaded, layoutItems places every layer using the view size and the handle
 * bitmap, and converts the stored time range to pixels. Each ACTION_DOWN picks either the range
 * selector or the waveform to receive the rest of the gesture. Changes come back through
 * WaveListener, which updates the highlight and the waveform selection and reports times to the
 * optional WaveClipCallback. setTimeRange must be called before loading finishes for its values to
 * take effect.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.app.ui.widgets.util.DensityUtils;

public class WaveClipView extends View {

    private ClipRange rangeSelector;
    /**
     * The layer picked on the last ACTION_DOWN; move and up events go only to it. It is null if
     * the down came before the waveform existed.
     */
    private ClipItem activeItem;

    private WaveformDrawer waveform;
    private BitmapHandleItem startHandle;
    private BitmapHandleItem endHandle;
    private LinesItem borderLines;
    private FillRectItem selectionRect;

    private WaveListener eventListener;
    private WaveClipCallback callback;

    /**
     * The initial selection in milliseconds; it is read only in layoutItems.
     */
    private long startTimeStamp;
    private long endTimeStamp;

    public WaveClipView(Context context) {
        super(context);
        init();
    }

    public WaveClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        final int bgColor = 0xff272323;
        setBackgroundColor(bgColor);
        eventListener = new WaveListener();

        // The selector and the waveform report to the same WaveListener. The waveform is not
        // created here: it stays null until the runnable posted by setAudioPath runs, which is why
        // draw and onTouchEvent check for it.
        rangeSelector = new ClipRange(this, eventListener);
        borderLines = new LinesItem(this, DensityUtils.dpToPx(getContext(), 4), 0x7fffffff);
        startHandle = new BitmapHandleItem(this);
        endHandle = new BitmapHandleItem(this);
        selectionRect = new FillRectItem(this);
    }

    /**
     * Requires a non-null waveform with its height set and a laid-out view; it is reached through
     * onLoaded.
     */
    protected void layoutItems() {
        waveform.setOffsetX(0);
        // Centres the waveform vertically. For example, a view 800 px tall and a waveform 600 px
        // tall give offsetY 100.
        waveform.setOffsetY((getHeight() - waveform.getItemHeight()) / 2);
        waveform.setMarginLeft(DensityUtils.dpToPx(getContext(), 18));
        waveform.setMarginRight(DensityUtils.dpToPx(getContext(), 18));

        startHandle.setOffsetX(0);
        startHandle.setOffsetY(waveform.getOffsetY());
        startHandle.setMarginLeft(DensityUtils.dpToPx(getContext(), 18));
        startHandle.setMarginRight(DensityUtils.dpToPx(getContext(), 18));
        startHandle.setPosition(0);
        startHandle.setHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sg_bg_selector));

        // A negative top margin equal to the bitmap height places the start handle's bitmap
        // entirely above the waveform's top edge.
        final int startOffsetY = -startHandle.getHandleBitmap().getHeight();
        startHandle.setMarginTop(startOffsetY);
        startHandle.setStrokeWidth(4);
        startHandle.setStrokeHeight(waveform.getItemHeight() + startHandle.getHandleBitmap().getHeight() / 2);
        // The start line runs from one bitmap height above the waveform top down to half a bitmap
        // below its bottom.
        startHandle.setStrokeStartY(startHandle.getOffsetY() - startHandle.getHandleBitmap().getHeight());
        startHandle.setStrokeEndY(waveform.getOffsetY() + waveform.getItemHeight() + startHandle.getHandleBitmap().getHeight() / 2);
        startHandle.setColor(0xffda0c27);


        endHandle.setOffsetX(0);
        // The end handle sits at the waveform's bottom edge. Its top margin works out to 0, so its
        // bitmap hangs below the band.
        endHandle.setOffsetY(waveform.getOffsetY() + waveform.getItemHeight());
        endHandle.setMarginLeft(DensityUtils.dpToPx(getContext(), 18));
        endHandle.setMarginRight(DensityUtils.dpToPx(getContext(), 18));
        endHandle.setHandleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sg_bg_selector));
        final int endOffsetY = endHandle.getHandleBitmap().getHeight() - endHandle.getHandleBitmap().getHeight();
        endHandle.setMarginTop(endOffsetY);
        endHandle.setPosition(0);
        endHandle.setStrokeWidth(4);
        endHandle.setStrokeHeight(waveform.getItemHeight() + endHandle.getHandleBitmap().getHeight());
        endHandle.setStrokeStartY(waveform.getOffsetY() - startHandle.getHandleBitmap().getHeight() / 2);
        endHandle.setStrokeEndY(waveform.getOffsetY() + waveform.getItemHeight() + endHandle.getHandleBitmap().getHeight() / 2);
        endHandle.setColor(0xffda0c27);

        rangeSelector.setLeftMarker(startHandle);
        rangeSelector.setRightMarker(endHandle);
        // The usable width between the margins. For example, a width of 1080 with 54 px margins
        // gives 972.
        rangeSelector.setMaxPos(getWidth() - waveform.getMarginRight() - waveform.getMarginLeft());
        // The selection is limited to between 3 s and 30 s of audio, converted to pixels by the
        // waveform's scale.
        rangeSelector.setMiniSpace(waveform.millisecToPixel(3000));
        rangeSelector.setMaxSpace(waveform.millisecToPixel(30000));

        // The long timestamps are cast to int before conversion, so values beyond the int range
        // wrap.
        int start = waveform.millisecToPixel((int) startTimeStamp);
        int end = waveform.millisecToPixel((int) endTimeStamp);
        // Called only after both markers and both limits are set, since the range is applied to
        // those markers.
        rangeSelector.setRange(start, end);

        borderLines.setLineWidth(6);
        borderLines.setOffsetX(0);
        borderLines.setOffsetY(waveform.getOffsetY());
        borderLines.setItemWidth(getWidth());
        // The band's height adds half a bitmap above and half below the waveform; the negative top
        // margin moves the upper line up by that half.
        borderLines.setItemHeight(waveform.getItemHeight()
                + startHandle.getHandleBitmap().getHeight() / 2
                + endHandle.getHandleBitmap().getHeight() / 2);
        borderLines.setMarginTop(-startHandle.getHandleBitmap().getHeight() / 2);

        selectionRect.setFillColor(0x7fff0000);
        selectionRect.setOffsetX(startHandle.getPosition());
        selectionRect.setMarginLeft(startHandle.getMarginLeft());
        selectionRect.setOffsetY(waveform.getOffsetY());
        selectionRect.setMarginTop(-(startHandle.getHandleBitmap().getHeight() / 2));
        // The highlight starts at the start handle and spans the gap between the two handles.
        selectionRect.setItemWidth(endHandle.getPosition() - startHandle.getPosition());
        selectionRect.setItemHeight(waveform.getItemHeight() + endHandle.getHandleBitmap().getHeight());

        // postInvalidate is used because it can be called from any thread, unlike invalidate.
        postInvalidate();
    }

    public void setTimeRange(long startTimestamp, long endTimestamp) {
        startTimeStamp = startTimestamp;
        endTimeStamp = endTimestamp;
    }


    public void setAudioPath(final String path) {
        // post runs the block later on the UI thread. itemWidth takes getWidth at that moment,
        // which is 0 if the view has not been laid out yet.
        post(new Runnable() {
            @Override
            public void run() {
                // Each call builds a fresh waveform and replaces the previous one.
                waveform = new WaveformDrawer(WaveClipView.this, eventListener);
                waveform.setItemWidth(getWidth());
                waveform.setItemHeight(DensityUtils.dpToPx(getContext(), 200));
                waveform.setSelectedColor(0xffffffff);
                waveform.setUnselectedColor(0x7fffffff);
                waveform.load(path);
            }
        });
    }

    public void setWaveClipCallback(WaveClipCallback clipCallback) {
        callback = clipCallback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only these three single-pointer actions are handled; any other action code goes to the
        // default branch.
        int eventType = event.getAction();
        float onTouchX = event.getX();
        float onTouchY = event.getY();
        long start;
        long end;

        switch (eventType) {
            case MotionEvent.ACTION_DOWN:
                selectItemAt(onTouchX, onTouchY);
                break;

            case MotionEvent.ACTION_MOVE:
                if (activeItem == rangeSelector) {
                    rangeSelector.onTouch(event);
                } else if (waveform != null && activeItem == waveform) {
                    waveform.onTouch(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (activeItem == rangeSelector) {
                    rangeSelector.onTouch(event);
                    if (callback != null) {
                        // Selector positions are measured from the visible area, so the size of
                        // the waveform's x offset is added before converting to milliseconds. For
                        // example, left 100 with offsetX -300 gives 400 px. This reads the
                        // waveform, so it assumes the waveform exists.
                        start = waveform.pixelToMillisec(rangeSelector.getLeftPos() + Math.abs(waveform.getOffsetX()));
                        end = waveform.pixelToMillisec(rangeSelector.getRightPos() + Math.abs(waveform.getOffsetX()));

                        callback.onClipFinished(this, start, end);
                    }
                } else if (waveform != null && activeItem == waveform) {
                    waveform.onTouch(event);
                }
                break;

            default:
                break;
        }

        // The view redraws after every event. Returning true keeps the rest of the gesture coming
        // to this view.
        invalidate();
        return true;
    }

    private void selectItemAt(float onTouchX, float onTouchY) {
        // The selector takes priority; every other down goes to the waveform, which is null until
        // the waveform is created.
        if (rangeSelector.hitTest(onTouchX, onTouchY)) {
            activeItem = rangeSelector;
        } else {
            activeItem = waveform;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Until the waveform exists, only the background is drawn.
        if (waveform == null) {
            return;
        }
        // Layers are painted in order, so the handles end up on top of the highlight, the border
        // lines and the waveform.
        waveform.drawItem(canvas);

        if (borderLines != null) {
            borderLines.drawItem(canvas);
        }
        if (selectionRect != null) {
            selectionRect.drawItem(canvas);
        }
        if (rangeSelector != null) {
            rangeSelector.drawItem(canvas);
        }
    }

    /**
     * Base class for a drawable layer. Its box fields are in pixels and are combined with the
     * margins at draw time. hitTest and onTouch return false by default, so a layer ignores
     * touches unless it overrides them.
     */
    abstract static class ClipItem {
        protected final String tag = ClipItem.class.getSimpleName();
        protected int offsetX;
        protected int offsetY;
        protected int itemWidth;
        protected int itemHeight;
        protected int marginLeft;
        protected int marginTop;
        protected int marginRight;
        protected boolean visible = true;       // Visibility.
        protected float sentinel = -10086;
        protected Paint paint;
        protected WaveClipView view;

        protected ClipItem(WaveClipView parent) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            view = parent;
        }

        protected boolean hitTest(float onTouchX, float onTouchY) {
            return false;
        }

        protected boolean onTouch(MotionEvent event) {
            return false;
        }

        abstract void drawItem(Canvas canvas);

        public int getOffsetX() {
            return offsetX;
        }

        public void setOffsetX(int offsetX) {
            this.offsetX = offsetX;
        }

        public int getOffsetY() {
            return offsetY;
        }

        public void setOffsetY(int offsetY) {
            this.offsetY = offsetY;
        }

        public int getItemWidth() {
            return itemWidth;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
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

    }

    /**
     * A layer that follows drags; lastTouchX holds the previous touch x, or -10086 between drags.
     */
    abstract static class ClipElement extends ClipItem {
        protected float lastTouchX = -10086;

        protected ClipElement(WaveClipView parent) {
            super(parent);
        }
    }

    /**
     * A single object that receives range events from the selector and touch and load events from
     * the waveform, keeping the highlight, the waveform selection and the callback in step.
     */
    private class WaveListener implements ClipRange.RangeListener, WaveformDrawer.WaveformListener {

        @Override
        public void onRangeChanged(int start, int end) {
            if (selectionRect != null) {
                // The bounds are read from the handles' own positions rather than from the start
                // and end arguments.
                selectionRect.setBounds(
                        startHandle.getPosition(),                  // offsetX
                        waveform.getMarginTop() + waveform.getOffsetY(),       // offsetY
                        endHandle.getPosition() - startHandle.getPosition(),    // itemWidth
                        waveform.getItemHeight() + endHandle.getHandleBitmap().getHeight()); //itemHeight
            }

            // Converts the view-relative pixels into waveform pixels by adding the size of the
            // waveform's x offset.
            start += Math.abs(waveform.getOffsetX());
            end += Math.abs(waveform.getOffsetX());
            waveform.setSelectionStart(start);
            waveform.setSelectionEnd(end);

            if (callback != null) {
                long startTime = waveform.pixelToMillisec(start);
                long endTime = waveform.pixelToMillisec(end);

                // onClipChanged reports while the range is changing; onClipFinished reports when a
                // touch is released.
                callback.onClipChanged(WaveClipView.this, startTime, endTime);
            }

            waveform.setSelectionStart(start);
            waveform.setSelectionEnd(end);
        }

        @Override
        public void onTouchDown(float onTouchX) {
        }

        @Override
        public void onTouchMove(float onTouchX) {
            if (rangeSelector != null) {
                // Waveform move events are passed on to the range selector's dragSelected, using
                // the touch x.
                rangeSelector.dragSelected(onTouchX);
            }
        }

        @Override
        public void onTouchUp(float onTouchX) {
            // When a waveform drag ends, the selection is rebuilt from the handle positions and
            // reported as finished.
            int start = startHandle.getPosition();
            int end = endHandle.getPosition();

            start += Math.abs(waveform.getOffsetX());
            end += Math.abs(waveform.getOffsetX());

            waveform.setSelectionStart(start);
            waveform.setSelectionEnd(end);

            if (callback != null) {
                long startTime = waveform.pixelToMillisec(start);
                long endTime = waveform.pixelToMillisec(end);

                callback.onClipFinished(WaveClipView.this, startTime, endTime);
            }
        }

        @Override
        public void onLoaded() {
            // Layout must run first, because the handle positions read below are set by setRange
            // inside layoutItems.
            layoutItems();

            int start = startHandle.getPosition();
            start += Math.abs(waveform.getOffsetX());
            int end = endHandle.getPosition();
            end += Math.abs(waveform.getOffsetX());

            waveform.setSelectionStart(start);
            waveform.setSelectionEnd(end);

            postInvalidate();

            if (callback != null) {
                long startTime = (waveform.pixelToMillisec(start));
                long endTime = waveform.pixelToMillisec(end);

                // The clip id passed here is always 0.
                callback.onClipRangeChanged(WaveClipView.this, 0, startTime, endTime);
            }
        }

        @Override
        public void onLoadFailed() {
            if (callback != null) {
                // On a load failure no layout happens, and the caller is only told through
                // onCleared.
                callback.onCleared();
            }
        }
    }

    public interface WaveClipCallback {
        void onCleared();

        void onClipChanged(WaveClipView clip, long startMillisec, long endMillisec);

        void onClipRangeChanged(WaveClipView clip, long clipId, long startMillisec, long endMillisec);

        void onClipFinished(WaveClipView clip, long startMillisec, long endMillisec);
    }
}
