/*
 * A GLSurfaceView subclass with only the XML constructor; it sets no renderer or behaviour of its
 * own.
 */
package com.zaltatro.game.showguys.home.widgets;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class SimpleVideoView extends GLSurfaceView {

	public SimpleVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
