/*
 * Draws a translucent selection band between two draggable handle lines over the rows of a list,
 * and turns the handle positions into a start row and an end row that it reports through
 * ChooseCallBack. The handle positions startY and endY are kept in content coordinates by adding
 * getScrollFixHeight, which the scroll listener keeps current. Drawing and hit tests subtract it
 * again. onTouchEvent picks the held handle on ACTION_DOWN and moves it on ACTION_MOVE, keeping at
 * least handleHeight between the handles, and posts repeating scroll runnables when a handle is
 * dragged past the visible edge. Each dispatchDraw paints the band, lines and bitmaps, then
 * notifies the callback.
 */
package com.zaltatro.framework.lyric;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.framework.lyric.util.BitmapUtil;
import com.zaltatro.framework.lyric.util.DisplayUtil;

public class ChooseLyricListView extends ListView {

    private static String TAG = ChooseLyricListView.class.getName();

    public ChooseLyricListView(Context context) {
        super(context);
        init();
    }

    public ChooseLyricListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChooseLyricListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private float textOffsetY;
    private Paint linePaint;
    private Paint bitmapPaint;

    private TextPaint textPaint;
    private int itemHeight;
    /**
     * System touch slop in pixels. Handle moves smaller than this are ignored and add up until
     * they exceed it, because lastY only advances when a move is applied.
     */
    private int touchSlop;
    /**
     * When false, dispatchDraw draws only the rows and onTouchEvent hands every event straight to
     * the list.
     */
    private boolean visible = true;

    public void setShow(boolean show) {
        // Only showing triggers a redraw; hiding takes effect at the next draw triggered
        // elsewhere.
        visible = show;
        if (visible)
            invalidate();
    }

