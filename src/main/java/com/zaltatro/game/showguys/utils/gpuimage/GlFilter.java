/*
 * Wraps one OpenGL ES 2.0 shader program that draws a texture onto a quad. The constructor fills
 * direct float buffers with vertex and texture coordinates, and init compiles the program and
 * looks up its attribute and uniform locations. onDraw binds the buffers and the texture and draws
 * a four-vertex triangle strip. Subclasses hook in through onInit, onInitialized and the pre- and
 * post-draw methods, and any queued Runnables run at the start of each draw. init, onDraw and
 * destroy need a current GL context.
 */
package com.zaltatro.game.showguys.utils.gpuimage;

import android.opengl.GLES20;

import com.zaltatro.game.showguys.utils.rotation.GlGeometry;
import com.zaltatro.game.showguys.utils.rotation.GlUtils;
import com.zaltatro.game.showguys.utils.rotation.Rotation2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * glFilter
 */
public class GlFilter {
    /**
     * Tasks are drained in order at the start of each onDraw, after the program is bound.
     */
    private final LinkedList<Runnable> runOnDraw;
    private final String vertexShader;
    private final String fragmentShader;

    protected int programId;
    protected int positionAttribLocation;
    protected int textureCoordAttribLocation;
    protected int textureUniformLocation;
    protected boolean isInitialized;
    protected int inputWidth;
    protected int inputHeight;
    protected int outputWidth;
    protected int outputHeight;

    protected FloatBuffer cubeBuffer;
    protected FloatBuffer textureBuffer;

    public GlFilter(String vertexShader, String fragmentShader) {
        runOnDraw = new LinkedList<>();
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        // Four bytes per float; the buffers are direct and in native order so that GL can read
        // them.
        cubeBuffer = ByteBuffer.allocateDirect(GlGeometry.CUBE_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(GlGeometry.CUBE_VERTICES).position(0);

        textureBuffer = ByteBuffer.allocateDirect(GlGeometry.TEXTURE_COORDS.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Filled once with GlGeometry.getTextureCoords for the NORMAL rotation; onDraw uses the
        // buffers passed in, not these fields.
        textureBuffer.put(GlGeometry.getTextureCoords(
                Rotation2.NORMAL, false, true)).position(0);
    }

    public void init() {
        // isInitialized is set between onInit and onInitialized, so subclass code in onInitialized
        // sees the filter as ready.
        onInit();
        isInitialized = true;
        onInitialized();
    }

    protected void onInit() {
        programId = GlUtils.loadProgram(vertexShader, fragmentShader);
        // The shaders must declare the attributes position and inputTextureCoordinate and the
        // sampler inputImageTexture; a missing name yields location -1.
        positionAttribLocation = GLES20.glGetAttribLocation(programId, "position");
        textureUniformLocation = GLES20.glGetUniformLocation(programId, "inputImageTexture");
        textureCoordAttribLocation = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
        isInitialized = true;
    }

    protected void onInitialized() {

    }

    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /**
     * 用当前程序绘制纹理, 未初始化时返回 -1, 绘制完成返回 1
     */
    public int onDraw(final int textureId, final FloatBuffer cubeBuffer,
                      final FloatBuffer textureBuffer) {
        // The program is bound before the pending tasks run, so tasks that set uniforms affect
        // this program.
        GLES20.glUseProgram(programId);
        runPendingOnDrawTasks();
        // Pending tasks still run when the filter is not initialized; in that case nothing is
        // drawn and -1 is returned.
        if (!isInitialized) {
            return -1;
        }

        // Each buffer is rewound before use; each vertex is two tightly packed floats.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(positionAttribLocation, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(positionAttribLocation);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(textureCoordAttribLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordAttribLocation);
        // A textureId of -1 skips binding and leaves whatever texture is bound on unit 0.
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(textureUniformLocation, 0);
        }
        onDrawArraysPre();
        // Four vertices in a strip form the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionAttribLocation);
        GLES20.glDisableVertexAttribArray(textureCoordAttribLocation);
        onDrawArraysAfter();
        // Clears the 2D texture binding after the draw, before returning 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return 1;
    }

    protected void onDrawArraysPre() {

    }

    protected void onDrawArraysAfter() {

    }

    protected void runPendingOnDrawTasks() {
        while (!runOnDraw.isEmpty()) {
            runOnDraw.removeFirst().run();
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInputSize(final int width, final int height) {
        inputWidth = width;
        inputHeight = height;
    }

    /**
     * Deletes the program; init must run again before the filter draws anything.
     */
    public void destroy() {
        isInitialized = false;
        GLES20.glDeleteProgram(programId);
    }

}
