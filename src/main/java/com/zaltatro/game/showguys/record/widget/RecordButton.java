/*
 * Press-and-hold record button inflated from a layout holding a circular progress view and a
 * center icon. Touch down enlarges the button and pulses the icon, and if the finger is still down
 * 500 ms later the listeners get onRecordStart; lifting or cancelling stops the pulse, restores
 * icon and scale and sends onRecordStop. While locked is set, touch down does nothing and lifting
 * goes through cancelRecording. startRecording begins recording without a touch, and
 * updateProgress feeds the ring's max and value.
 */
package com.zaltatro.game.showguys.record.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zaltatro.game.showguys.R;
import com.zaltatro.showguys.framework.util.Logger;
import com.zaltatro.showguys.framework.widget.CircleProgress;

import java.util.ArrayList;

/**
 * 录制按钮
 *
 */

public class RecordButton extends RelativeLayout {
    private CircleProgress progressView;
    private ImageView centerIcon;

    /**
     * True between touch down and the following up or cancel; the delayed runnable checks it so a
     * quick tap never starts recording.
     */
    private boolean pressed = false;
    private boolean locked = false;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.sg_view_record_button, this);

        progressView = (CircleProgress) findViewById(R.id.sg_progress);
        centerIcon = (ImageView) findViewById(R.id.sg_iv_center);
    }

    /**
     * Posted 500 ms after touch down and removed on up, so recording starts only on a hold of at
     * least that long.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                notifyRecordStart();
            }
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Logger.log("onTouchEventaction " + event.getActionMasked()+" ACTION_DOWN=0 ACTION_UP=1 ACTION_MOVE=2");
        // Only DOWN, UP and CANCEL are acted on; CANCEL is handled like UP, and every other action
        // is consumed without effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!locked) {
                    pressed = true;
                    startRecordAnimation();
                    postDelayed(longPressRunnable, 500);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!locked) {
                    pressed = false;
                    removeCallbacks(longPressRunnable);
                    // onRecordStop is sent on every unlocked release, including a tap shorter than
                    // 500 ms for which onRecordStart was never sent.
                    resetView();
                    notifyRecordStop();
                }
                else {
                    cancelRecording();
                }
                break;
        }

        // Returning true consumes every event, so children of this layout never receive touches.
        return true;
    }

    private void resetView() {
        if (animator != null) {
            animator.end();
        }
        centerIcon.setImageResource(R.drawable.sg_img_record_camera);
        centerIcon.setScaleX(1);
        centerIcon.setScaleY(1);
        setScaleX(1);
        setScaleY(1);
    }

    ValueAnimator animator;

    private ValueAnimator getAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 2);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Scale is 0.5v² − v + 1 for v from 0 to 2: 1 at v=0, 0.5 at v=1 and 1 again at
                // v=2, so each one-second cycle shrinks the icon to half and back, repeating
                // without end.
                float scale = 0.5f * (value * value) - value + 1;
                centerIcon.setScaleX(scale);
                centerIcon.setScaleY(scale);
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        return animator;
    }

    private void startRecordAnimation() {
        // The camera image is removed while recording; resetView puts it back.
        centerIcon.setImageDrawable(null);
        // Created once and reused for every press.
        if (animator == null) {
            animator = getAnimator();
        }
        animator.start();

        // The whole button grows to 120% while pressed; resetView restores 1.
        setScaleX(1.2f);
        setScaleY(1.2f);
    }

    public void startRecording() {
        startRecordAnimation();
        notifyRecordStart();
    }

    private void cancelRecording() {
        resetView();
        notifyRecordStop();
    }

    public void resetRecord() {
        resetView();
    }

    /**
     * duration becomes the ring's max and progress its current value, both in the caller's units.
     */
    public void updateProgress(int duration, int progress) {
        progressView.setMax(duration);
        progressView.setProgress(progress);
    }

    public int getMax() {
        return progressView.getMax();
    }

    /**
     * Created on the first addOnRecordListener, so null means no listeners; listeners are called
     * in the order added and cannot be removed.
     */
    private ArrayList<OnRecordListener> listeners;

    private void notifyRecordStart() {
        if (listeners != null) {
            for (OnRecordListener listener : listeners) {
                if (listener != null) {
                    listener.onRecordStart();
                }
            }
        }
    }

    private void notifyRecordStop() {
        if (listeners != null) {
            for (OnRecordListener listener : listeners) {
                if (listener != null) {
                    listener.onRecordStop();
                }
            }
        }
    }

    public void addOnRecordListener(OnRecordListener listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            listeners.add(listener);
        }
    }

    public interface OnRecordListener {
        void onRecordStart();

        void onRecordStop();
    }
}
