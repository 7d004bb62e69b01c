/*
 * Three-option speed picker: clicking a button sets NORMAL, FAST or VERY_FAST, slides an indicator
 * view sideways and tells each registered listener the new speed. The indicator's position is its
 * left margin, with offsets of 0, one slider width and two slider widths for the three speeds. The
 * slide is a runnable reposted every 5 ms that moves the margin a tenth of the distance each time
 * until it reaches the target, and a new choice removes any slide still queued.
 */
package com.zaltatro.game.showguys.record.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.game.showguys.record.recorder.Speed;

import java.util.ArrayList;

public class SpeedSelectView extends RelativeLayout implements View.OnClickListener{

    private View normalButton;
    private View fastButton;
    private View veryFastButton;
    private View slider;
    /**
     * Starts at NORMAL; setSpeed with the current value does nothing and calls no listener.
     */
    private Speed speed = Speed.NORMAL;

    public SpeedSelectView(Context context) {
        this(context, null);
    }

    public SpeedSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.sg_view_speed_select, this);

        normalButton = findViewById(R.id.sg_btn_normal);
        fastButton = findViewById(R.id.sg_btn_fast);
        veryFastButton = findViewById(R.id.sg_btn_very_fast);
        slider = findViewById(R.id.sg_iv_slide);

        normalButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        veryFastButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == normalButton) {
            setSpeed(Speed.NORMAL);
        } else if (view == fastButton) {
            setSpeed(Speed.FAST);
        } else if (view == veryFastButton) {
            setSpeed(Speed.VERY_FAST);
        }
    }

    public Speed getSpeed() {
        return speed;
    }

    private int speedToOffset(Speed speed) {
        int from = 0;
        switch (speed) {
            case NORMAL:
                from = 0;
                break;
            case FAST:
                // Offsets use the slider's measured width, so before layout every offset is 0.
                from = slider.getWidth();
                break;
            case VERY_FAST:
                from = slider.getWidth() * 2;
                break;
        }
        return from;
    }

    public void setSpeed(Speed speed) {
        if (this.speed != speed) {
            // from comes from the previous speed's offset, not the slider's current margin; it
            // only sets the direction and step, while the runnable moves the actual margin.
            final int from = speedToOffset(this.speed);
            final int target = speedToOffset(speed);
            // A tenth of the distance, truncated: from 0 to a target of 180 gives 18 pixels a
            // step, ten 5 ms steps in all.
            final int step = Math.abs((target - from) / 10);
            this.speed = speed;

            // slide the indicator towards the target in small steps; a slide still running
            // for an earlier choice stops, so the two don't pull against each other
            removeCallbacks(slide);
            post(slide = new Runnable() {
                @Override
                public void run() {
                    if (from < target) {
                        RelativeLayout.LayoutParams params
                                = (RelativeLayout.LayoutParams) slider.getLayoutParams();
                        params.leftMargin += step;
                        // Clamped so an overshoot from truncated steps ends exactly on target,
                        // which also stops the reposting.
                        if (params.leftMargin > target) {
                            params.leftMargin = target;
                        }
                        requestLayout();

                        if (params.leftMargin < target) {
                            postDelayed(this, 5);
                        }
                    } else {
                        RelativeLayout.LayoutParams params
                                = (RelativeLayout.LayoutParams) slider.getLayoutParams();
                        params.leftMargin -= step;
                        if (params.leftMargin < target) {
                            params.leftMargin = target;
                        }
                        requestLayout();

                        if (params.leftMargin > target) {
                            postDelayed(this, 5);
                        }
                    }
                }
            });

            // Listeners hear the new speed at once, before the slide finishes.
            if (listeners != null) {
                for (OnSpeedChangeListener listener : listeners) {
                    if (listener != null) {
                        listener.onSpeedChanged(this.speed);
                    }
                }
            }
        }
    }

    /**
     * Holds the latest slide so the next setSpeed can remove it from the queue.
     */
    private Runnable slide;
    private ArrayList<OnSpeedChangeListener> listeners;
    public void addOnSpeedChangeListener(OnSpeedChangeListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

    public interface OnSpeedChangeListener {
        void onSpeedChanged(Speed speed);
    }

}
