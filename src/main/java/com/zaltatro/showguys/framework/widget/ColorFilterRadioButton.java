/*
 * Radio button that tints its compound drawables and text with one of two colour sets. Which set
 * applies depends on the button's current drawable state. Colours come from XML attributes and are
 * re-applied on every state change.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.zaltatro.showguys.framework.R;

public class ColorFilterRadioButton extends RadioButton {
    private ColorFilter pressedFilter; // 按下的效果
    private ColorFilter defaultFilter; // 正常的效果
    private int filterTextColor; // 按下的效果
    private int defaultTextColor; // 正常的效果

    public ColorFilterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ColorFilterRadioButton);
        // Unset colours default to 0, which gives a filter that paints the drawables black with
        // their alpha kept.
        int defaultDrawableColor = a.getInt(
                R.styleable.ColorFilterRadioButton_drawableDefaultColor, 0);
        int pressedDrawableColor = a.getInt(
                R.styleable.ColorFilterRadioButton_drawableFilterColor, 0);
        defaultFilter = buildColorFilter(defaultDrawableColor);
        pressedFilter = buildColorFilter(pressedDrawableColor);

        defaultTextColor = a.getInt(
                R.styleable.ColorFilterRadioButton_textDefaultColor, 0);
        filterTextColor = a.getInt(
                R.styleable.ColorFilterRadioButton_textFilterColor, 0);

        // Applies the starting colours before any state change happens.
        updateColors();

        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on press, focus, selection and check changes, so colours follow the state without
        // other calls.
        updateColors();
    }

    private void updateColors() {
        Drawable[] f = this.getCompoundDrawables();
        if (f != null) {
            for (Drawable m : f) {
                if (m != null) {
                    // Being pressed, selected, focused or checked, any one of these, chooses the
                    // pressed filter. Only the plain state uses the default filter.
                    m.setColorFilter(!isPressed() && !isSelected()
                            && !isFocused() && !isChecked() ? defaultFilter
                            : pressedFilter);
                }
            }
            // 文字颜色
            setTextColor(!isPressed() && !isSelected() && !isFocused()
                    && !isChecked() ? defaultTextColor : filterTextColor);
        }
    }

    /**
     * Builds a matrix whose RGB rows ignore the input and add constant offsets, keeping only
     * alpha. Every visible pixel becomes this solid colour at its own transparency.
     */
    public ColorFilter buildColorFilter(int c) {
        // Shifts the red byte down by division, for example 0x800000 / 0xffff gives 128.
        int rr = (c & 0xff0000) / 0xffff;
        int gg = (c & 0xff00) / 0xff;
        int bb = c & 0xff;
        final float[] mat = new float[] { 0, 0, 0, 0, rr, 0, 0, 0, 0, gg, 0, 0,
                0, 0, bb, 0, 0, 0, 1, 0 };
        return new ColorMatrixColorFilter(mat);
    }
}
