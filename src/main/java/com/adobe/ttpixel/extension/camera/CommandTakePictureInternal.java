package com.adobe.ttpixel.extension.camera;

/**
 * Trigger the camera to take a picture, with the camera task as callback
 */
public class CommandTakePictureInternal extends CameraCommand {
    /**
     * Take a picture
     *
     * @throws CameraException if error
     */
    @Override
    public int execute(CameraTask cameraTask) throws InterruptedException,
            CameraException {
        // Take a picture
        if (cameraTask.iCamera != null) {
            // The task serves as both the shutter and the JPEG callback; no raw callback is given.
            // The capture completes asynchronously.
            cameraTask.iCamera.takePicture(cameraTask, null, cameraTask);
            return CameraException.CAMERA_OK;
        } else {
            // No open camera, so the command fails rather than throwing.
            return CameraException.CAMERA_COMMAND_FAILED;
        }
    }

    /**
     * Override of getCommandType
     *
     * @return CameraCommand.COMMAND_TAKE_PICTURE_INTERNAL
     */
    @Override
    public String getCommandType() {
        return CameraCommand.COMMAND_TAKE_PICTURE_INTERNAL;
    }

    /**
     * Override of default shouldDispatchFinishEvent() behavior
     *
     * @return false
     */
    @Override
    public Boolean shouldDispatchFinishEvent() {
        // Internal step; the finish event belongs to the public take-picture command.
        return false;
    }
}
