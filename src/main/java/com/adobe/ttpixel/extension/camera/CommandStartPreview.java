/*
 * Command that asks the camera task to start preview and turns its Boolean answer into a camera
 * result code.
 */
package com.adobe.ttpixel.extension.camera;

/**
 * Start preview
 */
public class CommandStartPreview extends CameraCommand {
    /**
     * Constructor
     *
     * @param commandId Command id
     */
    public CommandStartPreview(String commandId) {
        super(commandId);
    }

    @Override
    public int execute(CameraTask cameraTask) {
        // Success gives CAMERA_OK (0); false gives CAMERA_COMMAND_FAILED (-2000).
        return cameraTask.startPreview().booleanValue() ? CameraException.CAMERA_OK : CameraException.CAMERA_COMMAND_FAILED;
    }

    @Override
    public String getCommandType() {
        return CameraCommand.COMMAND_START_PREVIEW;
    }
}
