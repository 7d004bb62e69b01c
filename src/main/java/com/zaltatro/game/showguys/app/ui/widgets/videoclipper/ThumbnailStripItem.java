/*
 * Draws a horizontal strip of video frame thumbnails inside a VideoCliperView and converts between
 * strip pixels and video time. loadThumbnails starts a one-shot AsyncTask that opens the video and
 * sizes the strip from the given width and height. From the duration set beforehand, that task
 * derives milliseconds per pixel and picks one frame timestamp per slot, then reports success or
 * failure to the ThumbnailListener on the UI thread. Frames are fetched lazily: each draw looks in
 * the cache and queues any missing timestamp on one background thread, which caches the scaled
 * frame and asks the owner to redraw.
 */
package com.zaltatro.game.showguys.app.ui.widgets.videoclipper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.Log;

import com.zaltatro.game.showguys.app.ui.widgets.videoclipper.cache.BitmapLruCache;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailStripItem extends VideoCliperView.ClipItem {

    /**
     * Number of slots the strip is split into; the width is divided by it and one timestamp is
     * kept per slot.
     */
    private int thumbCount = 5;
    /**
     * Slots that fit across the strip, capped at thumbCount by generateThumbnails.
     */
    private int visibleThumbCount = thumbCount;
    private int thumbWidth;
    private int thumbHeight;
    /**
     * Opened on the load task's thread, read on the frame thread, freed by release.
     */
    private MediaMetadataRetriever retriever;
    private ThumbnailLoadTask loadTask;
    private ThumbnailLoader thumbLoader = new ThumbnailLoader();
    private ThumbnailListener listener;
    private BitmapLruCache<Long, Bitmap> thumbCache;
    /**
     * Milliseconds of video per strip pixel, kept to five decimals; 0 until generateThumbnails
     * runs.
     */
    private float msPerPixel;

    /**
     * Video length in milliseconds; must be set before loadThumbnails because the load task reads
     * it.
     */
    private long duration;


    /**
     * Frame time of each slot in microseconds; null before loading and after release.
     */
    private long[] timeStamps;

    protected ThumbnailStripItem(VideoCliperView parent, ThumbnailListener listener) {
        super(parent);
        this.listener = listener;
    }

    /**
     * Rounds half down: at 2.5 ms per pixel, pixel 3 gives 7.5 and so 7 ms. BigDecimal of the
     * float keeps its exact binary value.
     */
    public long pixelToTime(int pos) {
        return new BigDecimal(pos).multiply(new BigDecimal(msPerPixel)).setScale(0, RoundingMode.HALF_DOWN).longValue();
    }

    /**
     * Inverse of pixelToTime: 1000 ms at 2.5 ms per pixel is 400 px. A zero msPerPixel makes the
     * BigDecimal division throw.
     */
    public int timeToPixel(long time) {
        return new BigDecimal(time).divide(new BigDecimal(msPerPixel), 0, RoundingMode.HALF_DOWN).intValue();
    }


    public long getDuration() {
        return duration;
    }

    @Override
    void draw(Canvas canvas) {
        if (thumbCache != null) {
            canvas.save();
            // The clip is limited to the owner's width minus both margins, so thumbnails never
            // paint past the right margin.
            float maxSpace = Math.min(width, owner.getWidth() - marginLeft - marginRight);
            canvas.clipRect(x + marginLeft, y + marginTop, maxSpace + marginLeft, y + marginTop + height);
            float leftOffset = 0;
            // The partial-slot offset is applied only when x lies beyond the owner's width;
            // otherwise thumbnails start flush at the margin.
            if (x > owner.getWidth()) {
                leftOffset = x % thumbWidth;
            }
            // First slot to draw; the sign is dropped, so x of -450 with 200 px slots starts at
            // slot 2.
            int visibleStartIndex = x / thumbWidth;
            visibleStartIndex = Math.abs(visibleStartIndex);
            // i walks slots while j counts drawn positions, and the loop stops at whichever runs
            // out first.
            for (int i = visibleStartIndex, j = 0; i < thumbCount && j < visibleThumbCount; i++, j++) {
                if (timeStamps == null) {
                    break;
                }
                long timeStamp = timeStamps[i];
                float xPos = marginLeft + thumbWidth * j + leftOffset;
                Bitmap bitmap = thumbCache.get(timeStamp);
                if (bitmap == null || bitmap.isRecycled()) {
                    // A missing or recycled bitmap is skipped this frame; once the loader caches
                    // it, its postInvalidate brings another draw.
                    thumbLoader.load(timeStamp);
                } else if (bitmap != null) {
                    canvas.drawBitmap(bitmap, xPos, y + marginTop, paint);
                }
            }
            canvas.restore();
        }

    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A running task is cancelled and the retriever freed before a new task starts; a fresh task
     * is needed because an AsyncTask runs only once. Width and height travel as strings and are
     * parsed back in generateThumbnails.
     */
    public void loadThumbnails(String videoPath, int thumbWidth, int thumbHeight) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            release();
        }

        loadTask = new ThumbnailLoadTask();
        loadTask.execute(new String[]{videoPath, "" + thumbWidth, "" + thumbHeight});
    }

    /**
     * Frees the frame source and drops the timestamps; the cache and any queued frame tasks are
     * left alone.
     */
    public void release() {
        // Clearing timeStamps makes draw return before it reaches any thumbnail.
        // On newer SDKs release() declares IOException; a failed release leaves nothing to undo.
        if (retriever != null)
            try { retriever.release(); } catch (java.io.IOException ignored) { }

        if (timeStamps != null) {
            timeStamps = null;
        }
    }

    /**
     * Results of the load task, delivered on the UI thread from onPostExecute.
     */
    interface ThumbnailListener {
        void onThumbsFailed();

        void onThumbsLoaded(long duration);
    }

    /**
     * Fetches and scales one slot's frame on the loader's worker thread.
     */
    private class ThumbnailTask implements Runnable {

        private long timeStamp;

        ThumbnailTask(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        @Override
        public void run() {
            try {
                // Takes the sync frame nearest the timestamp, so the image can come from a
                // slightly different time.
                Bitmap bitmap = retriever.getFrameAtTime(timeStamp, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Scaled to one slot's size; OPTIONS_RECYCLE_INPUT frees the full-size frame
                // afterwards.
                Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, thumbWidth, thumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                if (thumb != null) {
                    thumbCache.put(timeStamp, thumb);
                    // Clearing the pending entry after caching lets a later draw request this
                    // timestamp again if the cache drops it.
                    thumbLoader.removePending(timeStamp);
                    // postInvalidate because this runs off the UI thread.
                    owner.postInvalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The entry is cleared on failure too, so the next draw retries the frame.
                thumbLoader.removePending(timeStamp);
            }

        }
    }

    /**
     * Draw asks for every missing slot on every frame, but each timestamp is queued at most once
     * until its task clears it.
     */
    private class ThumbnailLoader {
        /**
         * One worker thread, so frames are extracted one at a time in request order.
         */
        private ExecutorService executor = Executors.newSingleThreadExecutor();
        private HashMap<Long, Runnable> pendingTasks = new HashMap<>();

        /**
         * Synchronized because load runs on the UI thread and removePending on the worker thread,
         * and HashMap is not thread-safe.
         */
        public synchronized void load(long timeStamp) {
            if (!pendingTasks.containsKey(timeStamp)) {
                Runnable task = new ThumbnailTask(timeStamp);
                pendingTasks.put(timeStamp, task);
                executor.submit(task);
            }
        }

        public synchronized void removePending(long timeStamp) {
            pendingTasks.remove(timeStamp);
        }
    }

    /**
     * Raw AsyncTask: the background step prepares the strip and the UI-thread step reports to the
     * listener.
     */
    private class ThumbnailLoadTask extends AsyncTask {


        @Override
        protected Object doInBackground(Object[] params) {
            // execute received the String[] itself as its varargs array, so this cast holds.
            return generateThumbnails((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((Boolean) result);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((Integer[]) values);
        }

        /**
         * Any exception, such as an unparsable number or a zero width, ends with false, and
         * onThumbsFailed follows.
         */
        protected Boolean generateThumbnails(String... params) {
            Boolean result = true;
            try {
                retriever = new MediaMetadataRetriever();
                Log.d(TAG, params[0]);
                retriever.setDataSource(params[0]);
                int screenWidth = Integer.parseInt(params[1]);
                width = screenWidth;
                height = Integer.parseInt(params[2]);

                // Example: 10000 ms over 1000 px gives 10.00000 ms per pixel; a width of 0 makes
                // this division throw.
                msPerPixel = new BigDecimal(duration).divide(new BigDecimal(screenWidth), 5, RoundingMode.HALF_DOWN).floatValue();
                // Widths below thumbCount give 0 here, and the modulo below then throws, failing
                // the load.
                thumbWidth = screenWidth / thumbCount;
                thumbHeight = height;
                // Rounds up to whole slots: 1000 / 200 gives 5, 1003 / 200 gives 6, which the next
                // check caps at 5.
                visibleThumbCount = (screenWidth % thumbWidth == 0) ? screenWidth / thumbWidth : screenWidth / thumbWidth + 1;
                Log.d(TAG, "mspp==>" + msPerPixel + " screenWidth==>" + screenWidth + " mThumbWidth==>" + thumbWidth + " width==>" + width);
                if (visibleThumbCount > thumbCount)
                    visibleThumbCount = thumbCount;
                thumbCache = new BitmapLruCache<>(visibleThumbCount * 3);// 预留3份缓存
                timeStamps = new long[thumbCount];
                for (int i = 0; i < thumbCount; i++) {
                    // Slot start times converted to microseconds, the unit getFrameAtTime takes:
                    // slot 1 at 200 px and 10 ms per pixel is 2,000,000.
                    long timeStamp = (long) ((thumbWidth * msPerPixel * i) * 1000);
                    timeStamps[i] = timeStamp;
                    Log.d(TAG, "timeStrip==>" + timeStamp);
                }

                Log.d(TAG, "duration==>" + duration + " thumbCount==>" + thumbCount + " visibleThumbCount==>" + visibleThumbCount);
            } catch (Exception e) {
                Log.d(TAG, e.toString());
                result = false;
            }
            return result;
        }

        /**
         * Runs on the UI thread; the result picks which listener method fires.
         */
        protected void handleResult(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (listener != null) {
                    listener.onThumbsLoaded(duration);
                }
            } else {
                if (listener != null) {
                    listener.onThumbsFailed();
                }
            }
        }

        protected void handleProgress(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
