/*
 * A GlFilter whose shaders sample an external OES texture through a 4×4 transform matrix. onInit
 * looks up the matrix uniform after GlFilter builds the program, setTransformMatrix supplies the
 * frame's matrix, and onDraw draws a quad with it into whatever framebuffer is bound.
 * setOutputSize creates an offscreen framebuffer with an RGBA texture, renderTexture draws into it
 * and returns that texture for the next filter, and clearOutput frees it. All GL calls need the GL
 * context current on the calling thread.
 */
package com.zaltatro.game.showguys.utils.gpuimage;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws an external (OES) texture, such as a SurfaceTexture fed by a player, with the
 * SurfaceTexture's transform matrix: to the screen (onDraw) or, once setOutputSize made a
 * framebuffer, into a texture that a filter then draws (renderTexture).
 */
public class TextureRenderer extends GlFilter {
    /**
     * Texture coordinates are multiplied by textureTransform before sampling, so the matrix's flip
     * or crop reaches the fragment shader.
     */
    private static final String VERTEX_SHADER = "uniform mat4 textureTransform;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n"
            + "}";
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * Identity until setTransformMatrix; that method stores the caller's array itself, so later
     * changes to it show up in later draws.
     */
    private float[] transformMatrix = new float[16];
    private int transformLocation;
    private int[] frameBuffer;
    private int[] frameBufferTexture;

    public TextureRenderer() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        android.opengl.Matrix.setIdentityM(transformMatrix, 0);
    }

    @Override
    protected void onInit() {
        super.onInit();
        // The location is looked up once the program exists; onDraw uploads the matrix to it on
        // every draw.
        transformLocation = GLES20.glGetUniformLocation(programId, "textureTransform");
    }

    public void setTransformMatrix(float[] matrix) {
        transformMatrix = matrix;
    }

    @Override
    public int onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Draws nothing and returns -1 before initialisation; a completed draw returns 1.
        if (!isInitialized) {
            return -1;
        }
        GLES20.glUseProgram(programId);
        // Pending tasks run after glUseProgram so any uniforms they set go to this program.
        runPendingOnDrawTasks();
        GLES20.glUniformMatrix4fv(transformLocation, 1, false, transformMatrix, 0);
        cubeBuffer.position(0);
        // Two floats per vertex, and glDrawArrays below reads four vertices as a triangle strip,
        // which makes one quad.
        GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordAttribLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordAttribLocation);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // The sampler reads unit 0, the unit the external texture was just bound to.
        GLES20.glUniform1i(textureUniformLocation, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttribLocation);
        GLES20.glDisableVertexAttribArray(textureCoordAttribLocation);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        return 1;
    }

    /**
     * Draws into the framebuffer and returns its texture; without a framebuffer it returns the
     * texture it was given.
     */
    public int renderTexture(int textureId) {
        if (frameBuffer == null) {
            return textureId;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // The viewport matches the framebuffer while drawing into it and goes back to the input
        // size afterwards, so later drawing to the surface uses the full surface.
        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        onDraw(textureId, cubeBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, inputWidth, inputHeight);
        return frameBufferTexture[0];
    }

    /**
     * Makes a framebuffer of this size for renderTexture.
     */
    public void setOutputSize(int width, int height) {
        // A new size frees the old framebuffer so one of the new size is made below; the same size
        // keeps the existing one.
        if (frameBuffer != null && (width != outputWidth || height != outputHeight)) {
            clearOutput();
        }
        onOutputSizeChanged(width, height);
        // A width or height of 0 or less leaves no framebuffer, so renderTexture passes the
        // texture through unchanged.
        if (frameBuffer != null || width <= 0 || height <= 0) {
            return;
        }
        frameBuffer = new int[1];
        frameBufferTexture = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glGenTextures(1, frameBufferTexture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTexture[0]);
        // Passing null allocates width×height RGBA storage with no initial contents, which the
        // framebuffer then draws into.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameBufferTexture[0], 0);
        // Unbinding returns drawing to the default framebuffer, so later draws are not sent into
        // this texture by accident.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Drops the framebuffer, so drawing goes straight to the surface.
     */
    public void clearOutput() {
        if (frameBuffer != null) {
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            // With the arrays null, renderTexture falls back to passthrough and setOutputSize can
            // create a fresh framebuffer.
            frameBuffer = null;
            frameBufferTexture = null;
        }
    }
}
