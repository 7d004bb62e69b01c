/*
 * Renders camera preview frames through the KuGouEffect filter on the GL thread and can hand the
 * filtered pixels to a listener. onSurfaceCreated rebuilds the effect, gives the camera a
 * SurfaceTexture and opens the front camera; each preview frame then replaces the single queued
 * frame and requests a render. onDrawFrame takes that frame and sets the effect output size once.
 * When a face animation path is set it runs FaceTracker and passes one face's data to the effect.
 * With a listener it renders into a byte array and passes that on; otherwise it calls
 * effect.render.
 */
package com.zaltatro.game.showguys.record.recorder.jake;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import com.zaltatro.fanxing.KuGouEffect;
import com.zaltatro.game.showguys.record.recorder.FaceTracker;
import com.zaltatro.showguys.video.record.camera.CameraImp;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer implements GLSurfaceView.Renderer, CameraImp.PreviewCallback {
    private KuGouEffect effect = null;
    private SurfaceTexture surfaceTexture = null;
    private int previewWidth;
    private int previewHeight;
    private int rotation;
    private int flipX;
    private int flipY;
    /**
     * Default output size, which the constructor also gives to FaceTracker as its tracking frame
     * size.
     */
    private int outputWidth = 864;
    private int outputHeight = 480;
    private FrameListener renderListener;
    private GLSurfaceView glView;
    private CameraImp camera;

    private boolean faceAREnabled = false;
    /**
     * Reset whenever a new effect is made, so the output size is pushed to it once on the next
     * drawn frame.
     */
    boolean outputSizeSet = false;
    /**
     * Holds at most one frame: onPreviewFrame clears the queue before offering, so a slow GL
     * thread drops older frames instead of falling behind.
     */
    private Queue<byte[]> frameQueue = new LinkedBlockingQueue<>();
    private FaceTracker faceTracker;
    /**
     * FaceTracker's constructor activates the tracker and throws on failure, so a renderer cannot
     * be built without it.
     */
    public GLRenderer() {
        faceTracker = new FaceTracker();
        faceTracker.setFrameSize(outputWidth, outputHeight);
    }

    public void setGLSurfaceView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public void setCamera(CameraImp camera) {
        this.camera = camera;
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        if (null != effect) {
            effect.setViewport(0, 0, width, height);
        }
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // The GL context is new at this point, so the old effect is destroyed and a fresh one is
        // made; rotation and flip are reapplied because they were set on the old instance.
        if (effect != null) {
            effect.destroy();
        }
        effect = new KuGouEffect();
        outputSizeSet = false;
        frameQueue.clear();
        if (effect != null) {
            effect.setImageRotation(rotation, flipX, flipY);
        }
        // Needs setCamera to have been called; the camera opens only after its display texture
        // exists.
        camera.setDisplay(createSurfaceTexture());
        camera.openFrontCamera();
    }

    private SurfaceTexture createSurfaceTexture() {
        // Made once and reused when the surface is recreated; the texture uses linear filtering
        // and clamps at the edges.
        if (surfaceTexture == null) {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            surfaceTexture = new SurfaceTexture(texture[0]);
        }
        return surfaceTexture;
    }

    @Override
    public void onPreviewFrame(byte[] data, int width, int height, CameraImp camera) {
        previewWidth = width;
        previewHeight = height;
        synchronized (frameQueue){
            frameQueue.clear();
            frameQueue.offer(data);
        }
        // The view renders only on request, so drawing follows the arrival of frames.
        glView.requestRender();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl10) {
        byte[] data = null;
        synchronized (this){
            data = frameQueue.poll();
        }
        if(data == null || data.length <= 0){
            return;
        }

        // A zero or negative output size falls back to the preview size; for example
        // setOutputSize(0, 0) with a 1280x720 preview gives 1280x720.
        if (outputWidth <= 0){
            outputWidth = previewWidth;
        }

        if (outputHeight <= 0){
            outputHeight = previewHeight;
        }

        // the effect output is always set in landscape orientation
        if (effect != null && !outputSizeSet) {
            outputSizeSet = true;
            int width = outputWidth;
            int height = outputHeight;
            // For example an output of 480x864 is given to the effect as 864x480.
            if (outputHeight > outputWidth){
                width = outputHeight;
                height = outputWidth;
            }

            effect.setOutputSize(width,height);
        }
        if (renderListener != null) {
            byte[] out = null;
            try {
                // Four bytes per pixel at the output size, e.g. 864*480*4 = 1658880 bytes; a new
                // array is made for each frame, and JakeCameraRecord encodes it later on its
                // worker thread.
                out = new byte[outputHeight * outputWidth *4];
                if (effect != null) {
                    if(faceAREnabled){
                        // Frames are passed at preview size and FaceTracker scales them; the count
                        // it returns comes from an earlier frame.
                        int num = faceTracker.update(data,previewWidth,previewHeight,rotation);
                        // The tracker keeps data for one face only, so larger counts are clamped
                        // to 1.
                        if(num > 1){
                            num = 1;
                        }
                        // 212 = 53*2*2, the same size FaceTracker allocates; when no face is found
                        // these zero-filled arrays are sent with num 0.
                        int maxMemSize = 212;
                        int pupilsMemSize = 4;
                        int rotationMemSize =3;
                        int translationMemSize = 2;
                        float[] shapes = new float[maxMemSize];
                        float[] translations = new float[translationMemSize];
                        float[] rotations = new float[rotationMemSize];
                        float[] pupils = new float[pupilsMemSize];
                        if(num >0 ){
                            for(int i = 0; i < num; ++i) {
                                shapes = faceTracker.getShape(i);
                                translations = faceTracker.getTranslationInImage(i);
                                rotations = faceTracker.getRotationAngles(i);
                                pupils = faceTracker.getPupils(i);
                            }
                        }
                        // Rotation 270 is the value JakeCameraRecord sets for the front camera.
                        boolean isFlipY = rotation == 270;
                        effect.updateOneFaceData(num, faceTracker.getFrameHeight(), faceTracker.getFrameWidth(),shapes, translations, rotations, pupils,isFlipY);
                    }
                    effect.renderWithDest(out,data,previewWidth, previewHeight, 0);
                }
                renderListener.onFrame(out,outputWidth,outputHeight,System.currentTimeMillis());
            }catch (Throwable t){
                t.printStackTrace();
            }
        } else if (effect != null) {
            effect.render(data, previewWidth, previewHeight, 0);
        }
    }

    public void clearFrames(){
        synchronized (frameQueue){
            frameQueue.clear();
        }
    }

    public void setPreviewSize(int width, int height){
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * The effect always gets the larger side as its width, the same landscape rule onDrawFrame
     * applies.
     */
    public void setOutputSize(int width, int height){
        outputWidth = width;
        outputHeight = height;
        if(effect != null){
            effect.setOutputSize(Math.max(width, height), Math.min(width, height));
        }
    }

    public void setImageRotation(int rot, int flipX, int flipY){
        this.rotation = rot;
        this.flipX = flipX;
        this.flipY = flipY;
        if (effect != null){
            effect.setImageRotation(rot, flipX, flipY);
        }
    }

    /**
     * Destroys the effect and disposes FaceTracker; until onSurfaceCreated makes a new effect,
     * draws no longer render.
     */
    public synchronized void release(){
        if (effect != null){
            effect.destroy();
            effect = null;
        }
        if (faceTracker != null){
            faceTracker.release();
            faceTracker = null;
        }
    }

    public void setRenderListener(FrameListener listener){
        renderListener = listener;
    }

    public interface FrameListener{
        void onFrame(byte[] data, int width, int height, long timestamp);

    }

    /**
     * A null or empty path turns face AR off; any other path makes each drawn frame run face
     * tracking. Before the effect exists only the flag is stored.
     */
    public void setAnimatePath(String filePath) {
        if (TextUtils.isEmpty(filePath)){
            faceAREnabled =  false;
            if (effect != null){
                effect.setFaceAREnable(0);
            }
        }else {
            faceAREnabled =  true;
            if (effect!=null){
                effect.setFaceAREnable(1);
                effect.setAnimatePath(filePath);
            }
        }
    }

    /**
     * Ignored until onSurfaceCreated creates the effect.
     */
    public void setBeautyLevel(int level) {
        if (effect!=null){
            effect.setBeautyLevel(level);
        }
    }
}
