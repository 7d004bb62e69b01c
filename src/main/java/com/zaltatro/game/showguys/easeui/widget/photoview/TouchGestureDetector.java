/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on one OnGestureListener.
 * create() picks one of three nested detectors by API level, and each one extends the one before
 * it. The single-finger base tracks drags and flings, the multi-pointer layer keeps following one
 * active pointer as fingers change, and the scale layer first feeds each event to a
 * ScaleGestureDetector. The listener is set by create() after construction, and the drag, fling
 * and scale paths call it without a null check.
 */
package com.zaltatro.game.showguys.easeui.widget.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 触摸状况监听集合
 * 兼容放大/拖动/快速滑动
 */

abstract class TouchGestureDetector {

    /**
     * Assigned only by create(), after the detector is built; no constructor takes it.
     */
    OnGestureListener listener;

    /**
     * 创建对应版本的触摸监听
     */
    public static TouchGestureDetector create(Context context, OnGestureListener listener) {
        TouchGestureDetector detector;
        // SDK_INT is the device API level: below 5 only pointer 0 is read, 5 to 7 add
        // pointer-index tracking, and 8 and up add pinch scaling, matching the @TargetApi marks on
        // the subclasses.
        int version = Build.VERSION.SDK_INT;
        if (version < 5) {
            detector = new SingleFingerDetector(context);
        } else if (version < 8) {
            detector = new MultiPointerDetector(context);
        } else {
            detector = new ScaleDetector(context);
        }
        detector.listener = listener;
        return detector;
    }

    /**
     * Every detector shown returns true, so the caller keeps receiving the rest of the gesture.
     */
    public abstract boolean onTouchEvent(MotionEvent ev);

    /**
     * True only in ScaleDetector while its ScaleGestureDetector is mid-pinch; the other two
     * detectors always answer false.
     */
    public abstract boolean isScaling();


    public interface OnGestureListener {

        /**
         * dx and dy are the pixel movement since the last reported position, not since
         * ACTION_DOWN.
         */
        void onDrag(float dx, float dy);


        /**
         * The start point is the lift-off position, and the velocities are the tracker's values in
         * pixels per second with their sign flipped.
         */
        void onFling(float startX, float startY, float velocityX, float velocityY);


        void onScale2(float scaleFactor, float focusX, float focusY);
    }

    /**
     * lastX/lastY hold the last reported position, and the VelocityTracker lives from ACTION_DOWN
     * until UP or CANCEL recycles it.
     */
    private static class SingleFingerDetector extends TouchGestureDetector {

        private VelocityTracker velocityTracker;
        private boolean isDragging;

        /**
         * Package-private so MultiPointerDetector can re-seed them when the active pointer
         * changes.
         */
        float lastX;
        float lastY;

        /**
         * Both come from ViewConfiguration already scaled to screen density, so the thresholds are
         * in pixels.
         */
        final float touchSlop;
        final float minFlingVelocity;

        public SingleFingerDetector(Context context) {
            final ViewConfiguration configuration = ViewConfiguration.get(context);
            // For flinging
            minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        /**
         * Overridden by MultiPointerDetector to read the active pointer instead of the first one.
         */
        float getActiveX(MotionEvent ev) {
            return ev.getX();
        }

        float getActiveY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // 触摸监听
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // 按下
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastX = getActiveX(ev);
                    lastY = getActiveY(ev);
                    isDragging = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // 移动
                    final float x = getActiveX(ev);
                    final float y = getActiveY(ev);
                    final float dx = x - lastX, dy = y - lastY;
                    // Until the slop is crossed, lastX/lastY stay at the down point, so distance
                    // is measured from there; with touchSlop 8, a move of (6, 6) gives about 8.49,
                    // which starts the drag, and the whole (6, 6) is reported as the first delta.
                    if (!isDragging) {
                        // Use Pythagoras to see if drag length is larger than touch slop
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (isDragging) {
                        //通知图片滑动
                        listener.onDrag(dx, dy);
                        lastX = x;
                        lastY = y;
                        // Samples are added only while dragging, so movement inside the slop does
                        // not count toward fling velocity.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    // Cancel recycles the tracker without any fling report.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;

                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // 触摸松开
                    if (isDragging) {
                        if (velocityTracker != null) {
                            lastX = getActiveX(ev);
                            lastY = getActiveY(ev);
                            velocityTracker.addMovement(ev);
                            velocityTracker.computeCurrentVelocity(1000); // 速度单位   像素/秒

                            // The fling fires when the larger absolute axis reaches
                            // minFlingVelocity; e.g. vX -300 and vY 1200 against 150 pass on the Y
                            // axis and report (300, -1200).
                            final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                    .getYVelocity();
                            // 如果较大方向的速度 不小于 最小滑动速度
                            if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                                //通知快速滑动
                                listener.onFling(lastX, lastY, -vX, -vY);
                            }
                        }
                    }
                    // Recycled on every UP whether or not a fling fired, so the next DOWN starts a
                    // fresh tracker.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                }
            }
            return true;
        }
    }

    @TargetApi(5)
    private static class MultiPointerDetector extends SingleFingerDetector {

        /**
         * The id stays stable while pointer indices shift, and the index is re-resolved from it
         * before each call into the base class.
         */
        private int activePointerId = MotionEvent.INVALID_POINTER_ID;
        private int activePointerIndex = 0;

        public MultiPointerDetector(Context context) {
            super(context);
        }


        @Override
        float getActiveX(MotionEvent ev) {
            // If reading by the cached index throws, the coordinates of the first pointer are used
            // instead.
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception ex) {
            }

            return ev.getX();
        }


        @Override
        float getActiveY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception ex) {
            }

            return ev.getY();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            //处理 监听事件
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // The lifted pointer's index is unpacked from the action bits; if the active
                    // pointer at index 0 lifts, index 1 becomes active and lastX/lastY jump to it,
                    // so the gap between the fingers is not reported as a drag.
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastX = ev.getX(newPointerIndex);
                        lastY = ev.getY(newPointerIndex);
                    }
                    break;
            }

            // Looked up on every event because indices shift as pointers come and go; with no
            // active id it looks up id 0.
            activePointerIndex = ev.findPointerIndex(activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);


            return super.onTouchEvent(ev);
        }
    }

    @TargetApi(8)
    private static class ScaleDetector extends MultiPointerDetector {

        private final ScaleGestureDetector scaleDetector;

        public ScaleDetector(Context context) {
            super(context);

            // onScaleBegin returns true so every pinch is accepted, and onScale returns true so
            // each getScaleFactor() is measured from the previous callback, making each reported
            // factor incremental.
            ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    //监听伸缩比例
                    listener.onScale2(detector.getScaleFactor(),
                            detector.getFocusX(),
                            detector.getFocusY());
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {

                }

            };
            scaleDetector = new ScaleGestureDetector(context, mScaleListener);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            //先交给ScaleGestureDetector处理
            scaleDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }
}
