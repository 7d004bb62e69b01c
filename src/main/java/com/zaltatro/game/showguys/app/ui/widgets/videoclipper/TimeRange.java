/*
 * Keeps a selected range on a horizontal strip as a left and a right TimeStamp marker, with
 * positions from 0 to maxPos and a gap held between miniSpace and maxSpace. The parent calls
 * hitTest to pick the active marker, then feeds touch events to onTouch. Each move event passes
 * the finger's x to dragBy, which turns it into an offset from the last x and moves one or both
 * markers, then reports the new range to the listener. setLeftStamp and setRightStamp must come
 * before positions are read, set or dragged, since those calls use the markers directly.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class TimeRange extends VideoCliperView.ClipItem {
    private int maxPos;
    private int miniSpace;
    private int maxSpace;

    private TimeStamp rightStamp;
    private TimeStamp leftStamp;
    private TimeStamp activeStamp;
    private OnRangeChangeListener listener;

    /**
     * Every limit starts at 0 here, so a rightward drag pins the right marker at 0 until setMaxPos
     * and the space setters supply real limits.
     */
    protected TimeRange(VideoCliperView parent, OnRangeChangeListener listener) {
        this(parent, 0, 0, 0, listener);
    }

    /**
     * The lower gap limit is clamped to at least 0, and the upper one is raised to the lower one
     * when it is not larger: miniSpace 100 with maxSpace 50 gives maxSpace 100.
     */
    protected TimeRange(VideoCliperView parent, int maxPos, int miniSpace, int maxSpace, OnRangeChangeListener listener) {
        super(parent);
        this.maxPos = maxPos;
        this.miniSpace = miniSpace > 0 ? miniSpace : 0;
        this.maxSpace = maxSpace <= miniSpace ? miniSpace : maxSpace;
        this.listener = listener;
    }

    public void setLeftStamp(TimeStamp leftTimeStamp) {
        this.leftStamp = leftTimeStamp;
    }

    public void setRightStamp(TimeStamp rightTimeStamp) {
        this.rightStamp = rightTimeStamp;
    }

    public int getMaxPos() {
        return maxPos;
    }

    public void setMaxPos(int maxPos) {
        this.maxPos = maxPos;
    }

    /**
     * Unlike the constructor, neither space setter clamps, so keeping miniSpace no larger than
     * maxSpace is left to the caller.
     */
    public void setMiniSpace(int miniSpace) {
        this.miniSpace = miniSpace;
    }

    public void setMaxSpace(int maxSpace) {
        this.maxSpace = maxSpace;
    }

    public int getLeftPosition() {
        return leftStamp.getPosition();
    }

    public int getRightPosition() {
        return rightStamp.getPosition();
    }

    /**
     * Only the minimum gap is enforced, by pushing the end out: with miniSpace 100, (200, 250)
     * becomes (200, 300). Neither value is checked against 0 or maxPos.
     */
    public void setRange(int startValue, int endValue) {
        if (endValue - startValue < miniSpace) {
            endValue = startValue + miniSpace;
        }
        this.leftStamp.setPosition(startValue);
        this.rightStamp.setPosition(endValue);
    }

    /**
     * Also caps the gap at maxSpace by pulling the end in: with maxSpace 500, (0, 800) becomes (0,
     * 500). The start is always kept as given.
     */
    public void clampRange(int startValue, int endValue) {
        if (endValue - startValue < miniSpace) {
            endValue = startValue + miniSpace;
        } else if (endValue - startValue > maxSpace) {
            endValue = startValue + maxSpace;
        }
        this.leftStamp.setPosition(startValue);
        this.rightStamp.setPosition(endValue);
    }

    /**
     * Always consumes the event. The inherited touchOffset holds the last finger x, and -10086
     * marks that none is recorded. The first move after a release therefore restarts from the
     * current x and gives an offset under one pixel instead of a jump.
     */
    @Override
    protected boolean onTouch(MotionEvent event) {
        int action = event.getAction();
        int xMove = (int) event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.touchOffset = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                this.touchOffset = -10086;
                activeStamp = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchOffset == -10086) {
                    this.touchOffset = xMove;
                }
                this.dragBy(event.getX());
                // Storing the new x after dragging makes each offset the distance since the
                // previous move event, not since the press.
                this.touchOffset = xMove;
                break;
        }
        return true;
    }

    /**
     * The listener fires after any nonzero offset, including when no marker is active, in which
     * case it reports unchanged positions.
     */
    private void dragBy(float xMove) {
        float offset = xMove - touchOffset;
        if (offset == 0) {
            return;
        }
        if (activeStamp == leftStamp) {
            if (leftStamp.getPosition() + offset >= 0) {
                //处理如果拖动后间距小于最小值的处理
                if (rightStamp.getPosition() - (leftStamp.getPosition() + offset) < miniSpace) {
                    // The gap would fall under miniSpace, so both markers shift together: with
                    // miniSpace 100, left 300, right 420 and offset +50 they become 350 and 470.
                    // If right would reach maxPos, right is pinned there and left is set miniSpace
                    // before it.
                    if (rightStamp.getPosition() + offset < maxPos) {
                        rightStamp.move(offset);
                        leftStamp.move(offset);
                    } else {
                        rightStamp.setPosition(maxPos);
                        leftStamp.setPosition(rightStamp.getPosition() - miniSpace);
                    }
                }
                //处理如果拖动后间距大于最大值的处理
                else {
                    // Only a leftward drag can widen the gap past maxSpace, and right is then
                    // pulled to left + maxSpace: maxSpace 500, left 100, right 600 and offset -20
                    // give 80 and 580.
                    if (rightStamp.getPosition() - (leftStamp.getPosition() + offset) > maxSpace && offset < 0) {
                        leftStamp.move(offset);
                        rightStamp.setPosition(leftStamp.getPosition() + maxSpace);
                    } else {
                        leftStamp.move(offset);
                    }
                }
            } else {
                //处理如果拖动后间距大于最大值的处理
                if (rightStamp.getPosition() > maxSpace && offset < 0) {
                    // Left would pass 0, so it is pinned at 0. When the drag is leftward and right
                    // sits beyond maxSpace, right is pulled back to maxSpace.
                    leftStamp.setPosition(0);
                    rightStamp.setPosition(leftStamp.getPosition() + maxSpace);
                } else {
                    leftStamp.setPosition(0);
                }
            }
        } else if (activeStamp == rightStamp) {
            if (rightStamp.getPosition() + offset <= maxPos) {
                if ((rightStamp.getPosition() + offset - leftStamp.getPosition()) < miniSpace) {
                    // Mirrors the left case: a right drag that narrows the gap below miniSpace
                    // pushes left along, unless left would not stay above 0. In that case left is
                    // pinned at 0 and right at miniSpace.
                    if (leftStamp.getPosition() + offset > 0) {
                        leftStamp.move(offset);
                        rightStamp.move(offset);
                    } else {
                        leftStamp.setPosition(0);
                        rightStamp.setPosition(leftStamp.getPosition() + miniSpace);
                    }
                } else {
                    if ((rightStamp.getPosition() + offset - leftStamp.getPosition()) > maxSpace && offset > 0) {
                        rightStamp.move(offset);
                        leftStamp.setPosition(rightStamp.getPosition() - maxSpace);
                    } else {
                        rightStamp.move(offset);
                    }
                }
            } else {
                // Right would pass maxPos, so it is pinned there. On a rightward drag with more
                // than maxSpace between left and maxPos, left is moved to maxPos - maxSpace.
                if ((maxPos - leftStamp.getPosition()) > maxSpace && offset > 0) {
                    rightStamp.setPosition(maxPos);
                    leftStamp.setPosition(rightStamp.getPosition() - maxSpace);
                } else {
                    rightStamp.setPosition(maxPos);
                }
            }
        }
        if (this.listener != null) {
            this.listener.onRangeChanged(getLeftPosition(), getRightPosition());
        }
    }

    /**
     * The right marker is tested first, so where both grab zones overlap the right one wins. A
     * miss returns false and leaves activeStamp as it was.
     */
    @Override
    public boolean hitTest(float x, float y) {
        if (rightStamp != null && rightStamp.hitTest(x, y)) {
            activeStamp = rightStamp;
        } else if (leftStamp != null && leftStamp.hitTest(x, y)) {
            activeStamp = leftStamp;
        } else {
            return false;
        }
        return true;
    }

    /**
     * The right marker is drawn after the left, so it appears on top where they overlap.
     */
    @Override
    void draw(Canvas canvas) {
        if (leftStamp != null) {
            leftStamp.draw(canvas);
        }
        if (rightStamp != null) {
            rightStamp.draw(canvas);
        }
    }


    /**
     * Interface definition for a callback to be invoked when the selected
     * range changes.
     */
    public interface OnRangeChangeListener {
        /**
         * Called when the range changes.
         *
         * @param start 开始位置
         * @param end   结束位置
         */
        void onRangeChanged(int start, int end);
    }

}