    /**
     * 初始化开始位置
     *
     * @param position
     */
    public void setStartPosition(int position) {
        // Works only for a row that is currently laid out. A position outside the visible range
        // gives a null child and leaves all state unchanged.
        if (getChildCount() == 0)
            return;
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view != null) {
            selectedStart = position;
            // 开始标志位置
            int dy = 0;
            // Rows after the first skip the divider above them, so the line lands on the row's own
            // top edge.
            if (position != 0) {
                dy = getDividerHeight();
            }
            // startY is the top of the handle bitmap, so half a handle is subtracted to put the
            // centre line on the row top; adding getScrollFixHeight converts the view y into a
            // content y.
            startY = view.getTop() + dy - handleHeight / 2 + getScrollFixHeight();
            // For row 0 the handle may not rise above the padding; for example, with paddingTop 10
            // a computed startY of -25 becomes -10.
            if (position == 0 && startY < -getPaddingTop()) {
                startY = -getPaddingTop();
            }
            // Keeps scrollOffset equal to the band height, end minus start.
            scrollOffset = endY - startY;
        }
    }

    /**
     * 初始化结束位置
     *
     * @param position
     */
    public void setEndPosition(int position) {
        if (getChildCount() == 0)
            return;
        View view = getChildAt(position - getFirstVisiblePosition());
        if (view != null) {
            selectedEnd = position;
            // Places the end line just above the row's bottom edge, less the divider and a fixed 4
            // px, shifted by half a handle and into content coordinates.
            endY = view.getBottom() - getDividerHeight() - 4 - handleHeight / 2 + getScrollFixHeight();
            scrollOffset = endY - startY;
        }
    }

    private int firstVisiblePosition;
    private int visibleItemCount, totalItemCount;
    private boolean needsLayout;

    /**
     * Rebuilds both handle positions from selectedStart and selectedEnd by arithmetic alone,
     * assuming every row is itemHeight tall. It runs only while needsLayout is set and clears the
     * flag, so the work happens once per request.
     */
    private void layoutHandles() {
        if (!needsLayout) {
            return;
        }
        needsLayout = false;

        // 开始标志位置
        startY = firstItemTop + (selectedStart - firstVisiblePosition) * (itemHeight + getDividerHeight()) - handleHeight
                / 2 + getScrollFixHeight();
        // With itemHeight 100, divider 2 and rows 3 through 5 selected, the end handle sits (5 + 1
        // - 3) * 102 = 306 px below the start handle.
        endY = startY + (selectedEnd + 1 - selectedStart) * (itemHeight + getDividerHeight());
        // If the start would rise above the padding, it is pinned there and the end is recomputed
        // from zero rather than from startY.
        if (startY < -getPaddingTop()) {
            startY = -getPaddingTop();
            endY = (selectedEnd + 1 - selectedStart) * (itemHeight + getDividerHeight()) - handleHeight / 2;
        }
    }

    /**
     * Runs from every constructor before any layout, so itemHeight, firstItemTop and the scroll
     * fields are still zero here.
     */
    private void init() {
        density = DisplayUtil.dip2px(getContext(), 1);
        // 线
        linePaint = new Paint();
        linePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(2);
        // mainColor still holds its default 0 here; lines and handle tint take a real colour only
        // after setMainColor.
        linePaint.setColor(mainColor);

        bitmapPaint = new Paint();
        bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStrokeWidth(DisplayUtil.dip2px(getContext(), 4));
        bitmapPaint.setColor(mainColor);
        // SRC_ATOP paints mainColor over the handle bitmap only where the bitmap has pixels,
        // keeping its alpha shape.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
        bitmapPaint.setColorFilter(filter);

        // 文字
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtil.dip2px(getContext(), 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textOffsetY = (textPaint.descent() - textPaint.ascent()) / 2 - textPaint.descent();

        ViewConfiguration vConfig = ViewConfiguration.get(getContext());
        touchSlop = vConfig.getScaledTouchSlop();

        handleWidth = DisplayUtil.dip2px(getContext(), 30);
        handleHeight = DisplayUtil.dip2px(getContext(), 30);
        margin = DisplayUtil.dip2px(getContext(), 5);
        touchTolerance = DisplayUtil.dip2px(getContext(), 5);

        // 计算开始和结束标志可滚动阈值
        Paint txtPaint = new Paint();
        txtPaint.setTextSize(16);
        Paint.FontMetrics fm = txtPaint.getFontMetrics();
        // Snap thresholds used by checkPositions: how close the start line may come to a row's
        // bottom, or the end line to a row's top, before the selection moves to the neighbouring
        // row. Each is 10 dp plus a font-metric gap of a 16 px paint.
        startThreshold = (int) (density * 8 + fm.bottom - fm.descent + density * 2);
        endThreshold = (int) (density * 8 + fm.ascent - fm.top + density * 2);

        startBitmapX = margin;
        startY = 0;

        // Initial band height of 70 dp, used until a row position is set.
        scrollOffset = DisplayUtil.dip2px(getContext(), 70);

        endY = (startY + handleWidth / 2) + scrollOffset;

        setOnScrollListener(new ScrollListener());
        needsLayout = false;

        // The drawable must be a BitmapDrawable for this cast; its bitmap is then scaled to the
        // handle size.
        handleBitmap = ((BitmapDrawable) getResources().getDrawable(Resources2.Drawable2.choose_lyric_btn_protrait)).getBitmap();
        handleBitmap = BitmapUtil.scaleBitmap(handleBitmap, handleWidth, handleHeight);
        selectionBackground = new ColorDrawable(Color.parseColor("#1ADA0C27"));
        tempRect = new Rect();

        recordButtonSize = DisplayUtil.dip2px(getContext(), 23);
        handleMargin = DisplayUtil.dip2px(getContext(), 10);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The superclass draws the rows first, so the band, lines and handles appear above them.
        super.dispatchDraw(canvas);

        if (!visible)
            return;

        // During auto scroll the dragged handle is pinned to the viewport edge. getScrollFixHeight
        // is the content y of the view's top, and the bottom pin leaves one handle height of room.
        if (autoScrollUp) {
            startY = getScrollFixHeight();
        }
        if (autoScrollDown) {
            endY = getHeight() + getScrollFixHeight() - handleHeight;
        }

        layoutHandles();

        // 1.绘制遮盖
        drawSelection(canvas);

        // 2.绘制开始标志
        drawStartHandle(canvas);

        // 3.绘制结束标志
        drawEndHandle(canvas);

        // Both callbacks fire on every frame while the positions are non-negative, so receivers
        // see repeated, unchanged values.
        notifyRefresh();

        notifyPositions();

        // Rows are found by the tag string "tag" plus their adapter position, so only rows the
        // adapter tagged that way are touched here.
        for (int position = firstVisiblePosition; position < firstVisiblePosition + visibleItemCount; position++) {
            View v = findViewWithTag("tag" + position);
            if (v != null && callBack != null) {
                // Each tagged row must hold a TextView with this id for setTextColor to be
                // reached.
                TextView textView = (TextView) v.findViewById(Resources2.Id.record_lyric_txt);
                if (selectedStart <= position && position <= selectedEnd) {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    textView.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        }
    }

    private Bitmap handleBitmap;
    private Drawable selectionBackground;
    private int scrollOffset;// 标志下限距离
    private int startBitmapX;// 开始标志X位置
    private int startY;// 开始标志Y位置
    private int endBitmapX;// 结束标志X位置
    private int endY;// 结束标志Y位置
    private float lastX, lastY;// 上次手指的位置
    private float downX, downY;
    private float contentBottom;// 内容底部
    private int margin;
    private int touchTolerance;
    private int handleWidth, handleHeight;

    private void drawSelection(Canvas canvas) {
        int startFixY = startY - getScrollFixHeight();
        int endFixY = endY - getScrollFixHeight();
        // The band spans the full width between the two centre lines, which lie half a handle
        // below the stored tops once converted to view coordinates.
        selectionBackground.setBounds(0, startFixY + handleHeight / 2, getWidth(), endFixY + handleHeight / 2);
        selectionBackground.draw(canvas);
    }

    private void drawStartHandle(Canvas canvas) {
        int startFixY = startY - getScrollFixHeight();

        // 画线
        canvas.drawLine(0, startFixY + handleHeight / 2, getWidth(), startFixY + handleHeight / 2, linePaint);

        // 画开始标志
        canvas.drawBitmap(handleBitmap, startBitmapX, startFixY, bitmapPaint);
    }

    private void drawEndHandle(Canvas canvas) {
        int endFixY = endY - getScrollFixHeight();

        // 画线
        canvas.drawLine(0, endFixY + handleHeight / 2, getWidth(), endFixY + handleHeight / 2, linePaint);

        // 画结束标志
        canvas.drawBitmap(handleBitmap, endBitmapX, endFixY, bitmapPaint);
    }

    private int recordButtonSize;

    private Rect tempRect;

    private int handleMargin;

    private int getScrollFixHeight() {
        // Estimates the content scroll, assuming uniform rows. For example, first visible position
        // 3, itemHeight 100, divider 2 and first child top -40 give 3 * 102 + 40 = 346.
        return firstVisiblePosition * (itemHeight + getDividerHeight()) - firstItemTop;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Right-aligns the end handle with the same margin the start handle keeps on the left.
        endBitmapX = getMeasuredWidth() - handleWidth - margin;
    }

    private void recordTouchDown(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // The first move's offset is measured from the down point.
        lastX = downX;
        lastY = downY;
    }

    public void setMainColor(int color) {
        mainColor = color;
        linePaint.setColor(mainColor);
        bitmapPaint.setColor(mainColor);
        // A new filter is built because the tint colour is fixed inside it.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(mainColor, PorterDuff.Mode.SRC_ATOP);
        bitmapPaint.setColorFilter(filter);
        invalidate();
    }

    private Runnable scrollUpRunnable = new Runnable() {
        @Override
        public void run() {
            // Repeats every 30 ms while autoScrollUp stays set, scrolling 20 px over density * 8
            // ms each time. It clears the flag once the list is at its top. While seconds exceeds
            // maxSelectSeconds it keeps rescheduling without scrolling.
            if (isReachTop()) {
                autoScrollUp = false;
            } else {
                if (seconds <= maxSelectSeconds) {
                    smoothScrollBy(-20, density * 8);
                }
                if (autoScrollUp) {
                    postDelayed(this, 30);
                }
            }
        }
    };

    private Runnable scrollDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Mirror of scrollUpRunnable, scrolling down until isReachBottom holds.
            if (isReachBottom()) {
                autoScrollDown = false;
            } else {
                if (seconds <= maxSelectSeconds) {
                    smoothScrollBy(20, density * 8);
                }
                if (autoScrollDown) {
                    postDelayed(this, 30);
                }
            }
        }
    };

    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs only if the long-press timeout passes before resetTouch removes it.
            longPressed = true;
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!visible) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Only y is checked, so a touch anywhere across the width within a handle's band
                // grabs it. When the bands overlap both flags are set, and ACTION_MOVE then
                // favours the start handle.
                if (isTouchStartHandle(event.getX(), event.getY())) {
                    startTouched = true;
                    recordTouchDown(event);
                }
                if (isTouchEndHandle(event.getX(), event.getY())) {
                    endTouched = true;
                    recordTouchDown(event);
                }
                if (isTouchRecordButton(event.getX(), event.getY())) {
                    recordPressed = true;
                    recordTouchDown(event);
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels any handle drag.
                resetTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positions are mapped using lastX and lastY from before this move is applied.
                checkStartCallBack();
                checkEndCallBack();
                if (startTouched) {
                    invalidate();
                    Log.e("mSeconds", seconds + "");

                    // Over the limit, a start drag that moves up or not at all is refused with
                    // false; moving down, which shrinks the band, still passes.
                    if (seconds > maxSelectSeconds && (lastY - event.getY() >= 0)) {
                        return false;
                    } else {
                        onStartTouchMove(event);
                        // Returning true consumes the move, so the list itself does not scroll
                        // while a handle is dragged.
                        return (true);
                    }
                } else if (endTouched) {
                    invalidate();
                    Log.e("mSeconds", seconds + "");
                    // For the end handle the refused direction is down or not at all.
                    if (seconds > maxSelectSeconds && (lastY - event.getY() <= 0)) {
                        return false;
                    } else {
                        onEndTouchMove(event);
                        return (true);
                    }
                } else if (recordPressed) {
                    onRecordTouchMove(event);
                    return (true);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only releasing the start handle reports a release.
                if (startTouched) {
                    notifyStartReleased();
                }
                resetTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetTouch();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 开始标志移动，自动滚屏到最顶端或最底端
     *
     * @param event
     */
    private void onStartTouchMove(MotionEvent event) {
        // scrollY is the content y of the viewport's top edge.
        int scrollY = getScrollFixHeight();
        float yOffset = event.getY() - lastY;
        // Dragging back down by more than half the slop ends an upward auto scroll.
        if (autoScrollUp && yOffset > touchSlop / 2) {
            autoScrollUp = false;
        }

        if (Math.abs(yOffset) > touchSlop) {
            // Reaching the top edge clamps the handle there and, on an upward drag, starts auto
            // scrolling.
            if ((startY + yOffset) <= scrollY) {
                if (yOffset < 0 && !autoScrollUp) {
                    autoScrollUp = true;
                    post(scrollUpRunnable);
                }
                yOffset = scrollY - startY;
            }
            // Near the bottom, the start stops one handle height above the viewport bottom when
            // the end already sits there. Otherwise it stays one handle height above the end.
            if ((startY + yOffset + handleHeight * 2) >= (scrollY + getHeight())) {// 循环往下拉，yOffset为正
                if (endY >= scrollY + getHeight()) {// 如果末端在最末的话
                    if ((startY + yOffset) >= (scrollY + getHeight() - handleHeight))
                        yOffset = scrollY + getHeight() - handleHeight - startY;
                } else {
                    // With handleHeight 60, endY 500, startY 430 and yOffset 40, the gap would be
                    // 30, so yOffset becomes 500 - 60 - 430 = 10 and startY ends at 440.
                    if ((endY - (startY + yOffset)) <= (handleHeight)) {
                        yOffset = endY - handleHeight - startY;
                    }
                }
            }

            scrollOffset -= yOffset;
            startY += yOffset;

            // The end is pushed down if needed, so the handles stay at least one handle height
            // apart.
            if (endY - startY < handleHeight) {
                endY = startY + handleHeight;
            }

            lastX = event.getX();
            lastY = event.getY();
        }
    }

    private void onEndTouchMove(MotionEvent event) {
        float yOffset = event.getY() - lastY;
        int scrollY = getScrollFixHeight();
        // Dragging back up by more than half the slop ends a downward auto scroll.
        if (autoScrollDown && yOffset < -touchSlop / 2) {
            autoScrollDown = false;
            Log.e("onEndTouchMove: ", "min");
        }

        if (Math.abs(yOffset) > touchSlop) {
            // Reaching the viewport bottom clamps the end one handle height above it and, on a
            // downward drag, starts auto scrolling.
            if ((endY + yOffset + handleHeight) >= (scrollY + getHeight())) {
                if (yOffset > 0 && !autoScrollDown) {
                    autoScrollDown = true;
                    post(scrollDownRunnable);
                }
                yOffset = scrollY + getHeight() - handleHeight - endY;
            }

            // When all content fits in the view, endY is set so that adding yOffset lands it one
            // handle height above contentBottom. For example, contentBottom 800, handleHeight 60
            // and yOffset 10 give endY 730, which becomes 740 below.
            if (contentBottom <= getHeight()) {
                if ((endY + yOffset) >= (contentBottom - handleHeight)) {
                    endY = (int) (contentBottom - yOffset - handleHeight);
                }
            }

            // Near the top, the end stops at the viewport top if the start is already above it;
            // otherwise it stays one handle height below the start.
            if ((endY + yOffset - handleHeight) <= scrollY) {
                if (startY <= -(handleHeight) + scrollY) {
                    if ((endY + yOffset) <= scrollY)
                        yOffset = scrollY - endY;
                } else {
                    if (((endY + yOffset) - startY) <= (handleHeight)) {
                        yOffset = startY + handleHeight - endY;
                    }
                }
            }

            endY += yOffset;
            scrollOffset += yOffset;

            // If the handles are still closer than one handle height, the start is pulled up
            // instead.
            if (endY - startY < handleHeight) {
                startY = endY - handleHeight;
            }

            lastY = event.getY();
            lastX = event.getX();
            checkEndCallBack();
        }
    }

    private void onRecordTouchMove(MotionEvent event) {
        // Sliding off the record button cancels the press.
        if (!isTouchRecordButton(event.getX(), event.getY())) {
            recordPressed = false;
        }
    }

    /**
     * 是否已经滚到最顶端
     *
     * @return
     */
    private boolean isReachTop() {
        // True only when the first row is visible and its top rests on the top padding.
        return (firstVisiblePosition == 0 && firstItemTop == getPaddingTop());
    }

    /**
     * 是否已经滚到最底部
     *
     * @return
     */
    private boolean isReachBottom() {
        // Requires the last adapter item to be visible and the last child's bottom to sit exactly
        // on the bottom padding.
        return (firstVisiblePosition + visibleItemCount) == totalItemCount && getChildCount() > 0
                && getChildAt(getChildCount() - 1).getBottom() == (getHeight() - getPaddingBottom());
    }

    private int selectedStart, selectedEnd;
    private int startThreshold, endThreshold;// 可滚动阈值

    /**
     * 移动时开始和结束位置是否更新
     *
     * @return
     */
    private boolean checkPositions() {
        // Maps each centre line to a row with pointToPosition at the last touch x. For example, a
        // row bottom at 400, a start line at 390 and a threshold of 25 give c = 10, so the
        // following row becomes selectedStart.
        boolean isUpdate = false;
        // 1.检查开始标志下部分可以距离下一Item的位置
        int startFixY = startY - getScrollFixHeight();
        int potins = startFixY + handleHeight / 2;
        int temp = pointToPosition((int) lastX, potins);
        if (temp != ListView.INVALID_POSITION) {
            int i = temp - getFirstVisiblePosition();
            View v = getChildAt(i);
            if (v != null) {
                int c = v.getBottom() - potins;
                if ((c <= startThreshold) && (c >= 0)) {
                    temp = temp + 1;
                }
            }
        }
        // The change test runs before the INVALID_POSITION fallback, so a line over no row counts
        // as a change whenever the stored value differs from INVALID_POSITION.
        isUpdate |= selectedStart != temp;
        // A line over no row keeps the previous position.
        temp = temp == ListView.INVALID_POSITION ? selectedStart : temp;
        selectedStart = temp;

        // 2.检查结束部分可以距离上一Item的位置
        int endFixY = endY - getScrollFixHeight();
        potins = endFixY + handleHeight / 2;
        temp = pointToPosition((int) lastX, potins);
        if (temp != ListView.INVALID_POSITION) {
            int i = temp - getFirstVisiblePosition();
            View v = getChildAt(i);
            if (v != null) {
                int c = potins - v.getTop();
                if ((c <= endThreshold) && (c >= 0)) {
                    // The end likewise snaps to the previous row when its line lies within
                    // endThreshold below a row's top.
                    temp = temp - 1;
                }
            }
        }

        isUpdate |= selectedEnd == temp ? false : true;// 是否更新
        temp = temp == ListView.INVALID_POSITION ? selectedEnd : temp;
        selectedEnd = temp;

        return isUpdate;// 是否更新
    }

    /**
     * 绘制时回调开始和结束位置
     */
    private void notifyPositions() {
        // Nothing is reported while either position is negative.
        if (callBack != null && selectedStart >= 0 && selectedEnd >= 0) {
            callBack.onStartPositionChanged(selectedStart);
            callBack.onEndPositionChanged(selectedEnd);
        }
    }

    /**
     * 绘制时回调
     */
    private void notifyRefresh() {
        if (callBack != null && selectedStart >= 0 && selectedEnd >= 0) {
            callBack.onRefresh();
        }
    }

    /**
     * 抬起时调滚动结束事件,开始标志滚动
     */
    private void notifyStartReleased() {
        if (callBack != null && selectedStart >= 0) {
            callBack.onStartPositionReleased(selectedStart);
        }
    }

    /**
     * 滚动时检查开始视角是否需要更新
     */
    private void checkStartCallBack() {
        // Reports the start only when checkPositions saw a change in either position. The same
        // call also updates selectedEnd.
        boolean isUpdate = checkPositions();
        if (callBack != null && selectedStart >= 0 && isUpdate) {
            callBack.onStartPositionChanged(selectedStart);
            Log.e("checkStartCallBack: ", " update");
        }
    }

    /**
     * 滚动时检查结束视角是否需要更新
     */
    private void checkEndCallBack() {
        // Reports on every call and gates on selectedStart, not on a change.
        if (callBack != null && selectedStart >= 0) {
            callBack.onEndPositionChanged(selectedEnd);
        }
    }

    private void resetTouch() {
        // Clearing the auto-scroll flags makes any running scroll runnable stop at its next run.
        removeCallbacks(longPressRunnable);
        startTouched = false;
        endTouched = false;
        recordPressed = false;
        downX = 0;
        downY = 0;
        lastX = 0;
        lastY = 0;
        longPressed = false;
        autoScrollDown = false;
        autoScrollUp = false;
    }

    public boolean isTouchStartHandle(float x, float y) {
        int startFixY = startY - getScrollFixHeight();
        return ((startFixY - touchTolerance) < y && y <= (startFixY + handleHeight + touchTolerance));
    }

    public boolean isTouchEndHandle(float x, float y) {
        int endFixY = endY - getScrollFixHeight();
        return ((endFixY - touchTolerance) < y && y <= (endFixY + handleHeight + touchTolerance));
    }

    public boolean isTouchRecordButton(float x, float y) {
        // The record button is a recordButtonSize square, handleMargin in from the right edge and
        // vertically centred on the start line. The touch tolerance widens it on every side, and
        // it is hittable only while clickable is true.
        int potinsY = startY + handleHeight / 2 - recordButtonSize / 2 - getScrollFixHeight();

        int potinsX = getWidth() - handleMargin - recordButtonSize;

        return clickable && (((((potinsX - touchTolerance) < x) && (x <= (potinsX + recordButtonSize + touchTolerance))) && ((potinsY - touchTolerance) < y) && y <= (potinsY
                + recordButtonSize + touchTolerance)));
    }

    public int getStartPosition() {
        return selectedStart;
    }

    public int getEndPosition() {
        return selectedEnd;
    }

    private boolean startTouched, endTouched, recordPressed, longPressed;
    private boolean autoScrollUp, autoScrollDown;

    /**
     * View y of the first child, negative once it is partly scrolled off the top.
     */
    private int firstItemTop;

    private ChooseCallBack callBack;

    public void setChooseCallBack(ChooseCallBack mChooseCallBack) {
        this.callBack = mChooseCallBack;
    }

    public void setPlaying(boolean mIsPlaying) {
        playing = mIsPlaying;
    }

    public void setSeconds(int mSeconds) {
        // Compared with maxSelectSeconds by the touch and auto-scroll code to stop the selection
        // from growing.
        seconds = mSeconds;
    }

    class ScrollListener implements OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // 内容底部 = Item总数*(Item高度+分隔线高度)+标志一半的高度+顶部内边距

            if (getChildCount() > 0) {
                // Every row is assumed to share the first child's height, and all position
                // arithmetic relies on this.
                itemHeight = getChildAt(0).getHeight();
                firstItemTop = getChildAt(0).getTop();
            }

            // This uses the totalItemCount passed to this callback.
            contentBottom = totalItemCount * (itemHeight + getDividerHeight()) + handleHeight / 2
                    + getPaddingTop();

            // For example, 20 items of height 100 with divider 2, handle height 60 and top padding
            // 10 give a contentBottom of 2040 + 30 + 10 = 2080. These three fields then feed
            // getScrollFixHeight and the reach checks.
            ChooseLyricListView.this.firstVisiblePosition = firstVisibleItem;
            ChooseLyricListView.this.visibleItemCount = visibleItemCount;
            ChooseLyricListView.this.totalItemCount = totalItemCount;
        }
    }

    public int seconds;

    private boolean playing;

    /**
     * Enables the record-button hit area; false by default.
     */
    public boolean clickable = false;
    /**
     * Pixel size of one dp from DisplayUtil, used for the thresholds and the auto-scroll duration.
     */
    private int density;
    private int mainColor;

    public long getMaxSelectSeconds() {
        return maxSelectSeconds;
    }

    public void setMaxSelectSeconds(long maxSelectSeconds) {
        this.maxSelectSeconds = maxSelectSeconds;
    }

    /**
     * Compared directly with seconds; the default is 30 * 1000.
     */
    private long maxSelectSeconds = 30 * 1000;
}
