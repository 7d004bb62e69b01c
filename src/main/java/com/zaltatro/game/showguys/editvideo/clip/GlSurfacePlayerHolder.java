/*
 * Plays a video clip draft on an OpenGL surface, with an optional background music track kept in
 * step and lyrics synced to it. setGlSurfaceView installs this object as the GL renderer. When the
 * GL surface is created, a texture-backed Surface is handed to the video player, and each drawn
 * frame takes the newest decoded image and draws it either directly or through a filter. The video
 * player's progress callback keeps playback inside a window. In full-draft mode it walks the parts
 * of the result file in order; in single-part mode it loops one part's own file. Audio position,
 * effect state and lyric timing are realigned each time the video jumps.
 */
package com.zaltatro.game.showguys.editvideo.clip;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;

import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.game.showguys.editvideo.VideoPartPlayer;
import com.zaltatro.game.showguys.editvideo.entity.VideoClipDraft;
import com.zaltatro.game.showguys.editvideo.entity.VideoPart;
import com.zaltatro.game.showguys.picksong.entity.MusicEntity;
import com.zaltatro.game.showguys.player.Player;
import com.zaltatro.game.showguys.player.Player.CompletionListener;
import com.zaltatro.game.showguys.player.Player.InfoListener;
import com.zaltatro.game.showguys.player.Player.PreparedListener;
import com.zaltatro.game.showguys.player.Player.ProgressListener;
import com.zaltatro.game.showguys.player.Player.SeekCompleteListener;
import com.zaltatro.game.showguys.player.Player.VideoSizeListener;
import com.zaltatro.game.showguys.player.PlayerFactory;
import com.zaltatro.game.showguys.player.PlayerType;
import com.zaltatro.game.showguys.utils.rotation.GlGeometry;
import com.zaltatro.game.showguys.utils.rotation.GlUtils;
import com.zaltatro.game.showguys.utils.rotation.Rotation2;
import com.zaltatro.game.showguys.utils.gpuimage.GlFilter;
import com.zaltatro.game.showguys.utils.gpuimage.TextureRenderer;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlSurfacePlayerHolder implements GLSurfaceView.Renderer{
	    private GLSurfaceView glSurfaceView = null;
	    /**
	     * -1 means no external texture exists yet; onSurfaceCreated creates the texture only while
	     * it still holds -1.
	     */
	    protected int textureId = -1;
	    protected FloatBuffer vertexBuffer = null;
	    protected FloatBuffer textureCoordBuffer = null;

	    /**
	     * When null, frames are drawn straight to the screen; otherwise they go to an offscreen
	     * texture first and the filter draws that.
	     */
	    protected GlFilter filter;

	    protected int surfaceWidth;
	    protected int surfaceHeight;
	    private TextureRenderer videoRenderer = null;
	    /**
	     * Set by the video size callback; used as the renderer's and filter's output size.
	     */
	    protected int outputWidth;
	    protected int outputHeight;
	    static boolean debug = false;
	    private long audioStartTime;
	    private long audioEndTime;
	    private int currentPartIndex;//currentPartIndex和audioStartTime对应
	    private Surface surface;
	    private SurfaceTexture surfaceTexture;
	    private boolean surfaceCreated = false;
	    /**
	     * Set by the rotation info callback; decides whether the size callback scales height by
	     * vh/vw only or by the larger-over-smaller ratio.
	     */
	    private boolean rotated = false;
	    private Player mediaPlayer;
	    private VideoClipDraft videoClipDraft;//reference at this time
	    private VideoPart currentVideoPart;
	    private Player audioPlayer;
	    private NewLyricView lyricView;
	    private LyricManager lyricManager;
	    
		/**
		 * Must be called before the GL thread starts, because the player's surface and the
		 * renderer it uses are set up from the GL callbacks this call installs.
		 */
		public void setGlSurfaceView(GLSurfaceView glSurfaceView) {
			this.glSurfaceView = glSurfaceView;
	        // Direct buffers in native byte order are needed so GL can read the vertex data; each
	        // float takes 4 bytes.
	        vertexBuffer = ByteBuffer.allocateDirect(GlGeometry.CUBE_VERTICES.length * 4)
	                .order(ByteOrder.nativeOrder())
	                .asFloatBuffer();
	        vertexBuffer.put(GlGeometry.CUBE_VERTICES).position(0);
	        textureCoordBuffer = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_COORDS.length * 4)
	                .order(ByteOrder.nativeOrder())
	                .asFloatBuffer();
	        textureCoordBuffer.put(GlGeometry.TEXTURE_COORDS).position(0);
	        // GLSurfaceView requires the client version to be set before setRenderer and the
	        // render mode to be set after it, so these three calls must stay in this order.
	        this.glSurfaceView.setEGLContextClientVersion(2);
	        this.glSurfaceView.setRenderer(this);
	        this.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	        videoRenderer = new TextureRenderer();
		}
	    @Override
	    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
	        // resume checks this flag so that it does not start the video player before it has an
	        // output surface.
	        surfaceCreated = true;
	        GLES20.glDisable(GL10.GL_DITHER);
	        GLES20.glClearColor(0, 0, 0, 0);
	        GLES20.glEnable(GL10.GL_CULL_FACE);
	        GLES20.glEnable(GL10.GL_DEPTH_TEST);
	        videoRenderer.init();

	        // Runs once per holder; if createTexture returns -1, no surface is made and the player
	        // is never given one.
	        if (textureId == -1) {
	            textureId = GlUtils.createTexture();
	            if (textureId != -1) {
	                surfaceTexture = new SurfaceTexture(textureId);
	                surface = new Surface(surfaceTexture);
	                // The player decodes into the SurfaceTexture, whose image is then sampled as a
	                // GL texture in onDrawFrame.
	                mediaPlayer.setSurface(surface);
            		mediaPlayer.prepareAsync();
	            	mediaPlayer.start();
	            }
	        }
	    }

	    @Override
	    public void onSurfaceChanged(GL10 gl10, int width, int height) {
	        // After resizing, it draws one frame at once, using the same steps as onDrawFrame, so
	        // the new size is shown without waiting for the next frame.
	        GLES20.glViewport(0, 0, width, height);
	        surfaceWidth = width;
	        surfaceHeight = height;
	        updateViewport();
	        if (surfaceTexture != null) {
	            surfaceTexture.updateTexImage();
	            float[] mtx = new float[16];
	            surfaceTexture.getTransformMatrix(mtx);
	            videoRenderer.setTransformMatrix(mtx);
	            int id = textureId;
	            if(filter==null){
	            	videoRenderer.onDraw(textureId, vertexBuffer, textureCoordBuffer);
	            } else {
		            id = videoRenderer.renderTexture(textureId);
		            filter.onDraw(id, vertexBuffer, textureCoordBuffer);
	            }
	        }
	    }

	    @Override
	    public void onDrawFrame(GL10 gl10) {
	        GLES20.glClearColor(0, 0, 0, 0);
	        GLES20.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	        if (surfaceTexture != null) {
	            // updateTexImage takes the most recent decoded frame into textureId; the transform
	            // matrix must be read after it because it can change from frame to frame.
	            surfaceTexture.updateTexImage();
	            float[] mtx = new float[16];
	            surfaceTexture.getTransformMatrix(mtx);
	            videoRenderer.setTransformMatrix(mtx);
	            int id = textureId;
	            if(filter==null){
	            	videoRenderer.onDraw(textureId, vertexBuffer, textureCoordBuffer);
	            } else {
		            // The renderer draws the video into an intermediate texture at the output
		            // size, and the filter then draws that texture to the screen.
		            id = videoRenderer.renderTexture(textureId);
		            filter.onDraw(id, vertexBuffer, textureCoordBuffer);
	            }
	        }
	    }
	    
	    /**
	     * Without a filter the renderer has no separate output size, so clearOutput is called
	     * instead of setting outputWidth and outputHeight.
	     */
	    private void updateViewport() {
	    	videoRenderer.setInputSize(surfaceWidth, surfaceHeight);
	        if (filter != null) {
		    	videoRenderer.setOutputSize(outputWidth, outputHeight);
	            filter.setInputSize(surfaceWidth, surfaceHeight);
	            filter.onOutputSizeChanged(outputWidth, outputHeight);
	        } else {
	            videoRenderer.clearOutput();
	        }
	    }
	    public void pause() {
            if (mediaPlayer != null) {
            	mediaPlayer.pause();
            }
            if(audioPlayer != null){
            	audioPlayer.pause();
            }
	    }

	    /**
	     * If background music exists, the video is muted before the audio starts, so only the
	     * music track is heard.
	     */
	    public void resume() {

            if (mediaPlayer != null && surfaceCreated) {            
            	mediaPlayer.start();
            }

            if (hasAudioPlayer()) {
            	mediaPlayer.setVolume(0f, 0f);
            	audioPlayer.start();
			}
	    }

		private boolean videoPrepared;
		private boolean audioPrepared;// reset when set background music
		/**
		 * Seeks just past the part's start, mutes the video, and then lets startIfPrepared decide
		 * whether both players may start together.
		 */
		private PreparedListener preparedListener = new PreparedListener() {

			@Override
			public void onPrepared(Player mp) {
				videoPrepared = true;
				mp.seekTo(currentVideoPart.rangStartTime + 1);
                mp.setVolume(0f, 0f);
                startIfPrepared();
				Logger.log(debug, "OnPreparedListener OnPreparedListener" + currentVideoPart.rangStartTime);
            }
        };

		/**
		 * Starts playback only when both prepared flags are true. audioPrepared is set only by the
		 * audio player's prepared callback and cleared on each prepareAudio call. Both players are
		 * rewound to 0 so that they start at the same point.
		 */
		private void startIfPrepared() {
			if (videoPrepared && audioPrepared) {
				long starttime = 0;

				if (mediaPlayer != null) {
	                mediaPlayer.seekTo(starttime);
					mediaPlayer.start();
				}
				if(audioPlayer != null) {
                    audioPlayer.seekTo(starttime);
					audioPlayer.start();
				}
			}
		}
		
		/**
		 * At the end of the video, looping mode replays the current part with the audio at its
		 * matching offset, while full mode restarts from the first valid part with the audio at 0.
		 * If there is no valid part, it returns before the effects are reset.
		 */
		private CompletionListener completionListener = new CompletionListener() {

			@Override
			public void onCompletion(Player mp) {
                Logger.log(GlSurfacePlayerHolder.debug, "currentTime video onCompletion");
                if (isLooperCurrentVideo) {                  
                    long videourStartTime = currentVideoPart.rangStartTime;
                    long audioStartTime = GlSurfacePlayerHolder.this.audioStartTime;
                    mp.seekTo(videourStartTime);
                    mp.start();
                    if (audioPlayer != null) {
                        audioPlayer.seekTo(audioStartTime);
                        audioPlayer.start();
                    }
                }else {
                	currentVideoPart = videoClipDraft.firstValidPart();
                	if(currentVideoPart==null){
                		return;
                	}
                	// In full mode, part times are relative to the part, so the part's start in
                	// the result file is added. For example, partStartTime 5000 plus rangStartTime
                	// 1000 gives a seek to 6000.
                	long curStart = currentVideoPart.partStartTime + currentVideoPart.rangStartTime;
                    mp.seekTo(curStart);
                    mp.start();
                    if (audioPlayer != null) {
                        audioPlayer.seekTo(0);
                        audioPlayer.start();
                    }
                }
                VideoPartPlayer.resetEffects();
			}
			
		};
        /**
         * Each finished seek resumes playback, so every pause-seek-start sequence below ends with
         * the video playing.
         */
        SeekCompleteListener startListener = new SeekCompleteListener() {

			@Override
			public void onSeekComplete(Player mp) {
                mp.start();
			}
        };

		/**
		 * Runs on each progress tick and sends it to the looping or the full-draft window check,
		 * depending on the current mode.
		 */
		private ProgressListener progressListener = new ProgressListener() {

			@Override
			public void onProgress(Player mp, float speed, long currentPosition,
					long duration) {
				if (isLooperCurrentVideo) {
					Logger.log(debug, "OnPlayProgressListener isLooperCurrentVideo curStart1 rangStartTime ="+ currentVideoPart.rangStartTime
							+ " curEnd=" + currentVideoPart.rangEndTime
							+ " currentPosition=" + currentPosition + "   duration="
							+ duration + "   speed=" + speed);
					handleCurrentEffect(mp, currentPosition);
                }else {
                	long curStart = currentVideoPart.partStartTime + currentVideoPart.rangStartTime;
                	long curEnd = currentVideoPart.partStartTime + currentVideoPart.rangEndTime;
					Logger.log(debug, "OnPlayProgressListener not isLooperCurrentVideo curStart=" + curStart
							+ " curEnd=" + curEnd + " currentPosition="
							+ currentPosition + "   duration=" + duration
							+ "   speed=" + speed);
					handleEffect(mp, currentPosition);
				}
			}

			// In looping mode the player holds the part's own file, so positions are compared with
			// rangStartTime and rangEndTime directly. For a range of 1000–3000, a position of 500
			// or of 2995 sends playback back to 1000 and the audio back to audioStartTime.
			private void handleCurrentEffect(Player mp, long currentPosition) {
				Logger.log(debug, "OnPlayProgressListener handleCurrentEffect currentPosition = " + currentPosition
						+ "rangStartTime = " + currentVideoPart.rangStartTime
						+ "rangEndTime " + currentVideoPart.rangEndTime);
				if (currentPosition < currentVideoPart.rangStartTime) {
					mp.pause();
					mp.seekTo(currentVideoPart.rangStartTime);
					mp.start();
					seekToStart();
					return;
				}
				VideoPartPlayer.applySimpleEffects(mp, currentVideoPart, currentPosition);
				// The 10 ms margin starts the jump slightly before the range end, so that progress
				// ticks do not overshoot the end before the check runs.
				if (currentPosition > currentVideoPart.rangEndTime - 10L) {
					Logger.log(debug, "OnPlayProgressListener currentPosition > mCurrentVideoPart.rangEndTime - OFFSET currentPosition = "
							+ currentPosition + "mCurrentVideoPart.rangEndTime "
							+ currentVideoPart.rangEndTime);
					mp.pause();
					mp.seekTo(currentVideoPart.rangStartTime);
					mp.start();
					seekToStart();
					return;
				}
			}

			// Positions here are in the combined result file, so the window is shifted by
			// partStartTime. With partStartTime 5000 and range 1000–3000, the window is 6000–8000.
			// Playback is pulled forward below 5900 and moves to the next part above 7990.
			private void handleEffect(Player mp, long currentPosition) {
				long curStart = currentVideoPart.partStartTime + currentVideoPart.rangStartTime;
				long curEnd = currentVideoPart.partStartTime + currentVideoPart.rangEndTime;
				Logger.log(debug, "OnPlayProgressListener  handleEffect curStart="+ curStart + " curEnd=" + curEnd + " currentPosition = " + currentPosition);
				// The 100 ms tolerance keeps small seek inaccuracies just before the start from
				// causing repeated re-seeks.
				if (currentPosition < curStart - 100) {
					mp.pause();
					Logger.log(debug, "OnPlayProgressListener  currentPosition < curStart curStart = " + curStart + " partStartTime = "  
							+ currentVideoPart.partStartTime + " rangStartTime = " + currentVideoPart.rangStartTime);
					mp.seekTo(curStart +1);
					mp.start();
					seekToStart();
					return;
				}
				VideoPartPlayer.applyEffects(mp, currentVideoPart, currentPosition);
				if (currentPosition > curEnd - 10L) {
					// A part with an effect moves on only once the effect reports finished. Until
					// then, ticks past the end just keep applying effects.
					if (currentVideoPart.effect != null) {
						if (currentVideoPart.effect.finished) {
							currentVideoPart = videoClipDraft.nextPart();
							Logger.log(debug, "OnPlayProgressListener mVideoClipDraft.getNext()1");
							// The next part's finished flag is cleared so that its effect can run
							// again on this pass.
							if (currentVideoPart.effect != null) currentVideoPart.effect.finished = false;
							long seekTime = currentVideoPart.partStartTime + currentVideoPart.rangStartTime;
							// If the next part starts within 10 ms of the current position, the
							// parts are contiguous and playback simply continues. A seek is forced
							// when there is a gap or the next part is the last. On the last part
							// the audio is also rewound and the effects are reset.
							if (seekTime - currentPosition > 10L || videoClipDraft.isLast(currentVideoPart)) {
								mp.pause();
								mp.seekTo(seekTime+1);
								// Effects may have changed the playback speed, so it is set back
								// to normal before the next part starts.
								mp.setSpeed(1.0f);
								mp.start();
								if (videoClipDraft.isLast(currentVideoPart)) seekToStart();
							}
						}
					} else {
						currentVideoPart = videoClipDraft.nextPart();
						Logger.log(debug, "OnPlayProgressListener mVideoClipDraft.getNext()2");
						long seekTime = currentVideoPart.partStartTime
								+ currentVideoPart.rangStartTime;
						if (seekTime - currentPosition > 10L
								|| videoClipDraft.isLast(currentVideoPart)) {
							mp.pause();
							mp.seekTo(seekTime+1);
							mp.start();
							Logger.log(debug, "OnPlayProgressListener  (seekTime - currentPosition) > OFFSET seekTime = " + seekTime);
						}
					}
				}
			}
		};

		/**
		 * Sizes the view to the display width and scales its height to the video's aspect. For
		 * example, with a display width of 1080 and a video of 1920x1080 that is not rotated, the
		 * height is 1080*1920/1080 = 1920. When rotated, it is 1080*1080/1920 = 607 after integer
		 * division.
		 */
		private VideoSizeListener sizeChangedListener = new VideoSizeListener() {

			@Override
			public void onVideoSizeChanged(Player mp, int vw, int vh, int w_ar, int h_ar) {
				int sw = glSurfaceView.getResources().getDisplayMetrics().widthPixels;
				int sh = glSurfaceView.getWidth();
				int surfaceh = glSurfaceView.getHeight();
				int outputWidth = sw;
				int outputHeight = sw;
				if (rotated) {
					outputHeight = sw * vh / vw;
				} else {
					if (vw > vh) {
						outputHeight = sw * vw / vh;
					} else {
						outputHeight = sw * vh / vw;
					}
				}
				ViewGroup.LayoutParams lp = glSurfaceView.getLayoutParams();
				lp.width = outputWidth;
				lp.height = outputHeight;
				glSurfaceView.setLayoutParams(lp);		
				GlSurfacePlayerHolder.this.outputWidth = outputWidth;
				GlSurfacePlayerHolder.this.outputHeight = outputHeight;
				videoRenderer.onOutputSizeChanged(GlSurfacePlayerHolder.this.outputWidth, GlSurfacePlayerHolder.this.outputHeight);
			}

		};

		private InfoListener infoListener = new InfoListener() {

			@Override
			public boolean onInfo(Player mp, int what, int extra) {
				Logger.log(GlSurfacePlayerHolder.debug, "OnInfoListener mCurrentVideoPart.rangStartTime" + currentVideoPart.rangStartTime + " mCurrentVideoPart.rangEndTime" + currentVideoPart.rangEndTime);

				Logger.log(GlSurfacePlayerHolder.debug, "OnInfoListener what" + what + " extra" + extra);

				// video rotation changed: remap the angle and rebuild the texture coordinates
				if (what == 10001) {
					// Each reported angle is shifted by 180 degrees. rotated becomes true only for
					// inputs of 180 and 0. Other values leave both the angle and rotated
					// unchanged.
					switch(extra){
					case 90:
						extra = 270;
						rotated = false;
						break;
					case 180:
						extra = 0;
						rotated = true;
						break;
					case 270:
						extra = 90;
						rotated = false;
						break;
					case 0:
						extra = 180;
						rotated = true;
						break;
					}

					float[] textureCords = GlGeometry.getTextureCoords(Rotation2.fromAngle(extra), true, false);
					// clear resets the position and limit before the new coordinates are written.
					// position(0) then rewinds the buffer so that the next draw reads from the
					// start.
					textureCoordBuffer.clear();
					textureCoordBuffer.put(textureCords).position(0);			
				}
				
				// Returning false leaves the info event marked as not handled for the player.
				return false;
			}
			
		};
				
		/**
		 * Throws NullPointerException when the draft is null or has no parts. An IOException from
		 * setDataSource is only printed, and construction continues.
		 */
		public GlSurfacePlayerHolder(VideoClipDraft videoClipDraft) {
			if(videoClipDraft == null || !videoClipDraft.hasParts()){
				throw new NullPointerException("GlSurfacePlayerHolder videoClipDraft or videoClipDraft.videoParts is null");
			}
			this.videoClipDraft = videoClipDraft;
			mediaPlayer = PlayerFactory.create(PlayerType.IJK_PLAYER);
			// Playback begins in full-draft mode at the first part. Preparation starts later, in
			// onSurfaceCreated, once a surface exists.
			currentVideoPart = videoClipDraft.firstPart();
				
			mediaPlayer.setOnInfoListener(infoListener);
			mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
			mediaPlayer.setOnProgressListener(progressListener);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.setOnSeekCompleteListener(startListener);
			mediaPlayer.setOnPreparedListener(preparedListener);
			
			// Looping is left to the listeners, so the player itself is set to play once. The
			// video stays muted because sound comes from the audio player.
			mediaPlayer.setLooping(false);
			mediaPlayer.setVolume(0f, 0f);
			mediaPlayer.setSpeed(1.0f);
			videoPrepared = false;
			try {
				mediaPlayer.setDataSource(this.videoClipDraft.resultFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			if (videoClipDraft.getBgMusic() != null) {
				prepareAudio(videoClipDraft.getBgMusic().songPath);
			}
		}
		
		/**
		 * Reset clears the player's settings, so the surface, looping, volume and speed are
		 * applied again for the new file. The following seek and start are handled by the callers.
		 */
		private void replaceSource(String file) {
			try {
				Logger.log(debug, "GlSurfacePlayerHolder replaceSource file = " + file);
				mediaPlayer.reset();
				mediaPlayer.setLooping(false);
				mediaPlayer.setDataSource(file);
				mediaPlayer.setSurface(surface);
				mediaPlayer.prepareAsync();
				mediaPlayer.pause();
				mediaPlayer.setVolume(0f, 0f);
				mediaPlayer.setSpeed(1.0f);
			} catch (IOException e) { 
                e.printStackTrace();
            }
		}

		private boolean isLooperCurrentVideo = false;
	    /**
	     * Passing true only sets looping mode. Passing false switches back to the whole draft: it
	     * reloads the result file at the first part and realigns lyrics to the original music's
	     * range start.
	     */
	    public void setLooperCurrentVideo2(boolean looperCurrentVideo){
	    	Logger.log(debug, "GlSurfacePlayerHolder setLooperCurrentVideo() looperCurrentVideo = " + looperCurrentVideo);
	    	this.isLooperCurrentVideo = looperCurrentVideo;
	    	if(!looperCurrentVideo) {
	    		//when back to play all videos
                currentVideoPart = videoClipDraft.firstPart();
                if (currentVideoPart.effect != null) {
                    currentVideoPart.effect.finished = false;
                }
                replaceSource(videoClipDraft.resultFile);
                Logger.log(debug, "GlSurfacePlayerHolder setLooperCurrentVideo() rangStartTime" + videoClipDraft.firstPart().rangStartTime);
                currentPartIndex = 0;
                seekTo(videoClipDraft.firstPart().rangStartTime);
                long startInit = videoClipDraft.getOriginMusic().rangeStart;
                if(lyricView != null) {
                    // The lyric window covers the draft's full length, starting at the original
                    // music's rangeStart.
                    lyricView.setTimeRange(startInit, getVideoClipDraft().totalDuration()
                            + startInit);

                }
                if(lyricManager != null) {
                    lyricManager.syncTime(videoClipDraft.firstPart().rangStartTime
                            + startInit);

                }
	    	}
	    }
	    
	    /**
	     * Sums the trimmed lengths of parts before position, counting only parts whose optFlag is
	     * 1. For example, parts of 0–2000 (flag 1) and 500–1500 (flag 0) give 2000 for position 2.
	     * Position 0 gives 0.
	     */
	    public long getTimeBeforePart(int position){
	    	long tmptime = 0;
			for (int i=0;i<position;i++) {
				VideoPart tmp = videoClipDraft.selectPart(i);
				if (tmp.optFlag==1) {
					tmptime += tmp.rangEndTime - tmp.rangStartTime;
				}
			}
			return tmptime;
	    }
	    /**
	     * Reselects the part at the stored index, which reloads the source and recomputes the
	     * audio window for whatever part is at that index now.
	     */
	    public void onVideoPartDeleted(VideoPart part) {
	    	Logger.log(debug, "GlSurfacePlayerHolder deleteVideoPart");
			selectVideoPart(currentPartIndex);
	    }
	    
	    /**
	     * Switches to looping one part. That part's own file is loaded, and the audio window is
	     * set to where the part falls in the draft's combined time.
	     */
	    public void selectVideoPart(int position){
	    	isLooperCurrentVideo = true;
	    	currentVideoPart = videoClipDraft.selectPart(position);
	    	replaceSource(currentVideoPart.filePath);
	    	Logger.log(debug, "selectVideoPart mCurrentVideoPart.rangStartTime "+currentVideoPart.rangStartTime);

	    	// The audio offset is the combined length of the earlier counted parts, and the window
	    	// spans this part's trimmed length.
	    	audioStartTime = getTimeBeforePart(position);
			audioEndTime = audioStartTime + (currentVideoPart.rangEndTime - currentVideoPart.rangStartTime);
			currentPartIndex = position;
	    	Log.d("setBackgroundAudio", "mAudioStartTime " + audioStartTime
					+ " mAudioEndTime" + audioEndTime);
			if (audioPlayer!=null) {
                audioPlayer.seekTo(audioStartTime);
			}
	    }

	    public void setLyricManager(LyricManager mLyricManager){
	    	this.lyricManager = mLyricManager;
	    }
        public VideoClipDraft getVideoClipDraft() {
            return videoClipDraft;
        }

	    /**
	     * Brings the audio back to the start of the window after each video jump. That is the
	     * part's offset in looping mode and 0 in full mode. The effect state is reset either way.
	     */
	    private void seekToStart() {
	    	if (audioPlayer != null) {
	    		if (isLooperCurrentVideo) {
	    			Logger.log(debug, "GlSurfacePlayerHolder seekToStart isLooperCurrentVideo mAudioStartTime" + audioStartTime);
	    			audioPlayer.seekTo(audioStartTime);
	    		} else {
	    			Logger.log(debug, "GlSurfacePlayerHolder seekToStart isLooperCurrentVideo not");
	    			audioPlayer.seekTo(0);
	    		}
	    	}
	    	VideoPartPlayer.resetEffects();
	    }

	    /**
	     * Always restarts the video after seeking. The audio window is recomputed only when msec
	     * equals the first part's rangStartTime; otherwise the audio keeps its position.
	     */
	    public void seekTo(long msec){
	    	if (mediaPlayer!=null) {
                mediaPlayer.seekTo(msec);
                mediaPlayer.start();
			}
	    	if (audioPlayer!=null && msec == videoClipDraft.firstPart().rangStartTime) {
				audioStartTime = getTimeBeforePart(currentPartIndex);
				audioEndTime = audioStartTime + (currentVideoPart.rangEndTime - currentVideoPart.rangStartTime);
                audioPlayer.seekTo(audioStartTime);
			}
	    }

		/**
		 * A null entity is ignored. Otherwise the draft records the music and the audio player is
		 * prepared from its path.
		 */
		public void setBackgroundMusic(MusicEntity entity) {
			if(entity == null){
				return;
			}
			videoClipDraft.setBgMusic(entity);
			prepareAudio(entity.songPath);
		}

		/**
		 * The audio player and its listeners are created only once and reused. Each call resets
		 * the player, loads the new path and clears audioPrepared, so a new track must finish
		 * preparing before startIfPrepared starts both players again.
		 */
		private void prepareAudio(String audioPath) {
			if(audioPlayer == null) {
				audioPlayer = PlayerFactory.create(PlayerType.IJK_PLAYER);
				audioPlayer.setOnPreparedListener(new PreparedListener() {

					@Override
					public void onPrepared(Player mp) {
						audioPrepared = true;
						// The audio seeks to the current part's rangStartTime; startIfPrepared
						// rewinds both players to 0 when it starts them.
						mp.seekTo(currentVideoPart.rangStartTime);
						startIfPrepared();
						Logger.log(GlSurfacePlayerHolder.debug, "OnPreparedListener  Audio OnPreparedListener");
					}
				});
				audioPlayer.setOnCompletionListener(new CompletionListener() {

					@Override
					public void onCompletion(Player mp) {
						Logger.log(GlSurfacePlayerHolder.debug, "onCompletion Audio filished");
					}
				});
				audioPlayer.setOnProgressListener(new ProgressListener() {

                    @Override
                    public void onProgress(Player mp, float speed,
                            long currentPosition, long duration) {
                        if (isLooperCurrentVideo || currentPosition < videoClipDraft.totalDuration()) {
                        }
                        // Lyric time is the original music's range start plus the audio position,
                        // moved 100 ms ahead. For example, a rangeStart of 30000 and a position of
                        // 2000 sync to 32100.
                        long startInit = videoClipDraft.getOriginMusic().rangeStart;
                        if(lyricView != null) {
                            lyricView.setTimeRange(startInit, getVideoClipDraft().totalDuration()
                                    + startInit);

                        }
                        if(lyricManager != null) {
                            lyricManager.syncTime(startInit
                                    + currentPosition + 100);
                        }
                    }
                });
            }
			audioPlayer.reset();
			try {
				audioPlayer.setLooping(false);
				audioPlayer.setDataSource(audioPath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			audioPrepared = false;
			audioPlayer.pause();
			// The player is paused before prepareAsync, so the new track stays silent until
			// startIfPrepared or resume starts it.
			audioPlayer.prepareAsync();
		}

		/**
		 * True once any background music has been set, either in the constructor or through
		 * setBackgroundMusic.
		 */
		public boolean hasAudioPlayer() {
			return audioPlayer != null;
		}
		
		/**
		 * Releases both players. Neither reference is cleared, so the holder should not be used
		 * after this call.
		 */
		public void release() {
			if(mediaPlayer != null){
				mediaPlayer.release();
			}
			if(audioPlayer != null){
				audioPlayer.release();
			}
		}
}
