/*
 * Moves a view into another container and back, animating the layout size of a second view along
 * the way. robChild records the child's measured size and its current parent, then re-parents the
 * child and can grow animateView to the display size. restoreChild shrinks animateView back to the
 * recorded size. Only when that animation ends does it return the child to the recorded parent and
 * notify the RestoreListener. The recorded parent and size are per instance, so a second rob
 * before a restore replaces them.
 */
package com.zaltatro.game.showguys.home.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ViewRobber {

    /**
     * Parent the child had before the last rob. It is null before any rob and after each restore,
     * and restoreChild does nothing while it is null.
     */
    ViewGroup originalParent;
    final String tag = "ViewRobber";
    public RestoreListener listener;
    final int duration = 300;
    /**
     * Measured size taken just before the move and used as the restore target. A child never
     * measured (0 x 0) is restored without animation.
     */
    int savedWidth;
    int savedHeight;

    public ViewRobber() {
    }

    /**
     * The child must have a ViewGroup parent, because that parent is recorded and the child is
     * removed from it before it is added to robber.
     */
    public void robChild(ViewGroup robber, View child,View animateView) {

        if (robber != null && child != null) {


            savedWidth = child.getMeasuredWidth();
            savedHeight = child.getMeasuredHeight();

            originalParent = ((ViewGroup) child.getParent());
            originalParent.removeView(child);
            robber.addView(child);
            if (animateView != null) {
                int w = animateView.getContext().getResources().getDisplayMetrics().widthPixels;
                int h = animateView.getContext().getResources().getDisplayMetrics().heightPixels;
                animateResize(animateView, w, h);

            }
        }
    }

    public void restoreChild(View child,View animateView) {
        if (originalParent!=null&&child != null) {
            // The child goes back at once when there is no animateView or no recorded size.
            // Otherwise the move and the listener call wait for the end of animateRestore.
            if (animateView != null&&savedWidth>0&&savedHeight>0) {
                animateRestore(child, animateView,savedWidth,savedHeight);
            } else {

                // robChild overwrites originalParent with the robber, which is why originalParent
                // is cleared right after.
                robChild(originalParent,child,null);
                if (listener != null) {
                    listener.onRestored();
                }
                originalParent = null;
            }
        }

    }


    /**
     * Uses the same size interpolation as animateResize. The re-parenting of backView, the
     * listener call and the clearing of originalParent all happen in onAnimationEnd.
     */
    public void animateRestore(final View backView, final View view, int to_width, int to_height) {

        if (view!=null&&backView != null) {
            Context context = view.getContext();
            final int width = view.getLayoutParams().width;
            final int height = view.getLayoutParams().height;
            // animates half the width change; the height follows at the same ratio
            ValueAnimator va = ValueAnimator.ofInt(0, (int) ((to_width - width) / 2f));
            final float ratio = (to_height - height) * 1.0f / (to_width - width);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int w = (Integer) valueAnimator.getAnimatedValue();

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int h = (int) (w * ratio);
                    params.width = width + w * 2;
                    params.height = height + h * 2;

                    view.setLayoutParams(params);
                }
            });

            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    robChild(originalParent,backView,null);
                    if (listener != null) {
                        listener.onRestored();
                    }
                    originalParent = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            va.setDuration(duration);
            va.start();

        }

    }

    /**
     * Interpolates from the view's current layout size to the target over duration ms. Example:
     * 200 x 100 to 1000 x 1700 animates w from 0 to 400 with ratio 1600/800 = 2.0, ending at 1000
     * x 1700. The layout params must be FrameLayout.LayoutParams, or the cast in each update
     * throws.
     */
    public void animateResize(View view, int to_width, int to_height) {
        if (view != null) {
            Context context = view.getContext();
            final int width = view.getLayoutParams().width;
            final int height = view.getLayoutParams().height;
            // animates half the width change; the height follows at the same ratio
            ValueAnimator va = ValueAnimator.ofInt(0, (int) ((to_width - width) / 2f));
            final float ratio = (to_height - height) * 1.0f / (to_width - width);
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int w = (Integer) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                    int h = (int) (w * ratio);
                    // Doubling w undoes the halving in ofInt. An odd difference such as 201
                    // animates to 100 and ends at width + 200.
                    params.width = width + w * 2;
                    params.height = height + h * 2;
                    view.setLayoutParams(params);
                }
            });

            va.setDuration(duration);
            va.start();
        }

    }

    public void setListener(RestoreListener listener) {
        this.listener = listener;
    }

    public interface RestoreListener {
        void onRestored();
    }

}
