package com.adobe.ttpixel.extension.camera;

import android.opengl.GLES20;

/**
 * Render the next preview frame to internal AS <br>
 * bitmap
 */
public class CommandRenderPreviewFrame extends CameraCommand {
    /**
     * Render the next frame
     *
     * @throws CameraException if error
     */
    @Override
    public int execute(CameraTask cameraTask) throws CameraException {
        // The lock guards the render buffers shared with the consumer thread; it is released in
        // finally even when a GL check throws.
        cameraTask.iRenderBufferLock.lock();
        try {
            // Update surface texture and retrieve transformation matrix
            cameraTask.iSurfaceTexture.updateTexImage();
            cameraTask.iSurfaceTexture
                    .getTransformMatrix(cameraTask.iTransformMatrix);
            // A new frame is drawn only after the consumer has taken the previous one and cleared
            // the external reference; otherwise this frame is skipped.
            if (cameraTask.iRenderBufferExternal == null) {
                // Pass the camera transform matrix to the shader and clear
                int handle = GLES20.glGetUniformLocation(
                        cameraTask.iGLProgram, "tt_uniform_camera_matrix");
                cameraTask.checkGLError();
                GLES20.glUniformMatrix4fv(handle, 1, false,
                        cameraTask.iTransformMatrix, 0);
                cameraTask.checkGLError();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                cameraTask.checkGLError();

                // Draw
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                cameraTask.checkGLError();

                // Extract pixels into native buffer
                GLES20.glReadPixels(0, 0, cameraTask.iBitmapWidth,
                        cameraTask.iBitmapHeight, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, cameraTask.iRenderBuffer
                                .rewind());
                cameraTask.checkGLError();

                // Pass buffer to external thread for consumption
                cameraTask.iRenderBufferExternal = cameraTask.iRenderBuffer;
            }
        } finally {
            cameraTask.iRenderBufferLock.unlock();
        }
        return CameraException.CAMERA_OK;
    }

    /**
     * Override of getCommandType
     *
     * @return CameraCommand.COMMAND_RENDER_PREVIEW_FRAME
     */
    @Override
    public String getCommandType() {
        return CameraCommand.COMMAND_RENDER_PREVIEW_FRAME;
    }

    /**
     * Override of default shouldDispatchFinishEvent() behavior
     *
     * @return false
     */
    @Override
    public Boolean shouldDispatchFinishEvent() {
        // Runs for every preview frame, so it sends no finish event.
        return false;
    }
}
