/*
 * Loads an audio file in the background, turns its per-frame gains into normalized waveform levels
 * at several resolutions, and draws the current zoom level as vertical lines, colouring the
 * selected span differently. load starts a WaveformLoadTask whose background step fills soundFile,
 * sampleRate, samplesPerFrame and the level arrays. Its UI-thread step sets levelsReady and clears
 * heights, so drawItem rebuilds pixel heights on the next draw. Horizontal drags scroll through
 * offsetX. The millisecond and pixel conversions and getLevelLength read levelScales and
 * levelLengths, so they need a finished load.
 */
package com.zaltatro.game.showguys.app.ui.widgets.audiocliper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;

import com.zaltatro.game.showguys.app.ui.widgets.audiocliper.soundfile.SoundFile;

import java.io.File;
import java.io.IOException;

public class WaveformDrawer extends WaveClipView.ClipElement
{

	/**
	 * Callbacks for the load outcome and for touch events; onTouchMove receives the horizontal
	 * delta of each nonzero drag step.
	 */
	interface WaveformListener
	{
		public void onLoaded();

		public void onTouchMove(float dx);

		public void onTouchDown(float x);

		public void onTouchUp(float x);

		public void onLoadFailed();
	}

	private File audioFile;
	private String extension;
	private WaveformListener listener;
	private SoundFile soundFile;
	private Paint selectedPaint;
	private int selectedColor;
	private int unselectedColor;
	private int levelCount;
	/**
	 * levels[z] holds heights from 0 to 1 for zoom level z; levelLengths[z] and levelScales[z]
	 * give its sample count and its pixels per frame.
	 */
	private double[][] levels;
	private int[] levelLengths;
	private double[] levelScales;
	private int[] heights;
	/**
	 * Replaced by computeLevels once a file has loaded.
	 */
	private int zoomLevel = 3;
	private int maxScroll;
	private int sampleRate;
	private int samplesPerFrame;
	private int selectionStart;
	private int selectionEnd;
	private Paint unselectedPaint;
	private boolean levelsReady;

	protected WaveformDrawer(WaveClipView waveClipView,
			WaveformListener waveformApi)
	{
		super(waveClipView);
		listener = waveformApi;
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The waveform lines themselves use selectedPaint or unselectedPaint, which get their
		// colours from the setters below.
		paint.setColor(Color.GREEN);
	}

	public void load(String filePath)
	{
		// levelsReady is dropped before the task starts so drawItem draws nothing while the new
		// file loads.
		levelsReady = false;
		audioFile = new File(filePath);
		extension = getExtension(filePath);
		WaveformLoadTask fileLoadTask = new WaveformLoadTask();
		fileLoadTask.execute(filePath);
	}

	public void setSelectedColor(int selectedColor)
	{
		this.selectedColor = selectedColor;
		selectedPaint.setColor(selectedColor);
	}

	public void setUnselectedColor(int unselectedColor)
	{
		this.unselectedColor = unselectedColor;
		unselectedPaint.setColor(unselectedColor);
	}

	public int millisecToPixel(long ms)
	{
		// pixels = ms * sampleRate * scale / (1000 * samplesPerFrame), rounded by adding 0.5. With
		// 44100 Hz, 1024 samples per frame and scale 0.5 (zoom 2), 1000 ms gives 21.53 + 0.5, so
		// 22 px.
		return (int) ((1.0 * ms * sampleRate * levelScales[zoomLevel] / (1000.0 * samplesPerFrame)) + 0.5);
	}

	public long pixelToMillisec(long px)
	{
		// This inverts millisecToPixel. With the same figures, 22 px gives 1021.68 + 0.5, so 1022
		// ms; rounding keeps the round trip inexact.
		return (int) (px * (1000.0 * samplesPerFrame)
				/ (sampleRate * levelScales[zoomLevel]) + 0.5);
	}

	public int getLevelLength()
	{
		return levelLengths[zoomLevel];
	}

	public void setSelectionStart(int start)
	{
		selectionStart = start;
	}

	public void setSelectionEnd(int end)
	{
		selectionEnd = end;
	}

	@Override
	protected boolean hitTest(float x, float y)
	{
		// The right edge is tested against itemWidth - marginRight without offsetX, while the left
		// edge and the vertical bounds include the offsets.
		return x > offsetX + marginLeft && x < itemWidth - marginRight
				&& y > offsetY + marginTop && y < offsetY + itemHeight
				+ marginTop;
	}

	private String getExtension(String filename)
	{
		int dot = filename.lastIndexOf('.');
		// The suffix keeps the dot, so "a/b.mp3" yields ".mp3".
		return dot < 0 ? "" : filename.substring(dot, filename.length());
	}

