/*
 * Gives a FrameLayout rounded corners by erasing corner areas from its children's drawing.
 * dispatchDraw draws the children into an offscreen layer. Each corner helper then fills the
 * region between the square corner and a quarter-circle arc with an erasing paint, and restoring
 * the canvas composites the trimmed layer. Each corner has its own radius, and a radius of zero
 * leaves that corner square.
 */
package com.zaltatro.showguys.framework.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.showguys.framework.AppResources;

/**
 * 圆角Layout
 */

public class RoundAngleFrameLayout extends FrameLayout {

	private Paint cornerPaint, layerPaint;

	private float topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius;

	public RoundAngleFrameLayout(Context context) {
		this(context, null);
	}

	public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, AppResources.Styleable.RoundAngleFrameLayout);
			// layoutRadius is the fallback for every corner. With layoutRadius 8dp and
			// topLeftRadius 0, three corners are cut at 8dp and the top-left stays square. Without
			// attrs all radii stay 0 and nothing is cut.
			float radius = ta.getDimension(AppResources.Styleable.RoundAngleFrameLayout_layoutRadius, 0f);
			topLeftRadius = ta.getDimension(AppResources.Styleable.RoundAngleFrameLayout_topLeftRadius, radius);
			topRightRadius = ta.getDimension(AppResources.Styleable.RoundAngleFrameLayout_topRightRadius, radius);
			bottomLeftRadius = ta.getDimension(AppResources.Styleable.RoundAngleFrameLayout_bottomLeftRadius, radius);
			bottomRightRadius = ta.getDimension(AppResources.Styleable.RoundAngleFrameLayout_bottomRightRadius, radius);
			ta.recycle();
		}
		cornerPaint = new Paint();
		cornerPaint.setColor(Color.WHITE);
		cornerPaint.setAntiAlias(true);
		cornerPaint.setDither(true);
		cornerPaint.setStyle(Paint.Style.FILL);
		// DST_OUT keeps the destination only where the source is transparent, so this opaque fill
		// erases what lies under it; the white colour itself never shows.
		cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		layerPaint = new Paint();
		layerPaint.setAntiAlias(true);
		layerPaint.setDither(true);
		layerPaint.setXfermode(null);
	}

	@Override protected void dispatchDraw(Canvas canvas) {
		// The layer confines the erasing to the children's pixels rather than to whatever lies
		// beneath. The view's own background is drawn before dispatchDraw, so it sits outside this
		// layer.
		canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), layerPaint, Canvas.ALL_SAVE_FLAG);
		super.dispatchDraw(canvas);
		drawTopLeftCorner(canvas);
		drawTopRightCorner(canvas);
		drawBottomLeftCorner(canvas);
		drawBottomRightCorner(canvas);
		canvas.restore();
	}

	private void drawTopLeftCorner(Canvas canvas) {
		if (topLeftRadius > 0) {
			Path path1 = new Path();
			path1.moveTo(0, topLeftRadius);
			path1.lineTo(0, 0);
			path1.lineTo(topLeftRadius, 0);
			// The oval (0,0,2r,2r) is centred at (r,r), so -90 degrees is (r,0), the current
			// point, and sweeping -90 ends at (0,r). With r 10 the closed path is the sliver
			// between the corner and the arc.
			path1.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), -90, -90);
			path1.close();
			canvas.drawPath(path1, cornerPaint);
		}
	}

	private void drawTopRightCorner(Canvas canvas) {
		if (topRightRadius > 0) {
			int width = getWidth();
			Path path2 = new Path();
			path2.moveTo(width - topRightRadius, 0);
			path2.lineTo(width, 0);
			path2.lineTo(width, topRightRadius);
			// Angle 0 is (width, r), the point the last line reached; sweeping -90 ends at (width
			// - r, 0).
			path2.arcTo(new RectF(width - topRightRadius * 2, 0, width, topRightRadius * 2), 0, -90);
			path2.close();
			canvas.drawPath(path2, cornerPaint);
		}
	}

	private void drawBottomLeftCorner(Canvas canvas) {
		if (bottomLeftRadius > 0) {
			int height = getHeight();
			Path path3 = new Path();
			path3.moveTo(0, height - bottomLeftRadius);
			path3.lineTo(0, height);
			path3.lineTo(bottomLeftRadius, height);
			path3.arcTo(new RectF(0, height - bottomLeftRadius * 2, bottomLeftRadius * 2, height), 90, 90);
			path3.close();
			canvas.drawPath(path3, cornerPaint);
		}
	}

	private void drawBottomRightCorner(Canvas canvas) {
		if (bottomRightRadius > 0) {
			int height = getHeight();
			int width = getWidth();
			Path path3 = new Path();
			path3.moveTo(width - bottomRightRadius, height);
			path3.lineTo(width, height);
			path3.lineTo(width, height - bottomRightRadius);
			// Angle 0 is (width, height - r), the current point; sweeping 90 ends at (width - r,
			// height), where the path began.
			path3.arcTo(new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2, width, height), 0, 90);
			path3.close();
			canvas.drawPath(path3, cornerPaint);
		}
	}
}
