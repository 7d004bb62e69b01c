/*
 * Draws a window of at most maxRows lyric rows, one per line, with each row's words joined and
 * centred across the width. onDraw keeps only the rows beginning inside the play range and places
 * the window around currentRow. It paints that row in the front colour and the other rows in
 * white, with an optional background bar behind the current row. Setters store a value and request
 * a redraw, and setCurrentRow is the call LyricManager uses during playback.
 */
package com.zaltatro.framework.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric2.render.utils.PaintMetrics;

/**
 * Shows up to maxRows lyric rows of the play range, centred, with the current row (set through
 * LyricManager) in the front colour on an optional highlight background.
 */
public class NewLyricView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint = new Paint();
    private LyricData lyricData;
    private int maxRows = 3;
    private int rowMargin;
    private int frontColor = Color.WHITE;
    /**
     * This matches the default front colour, so until setFrontColor is called the current row
     * stands out only by its background.
     */
    private static final int BACK_COLOR = Color.WHITE;
    private boolean highlightBg;
    private boolean touchFadeMode;
    private long rangeStart = 0;
    /**
     * With these defaults every row is shown.
     */
    private long rangeEnd = Long.MAX_VALUE;
    private int currentRow = -1;

    public NewLyricView(Context context) {
        this(context, null);
    }

    public NewLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
        invalidate();
    }

    public void setTextSize(float px) {
        textPaint.setTextSize(px);
        invalidate();
    }

    public void setSlideLyricRowMargin(int margin) {
        this.rowMargin = margin;
        invalidate();
    }

    /** Colour of the current row. */
    public void setFrontColor(int color) {
        this.frontColor = color;
        invalidate();
    }

    public void setPlayLyricHighlightBgColor(int color) {
        bgPaint.setColor(color);
        invalidate();
    }

    /** Whether the current row gets the highlight background. */
    public void setPlayLyricBgHighlight(boolean highlight) {
        this.highlightBg = highlight;
        invalidate();
    }

    /** Whether the rows fade while the view is touched. */
    public void setIsTouchFadeMode(boolean fade) {
        this.touchFadeMode = fade;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
        // Clears the highlight so that an index from the previous lyric is not applied to the new
        // rows.
        currentRow = -1;
        invalidate();
    }

    /** Only rows beginning inside [start, end] are shown. */
    public void setPlayRange(long start, long end) {
        rangeStart = start;
        rangeEnd = end;
        invalidate();
    }

    public void setTimeRange(long start, long end) {
        setPlayRange(start, end);
    }

    /** Row to highlight; -1 for none. Called by LyricManager. */
    public void setCurrentRow(int row) {
        if (row != currentRow) {
            currentRow = row;
            // postInvalidate, unlike invalidate, may be called off the UI thread; the redraw is
            // skipped when the row is unchanged.
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchFadeMode) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Dims the view to 30% while it is pressed or moving and restores it on release or cancel;
        // returning true keeps the rest of the gesture coming here.
        setAlpha(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ? 0.3f : 1f);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lyricData == null) {
            return;
        }
        long[] begins = lyricData.getRowBeginTime();
        int first = -1;
        int last = -1;
        // Takes the first and last rows in range; with ascending begins, every row between them is
        // in range too.
        for (int i = 0; i < begins.length; i++) {
            if (begins[i] >= rangeStart && begins[i] <= rangeEnd) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        if (first < 0) {
            return;
        }
        // The current row stays in the window; the window starts at it once the rows pass it.
        int top = Math.max(first, Math.min(currentRow - maxRows / 2, last - maxRows + 1));
        float rowHeight = PaintMetrics.getTextHeight(textPaint) + rowMargin;
        float y = getPaddingTop();
        for (int i = top; i <= last && i < top + maxRows; i++) {
            StringBuilder row = new StringBuilder();
            for (String word : lyricData.getWords()[i]) {
                row.append(word);
            }
            if (i == currentRow && highlightBg) {
                canvas.drawRect(0, y, getWidth(), y + rowHeight, bgPaint);
            }
            textPaint.setColor(i == currentRow ? frontColor : BACK_COLOR);
            // The CENTER alignment centres the text on the width. The baseline sits one descent
            // plus half the margin above the row's bottom, which splits the margin above and below
            // the text.
            canvas.drawText(row.toString(), getWidth() / 2f, y + rowHeight - PaintMetrics.getDescent(textPaint) - rowMargin / 2f, textPaint);
            y += rowHeight;
        }
    }
}
