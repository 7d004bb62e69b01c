/*
 * Lets the user drag one of two handle markers along a horizontal axis to pick a range from 0 to
 * maxPos. hitTest picks the marker under the touch as activeMarker. onTouch turns move events into
 * deltas from the inherited lastTouchX, and dragSelected moves the active marker, pushing or
 * pulling the other one to keep the gap within miniSpace and maxSpace where its branches apply.
 * After each nonzero move the listener gets the new left and right positions. Both markers must be
 * set before touches, position queries or setRange.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper;

import android.graphics.Canvas;
import android.view.MotionEvent;

public class ClipRange extends WaveClipView.ClipElement
{

	private BitmapHandleItem activeMarker;
	private RangeListener listener;
	private BitmapHandleItem leftMarker;
	private int maxPos;
	private int maxSpace;
	private int miniSpace;
	private BitmapHandleItem rightMarker;

	protected ClipRange(WaveClipView waveClipView, RangeListener rangeListener)
	{
		this(waveClipView, 0, 0, 0, rangeListener);
	}

	protected ClipRange(WaveClipView waveClipView, int maxPos, int miniSpace, int maxSpace, RangeListener rangeListener)
	{
		super(waveClipView);
		this.maxPos = maxPos;
		// A negative minimum gap is stored as 0, and a maxSpace smaller than the given miniSpace
		// is raised to it.
		int _miniSpace = miniSpace > 0 ? miniSpace : 0;
		this.miniSpace = _miniSpace;
		this.maxSpace = maxSpace > miniSpace ? maxSpace : miniSpace;
		listener = rangeListener;
	}

	@Override
	public boolean hitTest(float x, float y)
	{
		boolean result = false;
		// The right marker is tested first, so when both handles are under the touch the right one
		// becomes active. A miss leaves activeMarker unchanged; onTouch clears it on ACTION_UP.
		if (rightMarker != null && rightMarker.hitTest(x, y))
		{
			activeMarker = rightMarker;
			result = true;
		} else if (leftMarker != null && leftMarker.hitTest(x, y))
		{
			activeMarker = leftMarker;
			result = true;
		} else
		{
			result = false;
		}
		return result;
	}

	protected void dragSelected(float x)
	{
		// dx is measured from the previous touch X, so each move event shifts a marker only by the
		// increment since the last event.
		float dx = x - lastTouchX;
		if (dx != 0)
		{
			if (activeMarker == leftMarker)
			{
				// Left-marker drag is accepted only while the new left stays at or above 0.
				// Example with miniSpace 50 and maxPos 500: left 100, right 200, dx +70 leaves a
				// gap of 30, so both markers shift and end at 170 and 270.
				if (leftMarker.getPosition() + dx >= 0)
				{
					if (rightMarker.getPosition()
							- (leftMarker.getPosition() + dx) < miniSpace)
					{
						if (rightMarker.getPosition() + dx < maxPos)
						{
							// 限制左端移动时右端要同时移动
							rightMarker.movePosition(dx);
							leftMarker.movePosition(dx);
						} else
						{
							// Pushing the right marker past maxPos pins it there and puts the left
							// one exactly miniSpace before it.
							rightMarker.setPosition(maxPos);
							leftMarker
									.setPosition(rightMarker.getPosition()
											- miniSpace);
						}
					} else
					{
						// Widening leftward beyond maxSpace drags the right marker along so the
						// gap equals maxSpace; the dx < 0 test limits this to leftward moves.
						if (rightMarker.getPosition()
								- (leftMarker.getPosition() + dx) > maxSpace
								&& dx < 0)
						{
							leftMarker.movePosition(dx);
							rightMarker.setPosition(leftMarker.getPosition()
									+ maxSpace);
						} else
						{
							leftMarker.movePosition(dx);
						}
					}
				} else
				{
					// The left marker would cross 0, so it is pinned there. Example: left 10, dx
					// -30, right 400, maxSpace 300 gives left 0 and right 300.
					if (rightMarker.getPosition() > maxSpace
							&& dx < 0)
					{
						leftMarker.setPosition(0);
						rightMarker.setPosition(leftMarker.getPosition()
								+ maxSpace);
					} else
					{
						leftMarker.setPosition(0);
					}
				}
			} else if (activeMarker == rightMarker)
			{
				// Mirrors the left-marker case, with maxPos as the outer bound and 0 as the bound
				// the left marker is pushed against.
				if (rightMarker.getPosition() + dx <= maxPos)
				{
					if (rightMarker.getPosition() + dx - leftMarker.getPosition() < miniSpace)
					{
						if (leftMarker.getPosition() + dx > 0)
						{
							leftMarker.movePosition(dx);
							rightMarker.movePosition(dx);
						} else
						{
							leftMarker.setPosition(0);
							rightMarker.setPosition(leftMarker.getPosition()
									+ miniSpace);
						}
					} else
					{
						if (rightMarker.getPosition() + dx
								- leftMarker.getPosition() > maxSpace
								&& dx > 0)
						{
							rightMarker.movePosition(dx);
							leftMarker.setPosition(rightMarker.getPosition()
									- maxSpace);
						} else
						{
							rightMarker.movePosition(dx);
						}
					}
				} else
				{
					// Example with maxPos 500 and maxSpace 300: left 100, right 480, dx +40
					// overshoots, so right is pinned at 500 and left is pulled to 200.
					if (maxPos
							- leftMarker.getPosition() > maxSpace
							&& dx > 0)
					{
						rightMarker.setPosition(maxPos);
						leftMarker.setPosition(rightMarker.getPosition()
								- maxSpace);
					} else
					{
						rightMarker.setPosition(maxPos);
					}
				}
			}
			// Called after every nonzero delta, even when clamping left both positions unchanged.
			if (listener != null)
			{
				listener.onRangeChanged(getLeftPos(), getRightPos());
			}
		}
	}

	@Override
	void drawItem(Canvas canvas)
	{
		if (leftMarker != null)
		{
			leftMarker.drawItem(canvas);
		}
		if (rightMarker != null)
		{
			rightMarker.drawItem(canvas);
		}
	}

	public int getLeftPos()
	{
		return leftMarker.getPosition();
	}

	public int getRightPos()
	{
		return rightMarker.getPosition();
	}

	@Override
	protected boolean onTouch(MotionEvent event)
	{
		int action = event.getAction();
		int currTouchX = (int) event.getX();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// -10086 marks that no touch is in progress
			if (lastTouchX == -10086.0F)
			{
				lastTouchX = currTouchX;
			}
			dragSelected(event.getX());
			lastTouchX = currTouchX;
			break;
		case MotionEvent.ACTION_UP:
			lastTouchX = -10086.0F;
			// With activeMarker cleared, a later move without a new hit test matches neither
			// marker and moves nothing.
			activeMarker = null;
			break;
		default:
			break;
		}
		return true;
	}

	public void setLeftMarker(BitmapHandleItem leftMarker)
	{
		this.leftMarker = leftMarker;
	}

	public void setMaxPos(int maxPos)
	{
		this.maxPos = maxPos;
	}

	public void setMaxSpace(int maxSpace)
	{
		this.maxSpace = maxSpace;
	}

	public void setMiniSpace(int miniSpace)
	{
		this.miniSpace = miniSpace;
	}

	public void setRange(int start, int end)
	{
		// Only the minimum gap is enforced, and no listener call is made. Example: start 100, end
		// 120, miniSpace 50 gives end 150.
		if (end - start < miniSpace)
		{
			end = start + miniSpace;
		}
		leftMarker.setPosition(start);
		rightMarker.setPosition(end);
	}

	public void setRightMarker(BitmapHandleItem rightMarker)
	{
		this.rightMarker = rightMarker;
	}

	public interface RangeListener
	{
		public void onRangeChanged(int start, int end);
	}

}
