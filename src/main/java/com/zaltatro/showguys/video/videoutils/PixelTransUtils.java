/*
 * Native pixel conversion routines for ARGB, I420, YV12 and NV21 buffers. trans reads a
 * PixelTransInfo and sends it to one of four of these routines according to transType.
 */
package com.zaltatro.showguys.video.videoutils;

import com.zaltatro.showguys.video.media.PixelTransInfo;

public class PixelTransUtils {
	/**
	 * The native library that implements these methods must be loaded before the first call, or an
	 * UnsatisfiedLinkError is thrown.
	 */
	public native static void ARGBToI420(byte[] src, int srcWidth, int srcHeight, byte[] dest, int destWidth, int destHeight, int rotate);
	public native static void ARGBToY12(byte[] src, int srcWidth, int srcHeight, byte[] dest, int destWidth, int destHeight, int rotate);
	public native static void I420ToYv12(byte[] src, int srcWidth, int srcHeight, byte[] dest, int destWidth, int destHeight, int rotate);
	public native static void Yv12ToI420(byte[] src, int srcWidth, int srcHeight, byte[] dest, int destWidth, int destHeight, int rotate);
	public native static void Yv12ToRBGA(byte[] src, int srcWidth, int srcHeight, byte[] dest, int width, int hight);
	public native static void I420ToRBGA(byte[] src, int srcWidth, int srcHeight, byte[] dest, int width, int hight);
	public native static void Yv12Format(byte[] src, int srcWidth, int srcHeight, byte[] dest, int width, int hight);
	public native static void I420Format(byte[] src, int srcWidth, int srcHeight, byte[] dest, int width, int hight);
	public native static void Nv21Scale(byte[] src, int srcWidth, int srcHeight, byte[] dest, int destWidth, int destHeight, int rotate);
	public native static void Nv21ToArgbScale(byte[] src, int srcWidth, int srcHeight, byte[] dest, int destWidth, int destHeight, int rotate);

	/**
	 * Null input, or a transType outside 1 to 4, does nothing.
	 */
	public static void trans(PixelTransInfo pixelTransInfo) {
		if(pixelTransInfo != null) {
			switch(pixelTransInfo.transType) {
			// ARGB -> YV12
			case	4:
				ARGBToY12(pixelTransInfo.src,pixelTransInfo.width,pixelTransInfo.height,pixelTransInfo.dest,pixelTransInfo.destWidth,pixelTransInfo.destHeight,pixelTransInfo.rotate);
				break;
			// ARGB -> I420
			case	3:
				ARGBToI420(pixelTransInfo.src,pixelTransInfo.width,pixelTransInfo.height,pixelTransInfo.dest,pixelTransInfo.destWidth,pixelTransInfo.destHeight,pixelTransInfo.rotate);
				break;
			// I420 -> RGBA
			case	1:
				// The RGBA routines take stride and sliceHeight as the output size instead of
				// destWidth and destHeight, and they take no rotation.
				I420ToRBGA(pixelTransInfo.src,pixelTransInfo.width,pixelTransInfo.height,pixelTransInfo.dest,pixelTransInfo.stride,pixelTransInfo.sliceHeight);
				break;
			// YV12 -> RGBA
			case	2:
				Yv12ToRBGA(pixelTransInfo.src,pixelTransInfo.width,pixelTransInfo.height,pixelTransInfo.dest,pixelTransInfo.stride,pixelTransInfo.sliceHeight);
				break;
			}

		}

	}
}
