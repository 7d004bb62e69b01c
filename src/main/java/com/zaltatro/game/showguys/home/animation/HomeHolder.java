/*
 * Plays a looping local video file through a player into an OpenGL texture and draws it on a
 * GLSurfaceView. The constructor creates the player, and attachView builds the vertex and texture
 * buffers and installs this object as a render-when-dirty renderer. onSurfaceCreated creates the
 * texture, the SurfaceTexture and the Surface and gives the Surface to the player. From then on,
 * each decoded frame runs onFrameAvailable, then requestRender, then onDrawFrame, which takes the
 * newest frame and draws it either directly or through a filter. prepare loads a file, and
 * onPrepared starts playback and sets the prepared flag that stop and release check; player
 * rotation reports rewrite the texture coordinates the draws use.
 */
package com.zaltatro.game.showguys.home.animation;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.ViewGroup;

import com.zaltatro.game.showguys.player.Player;
import com.zaltatro.game.showguys.player.PlayerFactory;
import com.zaltatro.game.showguys.player.PlayerType;
import com.zaltatro.game.showguys.utils.rotation.GlGeometry;
import com.zaltatro.game.showguys.utils.rotation.GlUtils;
import com.zaltatro.game.showguys.utils.rotation.Rotation2;
import com.zaltatro.game.showguys.utils.gpuimage.GlFilter;
import com.zaltatro.game.showguys.utils.gpuimage.TextureRenderer;
import com.zaltatro.showguys.framework.util.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class HomeHolder implements SurfaceTexture.OnFrameAvailableListener, GLSurfaceView.Renderer {


    /**
     * -1 means no texture yet; onSurfaceCreated creates one only while it is still -1.
     */
    protected int textureId = -1;
    /**
     * Scaled video size; it is the renderer's output size when a filter is set.
     */
    protected int videoWidth;
    protected int videoHeight;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * When null, frames are drawn straight from the video texture; otherwise they go through the
     * renderer into the filter.
     */
    protected GlFilter filter;
    protected FloatBuffer vertexBuffer = null;
    protected FloatBuffer textureBuffer = null;
    public PlayListener playListener;
    private SurfaceTexture surfaceTexture;
    private GLSurfaceView glView;
    private TextureRenderer glRenderer = null;
    /**
     * Set once the GL surface exists; resume does not start the player before then.
     */
    private boolean glReady = false;
    /**
     * Set from the rotation angle in infoListener; it chooses how the video height is scaled.
     */
    private boolean portrait = false;
    private Player player;
    private Surface surface;
    /**
     * Set in onPrepared; stop and release do nothing until then, and release sets it back to
     * false.
     */
    private boolean prepared;
    private boolean mirrored = false;

    public HomeHolder() {
        initPlayer();
    }

    private void initPlayer() {
        player = PlayerFactory.create(PlayerType.IJK_PLAYER);
        player.setOnInfoListener(infoListener);
        player.setOnCompletionListener(completionListener);
        player.setLooping(true);
    }

    public void attachView(GLSurfaceView glSurfaceView) {
        glView = glSurfaceView;
        // OpenGL needs a direct buffer in native byte order, with 4 bytes per float; position(0)
        // makes GL read from the first value.
        vertexBuffer = ByteBuffer.allocateDirect(GlGeometry.CUBE_VERTICES.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(GlGeometry.CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_COORDS.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(GlGeometry.TEXTURE_COORDS).position(0);

        // The GLES 2 context version has to be set before setRenderer.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(this);
        // Draws happen only when requestRender is called, which onFrameAvailable does once per
        // decoded frame.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Created here, but its init runs later on the GL thread in onSurfaceCreated.
        glRenderer = new TextureRenderer();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glReady = true;
        GLES20.glDisable(GL10.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);

        glRenderer.init();
        // If createTexture returns -1, no SurfaceTexture is made, and the draw methods skip
        // drawing because surfaceTexture stays null.
        if (textureId == -1) {
            textureId = GlUtils.createTexture();
            if (textureId != -1) {
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(this);
                surface = new Surface(surfaceTexture);
                // From here the player decodes into the texture through this Surface.
                player.setSurface(surface);
            }
        }

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // After storing the new view size and resizing the renderer, draws the newest frame once,
        // in the same way as onDrawFrame.
        GLES20.glViewport(0, 0, width, height);
        this.viewWidth = width;
        this.viewHeight = height;
        resizeRenderer();

        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
            float[] mtx = new float[16];
            surfaceTexture.getTransformMatrix(mtx);
            glRenderer.setTransformMatrix(mtx);

            int texture = textureId;
            if (filter == null) {
                glRenderer.onDraw(textureId, vertexBuffer, textureBuffer);
            } else {
                texture = glRenderer.renderTexture(textureId);
                filter.onDraw(texture, vertexBuffer, textureBuffer);
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        if (surfaceTexture != null) {
            // Takes the newest decoded frame into the texture; this has to run on the GL thread.
            surfaceTexture.updateTexImage();
            float[] mtx = new float[16];
            surfaceTexture.getTransformMatrix(mtx);
            // The SurfaceTexture's transform matrix goes to the renderer so the frame is mapped
            // the right way.
            glRenderer.setTransformMatrix(mtx);

            int texture = textureId;
            if (filter == null) {
                glRenderer.onDraw(textureId, vertexBuffer, textureBuffer);
            } else {
                // With a filter, the renderer draws into an intermediate texture and the filter
                // draws that texture to the screen.
                texture = glRenderer.renderTexture(textureId);
                filter.onDraw(texture, vertexBuffer, textureBuffer);
            }
        }
    }

    /**
     * With a filter, the renderer outputs at the video size and the filter takes the view size as
     * input; without one, the renderer's output target is cleared.
     */
    private void resizeRenderer() {
        glRenderer.setInputSize(viewWidth, viewHeight);
        if (filter != null) {
            glRenderer.setOutputSize(videoWidth, videoHeight);
            filter.setInputSize(viewWidth, viewHeight);
            filter.onOutputSizeChanged(videoWidth, videoHeight);
        } else {
            glRenderer.clearOutput();
        }
    }

    /**
     * Does nothing before attachView has set glView.
     */
    public void requestRender() {
        if (glView != null) {
            glView.requestRender();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        requestRender();
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }


    /**
     * A missing file reports onSourceError(1); otherwise the player is reset, set to loop again
     * and given the file, and the surface is attached again.
     */
    public void prepare(Context context, final String localUrl) {
        try {
            File localFile = new File(localUrl);
            if (localFile.exists()) {
                player.reset();
                player.setLooping(true);
                player.setDataSource(context, Uri.fromFile(localFile));
                player.prepareAsync();
                player.setSurface(surface);
                player.setOnPreparedListener(preparedListener);
            } else {
                if (playListener != null) {
                    playListener.onSourceError(1);
                }
            }
        } catch (IOException e) {
            // An IOException from setDataSource is only printed, and no listener is told about it.
            e.printStackTrace();
        }
    }


    /**
     * Does not change prepared; only release sets it back to false.
     */
    public void stop() {
        if (player != null && prepared) {
            player.stop();
            player.reset();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Waits for glReady so that the player already has a surface to draw into.
     */
    public void resume(){
        if(player != null && glReady){
            player.start();
        }
    }

    public void release() {
        if (player != null && prepared) {
            player.stop();
            player.reset();
            player.release();
            prepared = false;
        }
    }

    /**
     * Only logs, because with looping on, playback starts again from the beginning.
     */
    private Player.CompletionListener completionListener = new Player.CompletionListener() {
        @Override
        public void onCompletion(Player mp) {
            Logger.log("currentTime onCompletion");
        }
    };

    /**
     * Width is the display width, and height is scaled from the video. Portrait 1280x720 on a 1080
     * display gives 1080*720/1280 = 607; landscape 1920x1080 gives 1080*1920/1080 = 1920.
     */
    private Player.VideoSizeListener sizeChangedListener = new Player.VideoSizeListener() {

        @Override
        public void onVideoSizeChanged(Player mp, int width, int height,
                int sarNum, int sarDen) {

            int glViewWidth = glView.getResources().getDisplayMetrics().widthPixels;
            glView.getWidth();
            glView.getHeight();
            int newWidth, newHeight;
            if (portrait) {
                newWidth = glViewWidth;
                newHeight = (glViewWidth * height) / width;
            } else {
                if (width > height) {
                    newWidth = glViewWidth;
                    newHeight = (glViewWidth * width) / height;
                } else {
                    newWidth = glViewWidth;
                    newHeight = (glViewWidth * height) / width;
                }
            }
            ViewGroup.LayoutParams params = glView.getLayoutParams();
            params.width = newWidth;
            params.height = newHeight;
            glView.setLayoutParams(params);
            videoWidth = newWidth;
            videoHeight = newHeight;

            // Also tells the renderer the new output size, so the draw output matches the resized
            // view.
            glRenderer.onOutputSizeChanged(videoWidth, videoHeight);
        }
    };

    private Player.InfoListener infoListener = new Player.InfoListener() {

        @Override
        public boolean onInfo(Player mp, int what, int extra) {
            // 10001: the video rotation changed, extra is the angle
            if (what == 10001) {

                // Each known angle is shifted by 180 degrees, and 0 and 180 count as portrait; any
                // other value passes through as it is and leaves portrait unchanged.
                switch (extra) {
                    case 0:
                        portrait = true;
                        extra = 180;
                        break;
                    case 90:
                        extra = 270;
                        portrait = false;
                        break;
                    case 180:
                        portrait = true;
                        extra = 0;
                        break;
                    case 270:
                        portrait = false;
                        extra = 90;
                        break;
                    default:
                        break;
                }

                float[] textureCoords = GlGeometry.getTextureCoords(
                        Rotation2.fromAngle(extra), true, false);
                // Overwrites the shared texture buffer in place, so the next draw uses the rotated
                // coordinates.
                textureBuffer.clear();
                textureBuffer.put(textureCoords).position(0);

            }
            // Returns false for every info code, the rotation code included.
            return false;
        }

    };

    /**
     * Starts playback, reports onPlaybackComplete to the listener, and only then sets prepared.
     */
    Player.PreparedListener preparedListener = new Player.PreparedListener() {
        @Override
        public void onPrepared(Player mp) {

            player.start();
            if (playListener != null) {
                playListener.onPlaybackComplete();
            }

            prepared = true;

        }

    };

    /**
     * onSourceError(1) is sent by prepare when the file is missing; onPlaybackComplete is sent as
     * soon as a prepared source starts playing.
     */
    public interface PlayListener {

        void onSourceError(int code);

        void onPlaybackComplete();
    }

}
