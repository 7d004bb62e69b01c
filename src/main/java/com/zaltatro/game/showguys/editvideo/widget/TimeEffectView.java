/*
 * A selectable tile for a time effect: a 63dp square icon playing a frame animation, centered
 * above a 13dip white label. initViews builds both children in code and loads a default animation.
 * setFrameDrawableRes swaps in another animation and starts it. setSelected and setEnabled push
 * their state to both children, so the circular selector background and the label follow it.
 * setEnabled also dims the tile. The text field mirrors what the label shows.
 */
package com.zaltatro.game.showguys.editvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.DensityUtil;
import com.zaltatro.showguys.framework.util.Logger;

/**
 * time effect time view
 */
public class TimeEffectView extends RelativeLayout {
    private String text = "";
    private ImageView iconView;
    private TextView labelView;

    private int labelColor;
    private AnimationDrawable frameAnimation;


    public TimeEffectView(Context context) {
        this(context, null);
    }

    public TimeEffectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        iconView = new ImageView(context);
        // A fixed id is needed so the label can be positioned BELOW the icon in the
        // RelativeLayout.
        iconView.setId(R.id.time_effect_img);

        int ivSize = DensityUtil.dpToPx(context, 63);
        RelativeLayout.LayoutParams ivlp = new RelativeLayout.LayoutParams(ivSize, ivSize);
        ivlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iconView.setImageResource(R.drawable.sg_time_effect_frame_default);
        // Assumes the default frame drawable is an AnimationDrawable. The reference is kept so the
        // animation can be stopped or replaced later.
        frameAnimation = (AnimationDrawable) iconView.getDrawable();
        iconView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sg_selector_circle_time_effect));
        // These padding values are raw pixels, not dp-scaled, and inset the frames inside the
        // circular background.
        iconView.setPadding(6, 6, 6, 6);

        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView, ivlp);

        // A freshly built view is not selected, so at construction this branch stops the
        // animation.
        if (iconView.isSelected()) {
            frameAnimation.start();
        } else {
            frameAnimation.stop();
        }

        labelView = new TextView(context);

        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvlp.addRule(RelativeLayout.BELOW, iconView.getId());
        tvlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tvlp.setMargins(0, DensityUtil.dpToPx(context, 3), 0, 0);

        labelView.setText(text);
        labelColor = context.getResources().getColor(R.color.color_ffffff);
        labelView.setTextColor(labelColor);

        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        addView(labelView, tvlp);
    }

    public String getText() {
        return text;
    }

    public void setText(String mText) {
        text = mText;
        labelView.setText(mText);
    }

    /**
     * Stops and drops the previous animation before reading the new drawable, so only one
     * animation per tile is running. When the new drawable is an animation, the icon is made
     * focusable, takes focus and starts playing.
     */
    public void setFrameDrawableRes(int mFrameDrawableRes) {
        iconView.setImageResource(mFrameDrawableRes);
        Logger.log("setFrameDrawableRes code=" + hashCode());
        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        frameAnimation = (AnimationDrawable) iconView.getDrawable();
        if (frameAnimation != null) {
            iconView.setFocusable(true);
            iconView.setFocusableInTouchMode(true);
            iconView.requestFocus();
            frameAnimation.start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Logs the child sizes after each layout pass; no layout is changed here.
        Logger.debug("widget size", " " + iconView.getHeight() + "  " + iconView.getWidth());
        Logger.debug("widget size", " " + labelView.getHeight() + "  " + labelView.getWidth());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            // When disabled, the label turns half-opacity white (alpha 0x80) and the icon drops to
            // 40% opacity. Enabling restores opaque white and full alpha.
            labelView.setTextColor(Color.parseColor("#80ffffff"));
            iconView.setAlpha(0.4f);
        } else {
            labelView.setTextColor(Color.parseColor("#ffffff"));
            iconView.setAlpha(1f);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The children are selected too, so state-list drawables such as the circle selector
        // background switch along with the tile.
        labelView.setSelected(selected);
        iconView.setSelected(selected);
    }
}
