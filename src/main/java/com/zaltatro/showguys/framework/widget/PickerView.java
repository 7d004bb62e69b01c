/*
 * Draws a vertical wheel of strings whose middle entry is the selection, treating the list as a
 * ring. Dragging moves scrollOffset, and each time it passes half a step the items list is rotated
 * one place, so the item under the fixed selectedIndex changes. On release a TimerTask ticks every
 * 10 ms into the Handler, which pulls the offset back to zero in 2 px steps and then reports the
 * centred item through OnSelectListener. Nothing is drawn until onMeasure has set the row geometry
 * and font sizes.
 */
package com.zaltatro.showguys.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.showguys.framework.R;
import com.zaltatro.showguys.framework.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 滚动选值控件
 */
@SuppressLint("HandlerLeak")
public class PickerView extends View
{
	
    /**
     * These defaults are overwritten in onMeasure; the text sizes are set there unless already given.
     */
    private float itemHeight = 80;                                           // 每项高度
    private float itemSpacing = 40;                                          // 每项间距
    private float maxAlpha = 255;                                            // 最大透明度
    private float minAlpha = 120;                                            // 最小透明度
    private int   selectedColor = 0x333333;                                  // 选中项的字体颜色
    private int   otherColor = 0x666666;                                     // 其他字体颜色
    private int   maxTextSize;                                               // 最大字体
    private int   minTextSize;                                               // 最小字体
    private int   viewWidth;
    private int   viewHeight;
    private Paint selectedPaint;
    private Paint   otherPaint;
    private int     selectedIndex;                                           // 当前选中的项
    /**
     * Pixels dragged from the resting position; onActionMove keeps it within about half a step
     * either side.
     */
    private float scrollOffset = 0.0f;                                       // 手指滑动的总偏移
    private float lastTouchY;                                                // 用来计算滑动偏移
    private Timer timer;                                                     // 记时器,滚动松手时自动复位用
    private List<String>      items;
    private OnSelectListener  onSelectListener;
    private ScrollTask        scrollTask;
    /**
     * onDraw draws nothing until this is set, since the geometry fields would still hold their
     * defaults.
     */
    private boolean sizeMeasured = false;
    
    private boolean canScroll = true; 
    
    /**
     * Runs on the thread that built the view, so ticks from the timer thread change the offset and
     * redraw there. An offset of -57 settles in about 29 ticks, roughly 290 ms, then snaps to 0,
     * stops the task and notifies the listener.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (Math.abs(scrollOffset) < (float) 2.0)
            {
                scrollOffset = 0;
                
                if (scrollTask != null)
                {
                    scrollTask.cancel();
                    scrollTask = null;
                    notifySelect();
                }
            }
            else
            {
                // Offset divided by its absolute value is its sign, so this takes 2 from a
                // positive offset and adds 2 to a negative one.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * (float) 2.0;
            }
            
            invalidate();
        }
    };
    
    public PickerView(Context context)
    {
        super(context);
        initPaints();
    }
    
    public PickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }
    
    public void setOnSelectListener(OnSelectListener listener)
    {
        this.onSelectListener = listener;
    }
    
    private void notifySelect()
    {
        if (onSelectListener != null)
        {
            onSelectListener.onSelect(items.get(selectedIndex));
        }
    }
    
    /**
     * Stores the caller's list itself, so scrolling and setSelected later reorder that list in
     * place; the start index is a quarter of the size, e.g. 3 for 12 items.
     */
    public void setData(List<String> datas)
    {
        this.items = datas;
        this.selectedIndex = datas.size() / 4;
        invalidate();
    }
    
    public void setSelected(int selected)
    {
        selectedIndex = selected;
        // Rotates the list until the chosen item sits at index size / 2, with about as many items
        // above it as below: with 10 items and index 8, distance is -3 and three head-to-tail
        // moves bring that item to index 5.
        int distance = items.size() / 2 - selectedIndex;
        if (distance < 0)
        {
            for (int i = 0; i < -distance; i++)
            {
                moveHeadToTail();
                selectedIndex--;
            }
        }
        else if (distance > 0)
        {
            for (int i = 0; i < distance; i++)
            {
                moveTailToHead();
                selectedIndex++;
            }
        }
        invalidate();
    }
    