	private void computeLevels()
	{
		int[] lens = soundFile.getFrameGains();
		int frames = soundFile.getNumFrames();
		double[] gains = new double[frames];
		double range = 1.0;
		int histogram[] = new int[256];

		// Each gain is smoothed with its neighbours. Inner frames take a three-frame mean and the
		// two end frames a two-frame mean; one or two frames are copied unchanged.
		if (frames == 1)
		{
			gains[0] = lens[0];
		} else if (frames == 2)
		{
			gains[0] = lens[0];
			gains[1] = lens[1];
		} else if (frames > 2)
		{
			gains[0] = lens[0] / 2.0 + lens[1] / 2.0;
			for (int i = 1; i < frames - 1; i++)
			{
				gains[i] = lens[i - 1] / 3.0 + lens[i] / 3.0 + lens[i + 1] / 3.0;
			}
			gains[frames - 1] = lens[frames - 2] / 2.0 + lens[frames - 1] / 2.0;
		}

		for (int i = 0; i < frames; i++)
		{
			if (gains[i] > range)
			{
				range = gains[i];
			}
		}

		// range starts at 1.0, so scaleFactor shrinks only when the loudest smoothed gain exceeds
		// 255. This maps gains into 0..255 for the 256-bucket histogram.
		double scaleFactor = 1.0;
		if (range > 255.0) {
			scaleFactor = 255.0 / range;
		}

		double max = 0.0;
		for (int i = 0; i < frames; i++)
		{
			int h = (int) (gains[i] * scaleFactor);
			if (h < 0)
			{
				h = 0;
			}
			if (h > 255)
			{
				h = 255;
			}
			if (h > max)
			{
				max = h;
			}
			histogram[h] += 1;
		}

		// min stops just past the quietest 5% of frames, and max walks down from the loudest
		// bucket past about 1% of frames, never below 2. With 2000 frames these counts are 100 and
		// 20. Gains are then mapped so min becomes 0 and max becomes 1, clipped, and squared,
		// which pushes small values further toward 0.
		double min = 0.0;
		int 	total = 0;
		for (min = 0; min < 255.0 && total < frames / 20; min += 1) {
			total += histogram[(int)min];
		}
		
		total = 0;
		for (; max > 2.0 && total < frames / 100; max -= 1) {
			total += histogram[(int)max];
		}
		
		double[] heightsAve = new double[frames];
		range = max - min;

		for (int i = 0; i < frames; i++)
		{
			double value = (gains[i] * scaleFactor - min) / range;
			if (value < 0)
			{
				value = 0;
			}
			if (value > 1)
			{
				value = 1;
			}
			heightsAve[i] = value * value;
		}
		levelCount = 5;
		levelLengths = new int[5];
		levelScales = new double[5];
		levels = new double[5][];

		// Level 0 is doubled, with interpolated values
		levelLengths[0] = frames * 2;
		levelScales[0] = 2.0;
		levels[0] = new double[levelLengths[0]];
		if (frames > 0)
		{
			// Each frame gives two samples: the mean of it and the previous frame, then the frame
			// itself. The first pair uses half of the first value.
			levels[0][0] = 0.5 * heightsAve[0];
			levels[0][1] = heightsAve[0];
		}
		for (int i = 1; i < frames; i++)
		{
			levels[0][2 * i] = 0.5 * (heightsAve[i - 1] + heightsAve[i]);
			levels[0][2 * i + 1] = heightsAve[i];
		}

		// Level 1 is normal
		levelLengths[1] = frames;
		levels[1] = new double[levelLengths[1]];
		levelScales[1] = 1.0;
		for (int i = 0; i < levelLengths[1]; i++)
		{
			levels[1][i] = heightsAve[i];
		}

		// Levels 2 and up are half-resolution
		for (int j = 2; j < levelCount; j++)
		{
			// Each further level averages pairs of the previous one, dropping an odd last sample.
			// With 2000 frames the lengths run 4000, 2000, 1000, 500, 250.
			levelLengths[j] = levelLengths[j - 1] / 2;
			levels[j] = new double[levelLengths[j]];
			levelScales[j] = levelScales[j - 1] / 2.0;
			for (int i = 0; i < levelLengths[j]; i++)
			{
				levels[j][i] = 0.5 * (levels[j - 1][2 * i] + levels[j - 1][2 * i + 1]);
			}
		}

		// Longer files start at a coarser level; 2000 frames select level 2, which has 1000
		// samples.
		if (frames > 5000)
		{
			zoomLevel = 3;
		} else if (frames > 1000)
		{
			zoomLevel = 2;
		} else if (frames > 300)
		{
			zoomLevel = 1;
		} else
		{
			zoomLevel = 0;
		}
	}

	private void computeHeights()
	{
		// Heights are scaled to half the item height minus one because lines extend both ways from
		// the centre. maxScroll is how far the waveform runs past the visible width: 1000 heights,
		// itemWidth 400 and marginRight 10 give 620.
		int halfHeight = (getItemHeight() / 2) - 1;
		heights = new int[levelLengths[zoomLevel]];
		for (int i = 0; i < levelLengths[zoomLevel]; i++)
		{
			heights[i] = (int) (halfHeight * levels[zoomLevel][i]);
		}
		maxScroll = heights.length - itemWidth + 2 * marginRight;
	}

