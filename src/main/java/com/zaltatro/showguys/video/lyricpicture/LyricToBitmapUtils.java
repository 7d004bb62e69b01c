/*
 * Renders lyric text, plus an optional flag image, onto an ARGB_8888 bitmap and writes it out as a
 * PNG. The first decodePng opens the file, then calls createBitmap and drawLyricAndFlag, which
 * decodes the flag with decodeBitmap before drawing. decodeBitmap reads only the image bounds
 * first, then asks computeSampleSize and computeInitialSampleSize for a shrink factor that fits a
 * pixel budget. parseLyricToRow is separate: it loads a lyric file and returns the rows that
 * overlap a time window. Every method is static and no state is shared between calls.
 */
package com.zaltatro.showguys.video.lyricpicture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LyricToBitmapUtils {

	/**
	 * The output file is opened before the bitmap is allocated, so a bad path fails without any
	 * drawing. The flag is decoded to fit about pathW*pathH pixels and drawn at (left, top). The
	 * bitmap is recycled after compression, and the stream is closed in finally.
	 */
	public static void decodePng(int bWidth,int bHeight,String path, String lyricStr,String flagPicPath, float top, float left, int pathW,int pathH) {
		BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));
            Bitmap bitmap = createBitmap(bWidth, bHeight);
            drawLyricAndFlag(bitmap,lyricStr, flagPicPath,top,left,pathW,pathH);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
            bitmap.recycle();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        }finally{
        	if (bos != null){
        		try {
        			bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
    }
	
	/**
	 * Unlike the other overload, this one leaves the bitmap for the caller to recycle. Only the
	 * open failure is caught, and the stream is closed in finally.
	 */
	public static void decodePng(String outputFilePath, Bitmap bitmap){
		BufferedOutputStream bos = null;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(outputFilePath));
		    bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);
		} catch (FileNotFoundException fnfe) {
		    fnfe.printStackTrace();
		}finally{
			if (bos != null){
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    
    public static Bitmap createBitmap(int bWidth,int bHeight){
    	return Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * This overload owns the decoded flag and recycles it right after drawing. If decoding gives
     * null, the lyric is still drawn, starting at the top margin.
     */
    public static void drawLyricAndFlag(Bitmap bitmap,String lyricStr, String flagPicPath, float top, float left, int pathW, int pathH){
    	Bitmap bFlag = decodeBitmap(flagPicPath,pathW,pathH);
		drawLyricAndFlag(bitmap,lyricStr, bFlag, top, left);
		if (bFlag != null){
			bFlag.recycle();
		}
    }
    
    /**
     * The flag's top-left corner goes at (left, top). The first text baseline is the flag height
     * plus 20, whatever top is, and 30 px margins on each side give maxW. Example: a 460-wide
     * bitmap with a 40-px-high flag gives maxW 400 and a baseline y of 60, and a 300-px line is
     * centered at x = (400-300)/2+30 = 80.
     */
    public static void drawLyricAndFlag(Bitmap bitmap,String lyricStr, Bitmap bFlag, float top, float left){
    	Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		
		if (bFlag != null) {
			canvas.drawBitmap(bFlag, left, top, null);
		}
		if (!TextUtils.isEmpty(lyricStr)) {
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			paint.setDither(true);
			paint.setFilterBitmap(true);
			paint.setShadowLayer(1.0F, 1.0F, 1.0F, Color.parseColor("#646464"));
			paint.setSubpixelText(true);
			paint.setAntiAlias(true);
			paint.setColor(Color.WHITE);
			paint.setTextSize(22);
			int flagHeight = 0;
			if (bFlag != null){
				flagHeight = bFlag.getHeight();
			}
			float lHeight = flagHeight + 20;
			float maxW = bitmap.getWidth() - 60;
			float wid = paint.measureText(lyricStr);
			if (wid <= maxW) {
				float newPicL = (maxW - wid) / 2 + 30;
				canvas.drawText(lyricStr, newPicL, lHeight, paint);
			} else {
				// 读取长度
				int len = lyricStr.length();
				// Text that does not fit is wrapped by character. Each pass grows a substring from
				// iStart until it passes maxW or reaches the end, then backs off one character,
				// draws that piece centered and moves iStart on. h counts the lines drawn, so each
				// line sits lyrH (22+10 = 32 px) below the one before.
				boolean flag = true;
				int iStart = 0;
				int h = 0;
				float lyrH = paint.getTextSize()+10;
				// 画歌词
				while (flag) {
					boolean iflag = false;
					for (int i = iStart + 1; i <= len; i++) {
						String temp = lyricStr.substring(iStart, i);
						wid = paint.measureText(temp);
						if (wid > maxW || i == len) {
							// The i - 1 > iStart check keeps at least one character per line, so a
							// glyph wider than maxW is still drawn and the loop always moves
							// forward.
							if (wid > maxW && i - 1 > iStart) {
								i--;
								temp = lyricStr.substring(iStart, i);
								wid = paint.measureText(temp);
							}
							// 写歌词
							float newLyricH = lHeight + h * lyrH;
							float newPicL = (maxW - wid) / 2 + 30;
							canvas.drawText(temp, newPicL, newLyricH, paint);
							iflag = true;
							iStart = i;
							// Only a piece that ends at the string's end stops the outer loop.
							// After a back-off, i is below len, so the rest of the text is drawn
							// on the next pass.
							if (i == len) {
								flag = false;
							}
							break;
						}
					}
					if (iflag) {
						h++;
					}
				}
			}
			
		}
    }
    
    
    /**
     * The first decodeFile fills only outWidth and outHeight, and computeSampleSize turns them
     * into a shrink factor. On OutOfMemoryError it asks for garbage collection and retries once.
     * Any failure returns null, which drawLyricAndFlag treats as no flag.
     */
    public static Bitmap decodeBitmap(String path, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = computeSampleSize(opts, -1, (w * h));
        opts.inJustDecodeBounds = false;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // ARGB_8888 keeps the colors and alpha channel of the flag.
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inDither = true;
        Bitmap bit = null;
        try {
            bit = BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e1) {
        	System.gc();
            try {
                bit = BitmapFactory.decodeFile(path, opts);
            } catch (OutOfMemoryError e) {
           }
        } catch (Exception e) {
        }
        return bit;
    }
    
    /**
     * Rounds the initial factor up to a power of two when it is 8 or less, and otherwise up to a
     * multiple of 8. Examples: 3 gives 4, 9 gives 16 and 17 gives 24.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {  
        final int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);  
        int roundedSize;  
        if (initialSize <= 8) {  
            roundedSize = 1;  
            while (roundedSize < initialSize) {  
                roundedSize <<= 1;  
            }  
        } else {  
            roundedSize = (initialSize + 7) / 8 * 8;  
        }  
        return roundedSize;  
    }

    /**
     * lowerBound is the smallest factor that brings width*height within maxNumOfPixels. upperBound
     * is the largest factor that keeps both sides at least minSideLength, or 128 when
     * minSideLength is -1. Example: a 400x200 image with a budget of 10000 gives ceil(sqrt(8)) =
     * 3, which is returned because minSideLength is -1.
     */
    public static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {  
        final double w = options.outWidth;  
        final double h = options.outHeight;  
        final int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt((w * h) / maxNumOfPixels));  
        final int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength),  
                Math.floor(h / minSideLength));  
        // When the two limits conflict, the pixel budget wins.
        if (upperBound < lowerBound) {  
            return lowerBound;  
        }  
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {  
            return 1;  
        } else if (minSideLength == -1) {  
            return lowerBound;  
        } else {  
            return upperBound;  
        }  
    }
    
	
	/**
	 * Returns null only when the lyric cannot be loaded. Otherwise it returns, in file order, the
	 * rows whose span of begin to begin+delay overlaps the window; rowPng is left unset. The break
	 * relies on rows being sorted by begin time.
	 */
	public static ArrayList<LyricRowInfo> parseLyricToRow(String lyricPath, long lyricStartTime, long lyricEndTime){
		LyricInfo mLyricInfo = null;
		try {
			mLyricInfo = LyricManager.getInstance().loadLyric(lyricPath);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// 当前歌词不能获取
		if (mLyricInfo == null) return null;
		
		ArrayList<LyricRowInfo> lyricRowInfos = new ArrayList<LyricRowInfo>();
		
		LyricRowInfo lyricRowInfo = null;
		int rTotal = mLyricInfo.lyricData.getWords().length;
		long mBeginTime[] = mLyricInfo.lyricData.getRowBeginTime();// 开始时间
		long mDelayTime[] = mLyricInfo.lyricData.getRowDelayTime();
		for (int index = 0; index < rTotal; index++) {
			lyricRowInfo = new LyricRowInfo();
			lyricRowInfo.startTime = mBeginTime[index];
			lyricRowInfo.endTime = mBeginTime[index] + mDelayTime[index];
			// Both bounds are inclusive: a row that starts exactly at lyricEndTime, or ends
			// exactly at lyricStartTime, is kept.
			if (lyricEndTime < lyricRowInfo.startTime)  break;
			if (lyricStartTime > lyricRowInfo.endTime) continue;
			StringBuilder rowWordsBuffer = new StringBuilder();
			String[] rowWordsArray = mLyricInfo.lyricData.getWords()[index];
			// The words are joined with no separator, the same way Lyricpicture.GetRowString joins
			// them.
			for (int j = 0; j < rowWordsArray.length; j++) {
				String word = rowWordsArray[j];
				rowWordsBuffer.append(word);
			}
			lyricRowInfo.lyric = rowWordsBuffer.toString();
			lyricRowInfos.add(lyricRowInfo);
		}
		return lyricRowInfos;
	}
}