    /**
     * Selects the first equal item; a string not in the list changes nothing.
     */
    public void setSelected(String mSelectItem)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if ((items.get(i)).equals(mSelectItem))
            {
                setSelected(i);
                break;
            }
        }
    }
    
    private void moveHeadToTail()
    {
        String head = items.get(0);
        items.remove(0);
        items.add(head);
    }
    
    private void moveTailToHead()
    {
        String tail = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, tail);
    }
    
    public void setMaxTextsize(int max)
    {
        maxTextSize = max;
    }
    
    public void setMinTextsize(int min)
    {
        minTextSize = min;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = this.getMeasuredHeight();                               // 获取控件高度
        viewWidth = this.getMeasuredWidth();                                 // 获取控件宽度
        
        // One seventh of the height per row; items are drawn itemSpacing * 2.8 apart, about 1.27
        // rows, e.g. about 127 px on a 700 px view.
        itemHeight = viewHeight / 7.0f;                                      // 设置项高度 = 控件的高度 / 7.0f
        // Keeps any value passed to setMaxTextsize or setMinTextsize.
        if (maxTextSize == 0) maxTextSize = DensityUtil.dipToPx(getContext(), 18.0f);  // 设置最大字体
        if (minTextSize == 0) minTextSize = DensityUtil.dipToPx(getContext(), 14.0f);  // 设置最小字体
        itemSpacing = itemHeight / 2.2f;                                     // 设置项间距
        
        sizeMeasured = true;
        
        invalidate();
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // A settle task left over from detaching is replaced by a fresh one on the new timer, so
        // the wheel still snaps back after reattaching.
        if (timer == null)
        {
            timer = new Timer();
            if (scrollTask != null)
            {
                scrollTask = new ScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (scrollTask != null)
        {
            scrollTask.cancel();
        }
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
    
    private void initPaints()
    {
        timer = new Timer();                                                 // 记时器
        items = new ArrayList<String>();                                     // 显示选项数组List
        
        // 字体画笔
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);                    // 平滑
        selectedPaint.setStyle(Paint.Style.FILL);                            // 铺满
        selectedPaint.setTextAlign(Paint.Align.CENTER);                      // 中间对齐
        selectedPaint.setColor(getResources().getColor(R.color.color_333333));
        
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);                       // 平滑
        otherPaint.setColor(getResources().getColor(R.color.color_888888));
        otherPaint.setStyle(Paint.Style.FILL);                               // 铺满
        otherPaint.setTextAlign(Paint.Align.CENTER);                         // 中间对齐
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        if (sizeMeasured)
        {
            drawItems(canvas);
        }
    }
    
    private void drawItems(Canvas canvas)
    {
        // At rest the scale is 1, giving maxTextSize and alpha 255; both shrink as the selected
        // item is dragged off centre.
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        selectedPaint.setTextSize(size);
        selectedPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = selectedPaint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom centres the glyph box on y rather
        // than placing the baseline there.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, selectedPaint);
        
        for (int i = 1; (selectedIndex - i) >= 0; i++)
        {
            drawItem(canvas, i, -1);
        }
        
        for (int i = 1; (selectedIndex + i) < items.size(); i++)
        {
            drawItem(canvas, i, 1);
        }
    }
    
    private void drawItem(Canvas canvas, int position, int type)
    {
        // Whole steps outward plus the drag, signed so the offset shifts items above and below the
        // same way; y then puts items above (type -1) at centre - d and those below at centre + d.
        float d = itemSpacing * 2.8f * position + type * scrollOffset;
        float scale = computeScale(viewHeight / 4.0f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int)minAlpha);
        
        float y = (float) (viewHeight / 2.0 + type * d);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + type * position), (float)(viewWidth / 2.0), baseline, otherPaint);
    }
    
    /*
     * 根据当前的位置 计算应该的缩放比例
     */
    private float computeScale(float y, float d)
    {
        // 1 at the centre, falling to 0 at distance y, a quarter of the view height, and held at 0
        // beyond: with y 175 and d 127.3 the scale is 1 - 0.53 = 0.47, so the text is nearly
        // halfway between the minimum and maximum sizes.
        float scale = (float) (1 - Math.pow(d / y, 2));
        if (scale < 0) scale = 0;
        return scale;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onActionUp(event);
                break;
        }
        // Consumes every event so the following MOVE and UP events reach this view.
        return true;
    }
    
    private void onActionDown(MotionEvent event)
    {
        // A new touch stops any settling, so the finger continues from the current offset.
        if (scrollTask != null)
        {
            scrollTask.cancel();
            scrollTask = null;
        }
        
        lastTouchY = event.getY();
    }
    
    private void onActionMove(MotionEvent event)
    {
        scrollOffset += (event.getY() - lastTouchY);
        
        // Past half a step one item rotates in from the other end and a full step is taken off the
        // offset: with a step of 127.3, an offset of 70 exceeds 63.6, the last item moves to the
        // head and the offset becomes -57.3.
        if (scrollOffset > itemSpacing * 2.8f / 2.0f)
        {
            moveTailToHead();
            scrollOffset = scrollOffset - itemSpacing * 2.8f;
        }
        else if (scrollOffset < -2.8f * itemSpacing / 2.0f)
        {
            moveHeadToTail();
            scrollOffset = scrollOffset + itemSpacing * 2.8f;
        }
        
        lastTouchY = event.getY();
        invalidate();
    }
    
    private void onActionUp(MotionEvent event)
    {
        // An offset already at rest starts no task, so the listener is not called for this
        // release.
        if (Math.abs(scrollOffset) < 0.0001)
        {
            scrollOffset = 0;
        }
        else
        {
            if (scrollTask != null)
            {
                scrollTask.cancel();
                scrollTask = null;
            }
            // Replaces any running task so only one drives the offset; ticks start at once and
            // repeat every 10 ms.
            scrollTask = new ScrollTask(handler);
            timer.schedule(scrollTask, 0, 10);
        }
    }
    
    // 滚动到当前选定的项以后 触发事件的类
    public interface OnSelectListener
    {
        void onSelect(String item);
    }
    
    
    /*
     * 定时向 handler 发送复位消息
     */
    class ScrollTask extends TimerTask
    {
        Handler handler;
        
        public ScrollTask(Handler handler)
        {
            this.handler = handler;
        }
        
        @Override
        public void run()
        {
            // Only posts a message; all state changes happen in the Handler on the view's thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
    
    public boolean dispatchTouchEvent(MotionEvent event) {
    	if (canScroll) {
    		return super.dispatchTouchEvent(event);
    	}
		// With canScroll false, touches are reported as unhandled and never reach onTouchEvent, so
		// the wheel cannot be dragged.
		return false;
    }

}
