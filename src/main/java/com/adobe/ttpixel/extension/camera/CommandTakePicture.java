/*
 * Command that asks the camera task to take a picture, mapping its Boolean answer to a camera
 * result code.
 */
package com.adobe.ttpixel.extension.camera;

/**
 * Take a picture
 */
public class CommandTakePicture extends CameraCommand {
    /**
     * Constructor
     *
     * @param commandId Command id
     */
    public CommandTakePicture(String commandId) {
        super(commandId);
    }

    @Override
    public int execute(CameraTask cameraTask) throws InterruptedException,
            CameraException {
        // CameraException and InterruptedException from takePicture propagate to the caller; false
        // maps to -2000.
        return cameraTask.takePicture().booleanValue() ? CameraException.CAMERA_OK : CameraException.CAMERA_COMMAND_FAILED;
    }

    @Override
    public String getCommandType() {
        return CameraCommand.COMMAND_TAKE_PICTURE;
    }
}
