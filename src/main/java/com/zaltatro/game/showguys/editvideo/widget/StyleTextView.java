/*
 * Draws text with an optional outline by pairing this view with a second TextView whose paint
 * strokes instead of fills. The outline view is never added to a parent, so this class drives it
 * by hand. setLayoutParams, onMeasure, onLayout and onDraw each forward to it after their own
 * super call, and onMeasure also copies the current text into it. Because onDraw paints the
 * outline after the fill, the stroke sits on top of the glyph edges.
 */
package com.zaltatro.game.showguys.editvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.game.showguys.ResourceIds;

public class StyleTextView extends AppCompatTextView {
    private TextView outlineView = null;

    public StyleTextView(Context context) {
        this(context, null);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Built from the same attributes so its font, size and text settings match the fill view.
        outlineView = new TextView(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.StyleTextView);
            // attribute indices: 0 shadow color, 1 shadow radius, 2 shadow dx, 3 shadow dy, 4 outline size, 5 outline color
            if (typedArray.hasValue(0)) {
                // setShadowLayer takes radius, dx, dy and color. The shadow is applied only when a
                // color attribute is present, with 0 used for any missing radius or offset.
                setShadowLayer(typedArray.getFloat(1, 0), typedArray.getFloat(2, 0), typedArray.getFloat(3, 0), typedArray.getColor(0, 0xff000000));
            }
            if (typedArray.hasValue(5)) {
                // The outline is switched on only by the color attribute; when the size attribute
                // is absent the stroke width falls back to 1.
                setOutline(typedArray.getDimension(4, 1), typedArray.getColor(5, 0xff000000));
            }
            typedArray.recycle();
        }
    }

    /**
     * Gravity is copied once here, so a later setGravity on this view is not mirrored in the
     * outline.
     */
    public void setOutline(float strokeWidth, int color) {
        TextPaint paint = outlineView.getPaint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        outlineView.setTextColor(color);
        outlineView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        outlineView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence outlineText = outlineView.getText();
        // Text is synced lazily at measure time, and postInvalidate then schedules a redraw so the
        // changed outline text appears.
        if (outlineText == null || !outlineText.equals(getText())) {
            outlineView.setText(getText());
            postInvalidate();
        }
        outlineView.measure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outlineView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        outlineView.draw(canvas);
    }
}
