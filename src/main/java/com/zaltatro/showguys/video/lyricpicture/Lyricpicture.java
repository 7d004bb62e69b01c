/*
 * Renders each lyric row that overlaps a time window as centered white text on a fixed 460x100
 * bitmap. It saves each one as a PNG and records its path along with start and end times relative
 * to the window start. Init must succeed first: it loads the lyric, caches each row's begin and
 * end times, and sizes the result arrays to the row count. GetLricPicture then walks the rows,
 * draws each with GetLyricBitmap and saves it with saveMyBitmap. The getters return the live
 * arrays, of which only the first GetPictureCount entries belong to the latest call.
 */
package com.zaltatro.showguys.video.lyricpicture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;

import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.render.utils.PaintMetrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Lyricpicture
{
    
    private String srcFilename; 
    /**
     * Used as the directory for the pictures, which are named test0.png, test1.png and so on in
     * output order.
     */
    private String tmpFilename;
    
    private LyricManager mLyricManager; 
    
    private LyricInfo mLyricInfo;
    
    /**
     * mTotalRows and the arrays below are indexed by row; mEndTime[i] is mBeginTime[i] +
     * mDelayTime[i].
     */
    private int mTotalRows;
    private int mCount;
    private long[] mBeginTime;
    private long[] mDelayTime;
    private long[] mEndTime;
    
    /**
     * These are sized to the row count, the most pictures GetLricPicture can produce. Entries past
     * mCount keep values from earlier calls.
     */
    private String[] mFilename;
    
    /**
     * Times are relative to the window start given to GetLricPicture, and are clamped at 0.
     */
    private long[] gBeginTime;
    private long[] gEndTime;
    
    private int pngWidth = 460; 
    private int pngHeight = 100;
    
    public Lyricpicture(int w, int h)
    {
    	
    }

    /**
     * Returns false when the lyric cannot be loaded and leaves the arrays from any earlier Init
     * untouched. The other methods read these arrays, so they need a successful Init first.
     */
    public boolean Init(String filename, String rsfilename)
    {
        srcFilename = filename;
        tmpFilename = rsfilename;
        
        mLyricManager =  LyricManager.getInstance();
        
        try {
			mLyricInfo = LyricManager.getInstance().loadLyric(srcFilename);
		} catch (Throwable e) {
			mLyricInfo = null;
			e.printStackTrace();
		}
        
        if (mLyricInfo != null)
        {
            mTotalRows = mLyricInfo.lyricData.getWords().length;
            mBeginTime = mLyricInfo.lyricData.getRowBeginTime();
            mDelayTime = mLyricInfo.lyricData.getRowDelayTime();
            mEndTime = new long[mTotalRows];
            
            mFilename = new String[mTotalRows];
            gBeginTime = new long[mTotalRows];
            gEndTime = new long[mTotalRows];
            // Resets the picture count; GetLricPicture resets it too, so each call starts over.
            mCount = 0;
            
            for (int index = 0; index < mTotalRows; index++)
            {
                mEndTime[index] = mBeginTime[index] + mDelayTime[index];
            }
            
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Joins the row's words with no separator; index must be a valid row.
     */
    public String GetRowString(int index)
    {
        String rowWordsArray[] = mLyricInfo.lyricData.getWords()[index];
        int rowWordsNum = rowWordsArray.length;
        String rowWordsStr;
        StringBuilder rowWordsBuffer = new StringBuilder();

        for (int i = 0; i < rowWordsNum; i++)
        {
            String word = rowWordsArray[i];
            rowWordsBuffer.append(word);
        }

        rowWordsStr = rowWordsBuffer.toString();
        
        return rowWordsStr;
    }
    
    public String[] GetRowWord(int index)
    {
        String rowWordsArray[] = mLyricInfo.lyricData.getWords()[index];
        
        return rowWordsArray;
    }
    
    /**
     * A row that fits is drawn once, centered, with baseline (50 + text height)/2 - descent. A
     * wider row is split into two lines at a word boundary. The second line's baseline is (100 +
     * text height)/2 - descent, which puts it 25 px below the first. The second line is not
     * measured again.
     */
    private Bitmap GetLyricBitmap(String lyricRowStr, int index)
    {
        

        int width = pngWidth;
        int height = pngHeight;
        Typeface kgfangzheng = Typeface.create("\u5b8b\u4f53", Typeface.BOLD);
        
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setSubpixelText(true);
        paint.setTypeface(kgfangzheng);
        paint.setAlpha(0x100);
        paint.setColor(Color.WHITE);
        paint.setTextSize(22);
        float msgWidth = paint.measureText(lyricRowStr);

        if (msgWidth <= width)
        {
            float offsetY = 0.0f;
            offsetY = height / 2;
            float x = (float)(width - msgWidth) / 2;
            float y = ((float)offsetY + PaintMetrics.getTextHeight(paint)) / 2
                    - PaintMetrics.getDescent(paint);
            canvas.drawText(lyricRowStr, x, y, paint);
        }
        else
        {
            // Split the row into two lines at the first word that overflows the width
            String tmpstr1 = new String();
            String tmpstr2 = new String();
            
            String rowWordsArray[] = GetRowWord(index);
            int i;
            // Stops at the first word that pushes the running text past width. If that is the very
            // first word, i is 0 and the whole row goes onto the second line.
            for (i = 0; i < rowWordsArray.length; i++)
            {
                tmpstr1 = tmpstr1 + rowWordsArray[i];
                if (paint.measureText(tmpstr1) > width)
                {
                    break;
                }
            }
            
            // The text is rebuilt from the start because the loop above has already appended the
            // overflowing word.
            tmpstr1 = "";
            for (int k = 0; k < i; k++)
            {
                tmpstr1 = tmpstr1 + rowWordsArray[k];
            }
            
            for (int k = i; k < rowWordsArray.length; k++)
            {
                tmpstr2 = tmpstr2 + rowWordsArray[k];
            }

            msgWidth = paint.measureText(tmpstr1);
            int offsetY = 0;
            
            float x = (float)(width - msgWidth) / 2;

            float y = ((float)offsetY + height / 2.0f + PaintMetrics.getTextHeight(paint)) / 2
                    - PaintMetrics.getDescent(paint);
            canvas.drawText(tmpstr1, x, y, paint);

            msgWidth = paint.measureText(tmpstr2);
            offsetY = 0;
            
            x = (float)(width - msgWidth) / 2;

            y = ((float)(offsetY + height) + PaintMetrics.getTextHeight(paint)) / 2
                    - PaintMetrics.getDescent(paint);
            canvas.drawText(tmpstr2, x, y, paint);
        }

        
        return bitmap;
    }
    
    
    /**
     * Each call counts its pictures from 0. Returns false at the first save failure, keeping the
     * pictures and count produced so far.
     */
    public boolean GetLricPicture(long starttime, long endtime)
    {
        mCount = 0;
        for (int index = 0; index < mTotalRows; index++)
        {
            // The break relies on rows being sorted by begin time, and the checks are inclusive,
            // the same as in parseLyricToRow.
            if (endtime < mBeginTime[index])
            {
                break;
            }
            
            if (starttime > mEndTime[index])
            {
                continue;
            }
            
            String lyricRowStr = GetRowString(index);
            
            Bitmap tmpbitmap = GetLyricBitmap(lyricRowStr, index);
            
            // Names come from mCount, so each call writes test0.png onward again and overwrites
            // the files of the call before.
            String tmpfilename = tmpFilename + "/test" + mCount + ".png";
            boolean ret = saveMyBitmap(tmpfilename, tmpbitmap);
            if (false == ret)
            {
                return false;
            }

            mFilename[mCount] = tmpfilename;
            
            // Example: for a window starting at 10000, a row from 9000 to 12000 gets start 0
            // (clamped from -1000) and end 2000.
            gBeginTime[mCount] = mBeginTime[index] - starttime;
            if (gBeginTime[mCount] < 0)
            {
                gBeginTime[mCount] = 0;
            }
            
            gEndTime[mCount] = mEndTime[index] - starttime;
            if (gEndTime[mCount] < 0)
            {
                gEndTime[mCount] = 0;
            }
            
            mCount++;
        }

        return true;
    }
    
    public int GetPictureCount()
    {
        return mCount;
    }

    public long[] GetStartTime()
    {
        return gBeginTime;
    }

    public String[] GetPicFilename()
    {
        return mFilename;
    }

    public long[] GetEndTime()
    {
        return gEndTime;
    }

    public void Release()
    {
    	
    }

    
    /**
     * Logs a close failure instead of throwing it, so the error paths in saveMyBitmap can still
     * return false.
     */
    private static void closeQuietly(FileOutputStream out)
    {
        try
        {
            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first step that fails: create, open, compress, flush or close. The
     * stream is closed on compress and flush failures. If the file already exists, createNewFile's
     * false result is ignored and FileOutputStream overwrites it. The parameter hides the
     * srcFilename field.
     */
    public Boolean saveMyBitmap(String srcFilename, Bitmap mBitmap)
    {
        Log.i("ndk-log","saveMyBitmap " + srcFilename);
        File file = new File(srcFilename);
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            return false;
        }
        FileOutputStream fOut = null;
        try
        {
            fOut = new FileOutputStream(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }

        try
        {
            if (!mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut))
            {
                closeQuietly(fOut);
                return false;
            }
        }
        catch (Exception e)
        {
            closeQuietly(fOut);
            return false;
        }
        
        try
        {
            fOut.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            closeQuietly(fOut);
            return false;
        }
        try
        {
            fOut.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
}
