/*
 * Command that asks the camera task to stop preview and turns its Boolean answer into a camera
 * result code.
 */
package com.adobe.ttpixel.extension.camera;

/**
 * Stop preview
 */
public class CommandStopPreview extends CameraCommand {
    /**
     * Constructor
     *
     * @param commandId Command id
     */
    public CommandStopPreview(String commandId) {
        super(commandId);
    }

    @Override
    public int execute(CameraTask cameraTask) {
        // Success gives CAMERA_OK (0); false gives CAMERA_COMMAND_FAILED (-2000).
        return cameraTask.stopPreview().booleanValue() ? CameraException.CAMERA_OK : CameraException.CAMERA_COMMAND_FAILED;
    }

    @Override
    public String getCommandType() {
        return CameraCommand.COMMAND_STOP_PREVIEW;
    }
}
