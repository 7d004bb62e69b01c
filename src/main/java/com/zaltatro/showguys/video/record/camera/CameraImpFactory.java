/*
 * Returns Camera2 only on Lollipop or later while the package-level useCamera2 switch is true;
 * otherwise returns Camera1.
 */
package com.zaltatro.showguys.video.record.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

public final class CameraImpFactory {
	/**
	 * Defaults to false, so Camera1 is chosen unless code in this package sets it.
	 */
	static boolean useCamera2 = false;

	private CameraImpFactory(){}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public final static CameraImp getCameraImp(Context context){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && useCamera2)
			return new Camera2(context);
		else return new Camera1(context);
	}
}