	protected void drawLine(Canvas canvas, int x, int startY, int endY,
			Paint paint)
	{
		canvas.drawLine(x, startY, x, endY, paint);
	}

	@Override
	void drawItem(Canvas canvas)
	{
		if (levelsReady)
		{
			if (heights == null)
			{
				computeHeights();
			}
			Paint paint = null;

			int width = getItemWidth() - marginLeft - marginRight;
			int height = getItemHeight();
			// dragBy keeps offsetX at or below 0, so its magnitude is the index of the first level
			// sample shown. At most width lines are drawn, fewer when the data runs out.
			int x = Math.abs(offsetX);
			int arrayLength = heights.length;
			int maxLength = 0;
			int ctr = height / 2;
			int endX = 0;
			maxLength = arrayLength - x;
			endX = maxLength > width ? width : maxLength;
			for (int i = 0; i < endX; i++)
			{
				// Line i shows level sample i + x, and the selection test uses the same index, so
				// selectionStart and selectionEnd are in level samples.
				paint = i + x >= selectionStart && i + x < selectionEnd ? selectedPaint : unselectedPaint;
				// Each line spans from ctr - h to ctr + 1 + h, so a silent frame still draws a
				// one-pixel line.
				drawLine(canvas, i + marginLeft, offsetY + marginTop + ctr
						- heights[i + x], offsetY + marginTop + ctr + 1
						+ heights[i + x], paint);
			}
		}
	}

	@Override
	protected boolean onTouch(MotionEvent event)
	{
		float x = event.getX();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			if (listener != null)
			{
				listener.onTouchDown(event.getX());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// -10086 marks that no touch is in progress
			if (lastTouchX == -10086.0F)
			{
				lastTouchX = x;
			}
			dragBy(event.getX());
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_UP:
			lastTouchX = -10086.0F;
			if (listener != null)
			{
				listener.onTouchUp(event.getX());
			}
			break;
		default:
			break;
		}
		return true;
	}

	protected void dragBy(float x)
	{
		float dx = x - lastTouchX;
		Log.d(WaveformDrawer.class.getSimpleName(), "offset==>" + dx + " offsetX==>" + x + " onTouchXRec==>" + lastTouchX);
		if (dx != 0)
		{
			// Dragging right moves offsetX toward 0 and is capped there. Dragging left applies dx
			// while offsetX + maxScroll is not negative; otherwise offsetX snaps to -maxScroll, or
			// to 0 when maxScroll is negative.
			if (dx > 0)
			{
				if (offsetX + dx > 0)
				{
					setOffsetX(0);
				} else
				{
					Log.d(WaveformDrawer.class.getSimpleName(), "x + offset==>" + (offsetX + dx));
					setOffsetX((int) (offsetX + dx));
				}
			} else
			{
				if (offsetX + maxScroll >= 0)
				{
					Log.d(WaveformDrawer.class.getSimpleName(), "x + offset==>" + (offsetX + dx));
					setOffsetX((int) (offsetX + dx));
				} else
				{
					setOffsetX(-Math.max(maxScroll, 0));
					Log.d(WaveformDrawer.class.getSimpleName(), "x==>" + offsetX + " maxLength==>" + getLevelLength());
				}
			}
			if (listener != null)
			{
				listener.onTouchMove(dx);
			}
		}
	}

	private class WaveformLoadTask extends AsyncTask<String, Integer, Boolean>
	{

		@Override
		protected Boolean doInBackground(String... params)
		{
			// Runs off the UI thread and writes soundFile, sampleRate, samplesPerFrame and the
			// level arrays, which the UI thread reads after onPostExecute.
			return loadSoundFile(params);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			onLoadFinished(result);
		}

		protected Boolean loadSoundFile(String... params)
		{
			boolean result = false;
			try
			{
				soundFile = SoundFile.create(params[0], null);
				sampleRate = soundFile.getSampleRate();
				samplesPerFrame = soundFile.getSamplesPerFrame();
				computeLevels();
			} catch (IOException e)
			{
				// The IOException is only printed; success is then judged by whether soundFile is
				// non-null.
				e.printStackTrace();
			}

			if (soundFile != null)
			{
				result = true;
			} else
			{
				result = false;
			}
			return result;
		}

		protected void onLoadFinished(Boolean result)
		{
			// Runs on the UI thread. Clearing heights makes drawItem rebuild them from the new
			// levels and the current item height.
			heights = null;
			levelsReady = result;
			if (listener != null)
			{
				if (result)
				{
					listener.onLoaded();
				} else
				{
					listener.onLoadFailed();
				}

			}
		}
	}
}
