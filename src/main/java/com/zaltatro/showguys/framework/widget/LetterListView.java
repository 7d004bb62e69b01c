/*
 * Draws a vertical strip of index letters and turns touches on it into letter choices. onMeasure
 * splits the height into equal rows, sizes the font to fit one row and caches the centring values
 * that onDraw uses for each letter. dispatchTouchEvent handles every touch itself: DOWN and MOVE
 * go to updateSelection, which maps the finger's y to a row, lets an optional
 * OnLetterChangeListener accept or refuse it and informs the touch listener. On UP or CANCEL,
 * onTouchUp sends onTouchReleased only if the letter changed at least twice during that gesture.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zaltatro.showguys.framework.util.DensityUtil;

/**
 * 字母索引条
 */
public class LetterListView extends View {

	// A-Z 及 #
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };
	/**
	 * Static, so one value is shared by every instance; onDraw highlights the selected row only
	 * while it is true.
	 */
	private static boolean showSelection = false;

	OnTouchingLetterChangedListener touchListener;// 字母改变时的触发事件

	private int contentWidth;
	private int contentHeight;
	private int paddingLeft;
	private int paddingRight;
	private int centerX;// 控件X坐标中点
	private int textBaseline;
	private int topOffset;
	private String[] letters = null; // 需要显示的字母数组
	Paint textPaint = new Paint(); // 字母的画笔
	RectF highlightRect = new RectF(); // 选中的矩形区域
	Paint highlightPaint = new Paint(); // 矩形区域画笔
	int selectedIndex = -1;// 被选中的字母索引值
	private float textSize = -1;
	private float measureTextSize = 1;

	/**
	 * Pixel height of one row: contentHeight divided by the letter count, remainder dropped.
	 */
	private int itemHeight;
	// 一次触摸中字母是否已多次改变, 松开时据此通知监听
	private boolean pendingRelease = false;

	private int changeCount = 0;
	private boolean touchHandled = false;

	private boolean touching = false;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		if (isInEditMode()) {
			return;
		}

		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setAntiAlias(true);

		letters = LETTERS;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
							int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();

		contentWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft
				- paddingRight;
		contentHeight = MeasureSpec.getSize(heightMeasureSpec);

		centerX = contentWidth / 2;

		int size = letters.length;
		itemHeight = (int) (contentHeight / size);
		int remainHeight = contentHeight - letters.length * itemHeight;
		// Half of the pixels left over by the integer division go above the first row, e.g. height
		// 550 with 27 letters gives rows of 20, 10 spare pixels and topOffset 5.
		topOffset = remainHeight / 2;

		measureTextSize = 1;
		// 动态缩放字体
		if (textSize <= 0) {
			// Font height scales with text size, so measuring at size 1 gives pixels per unit of
			// size; dividing the row height by it and taking 5/6 (7/8 on narrower screens) fills
			// that share of a row. Runs only while textSize is unset, so later measures keep the
			// first result.
			textPaint.setTextSize(measureTextSize);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float textHeight = fontMetrics.descent - fontMetrics.ascent;
			if (DensityUtil.getScreenWidth(getContext()) >= 480) {
				textSize = itemHeight / textHeight * 5 / 6;
			} else {
				textSize = itemHeight / textHeight * 7 / 8;
			}
		}

		textPaint.setTextSize(textSize);
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		int textHeight = (int) (fontMetrics.descent - fontMetrics.ascent);
		// Distance from a row's bottom edge up to the baseline: with row 20, text height 16 and
		// descent 4 it is 2 + 4 = 6, leaving 2 px above and below the glyphs.
		textBaseline = (int) ((itemHeight - textHeight) / 2F + Math
				.abs(fontMetrics.descent));

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float yPos = topOffset;
		for (int i = 0; i < letters.length; i++) {
			// yPos is advanced one row before each letter is drawn, so it holds that row's bottom
			// edge.
			final boolean isSelected = (i == selectedIndex && showSelection);
			if (isSelected) {
				highlightPaint.setColor(selectedColor);
				int top = topOffset + selectedIndex * itemHeight;
				highlightRect.set(paddingLeft, top, paddingLeft + contentWidth,
						itemHeight + top);
				canvas.drawRoundRect(highlightRect, 6F, 6F, highlightPaint);
				textPaint.setColor(Color.WHITE);
				textPaint.setFakeBoldText(true);
			} else {
				textPaint.setColor(normalColor);
				textPaint.setFakeBoldText(false);
			}
			float xPos = paddingLeft + centerX
					- textPaint.measureText(letters[i]) / 2F;
			yPos += itemHeight;
			canvas.drawText(letters[i], xPos, (yPos - textBaseline), textPaint);

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		touchHandled = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			updateSelection(event);
			setIsTouching(true);
			break;

		case MotionEvent.ACTION_MOVE:
			updateSelection(event);
			break;

		case MotionEvent.ACTION_UP:
			onTouchUp();
			setIsTouching(false);
			break;

		case MotionEvent.ACTION_CANCEL:
			onTouchUp();
			setIsTouching(false);
			break;
		}
		// Returning true without calling super consumes every event here, so onTouchEvent and any
		// OnTouchListener never receive these touches.
		return true;
	}

	private void onTouchUp() {
		showSelection = true;
		invalidate();
		if (pendingRelease) {
			if (touchListener != null) {
				touchListener.onTouchReleased();
			}
		}
		pendingRelease = false;
		changeCount = 0;
	}

	private synchronized void updateSelection(MotionEvent event) {
		showSelection = true;
		// Maps y over the whole view height: y 300 on a 540 px view with 27 letters gives 15, the
		// letter P. A y just above the top truncates to 0, one further above goes negative and is
		// ignored, and one below the bottom is clamped to the last letter.
		int chooseIndex = (int) ((event.getY() / getHeight()) * letters.length);

		if (chooseIndex >= 0) {
			if (chooseIndex >= letters.length) {
				chooseIndex = letters.length - 1;
			}
			// selectedIndex persists between gestures, so touching down on the letter already
			// selected triggers nothing.
			if (selectedIndex != chooseIndex) {
				// Only change the selection if OnLetterChangeListener allows it
				// (or we have no listener).
				if (letterChangeListener == null
						|| letterChangeListener.onLetterChange(letters[chooseIndex])) {
					selectedIndex = chooseIndex;
				}
				// Sent even when OnLetterChangeListener refused the letter and selectedIndex kept
				// its old value.
				if (touchListener != null) {
					touchListener
							.onTouchingLetterChanged(letters[chooseIndex]);
				}
				postInvalidate();
				// Post-increment: the first change in a gesture only counts, the second and later
				// ones set pendingRelease.
				if (changeCount++ > 0) {
					pendingRelease = true;
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * 设置字母触摸监听
	 *
	 * @param onTouchingLetterChangedListener
	 */
	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.touchListener = onTouchingLetterChangedListener;
	}

	public String[] getLetters() {
		return letters;
	}

	/**
	 * Row height is derived in onMeasure, so a new array is laid out only after the next measure
	 * pass; the font size, once computed, is kept.
	 */
	public void setLetters(String[] letters) {
		this.letters = letters;
	}

	public interface OnTouchingLetterChangedListener {
		/**
		 * 触摸的字母改变
		 *
		 * @param letter
		 *            当前触摸的字母
		 */
		void onTouchingLetterChanged(String letter);

		/**
		 * 松开字母条
		 */
		void onTouchReleased();

	}

	private int selectedColor = Color.DKGRAY;
	private int normalColor = Color.GRAY;

	public void setIsTouching(boolean isTouching) {
		this.touching = isTouching;
	}

	private OnLetterChangeListener letterChangeListener;

	public OnLetterChangeListener getOnLetterChangeListener() {
		return letterChangeListener;
	}

	public void setOnLetterChangeListener(
			OnLetterChangeListener onLetterChangeListener) {
		this.letterChangeListener = onLetterChangeListener;
	}

	public static interface OnLetterChangeListener {

		/**
		 * Notifies the listener that the letter has changed.
		 * 
		 * @param letter The letter being changed.
		 * @return True to allow this change, false to ignore it.
		 */
		public boolean onLetterChange(String letter);
	}
}
