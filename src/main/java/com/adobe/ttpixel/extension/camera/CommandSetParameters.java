/*
 * Command that applies a stored set of camera parameters through the camera task and maps the
 * task's Boolean answer to a result code.
 */
package com.adobe.ttpixel.extension.camera;

import android.hardware.Camera;

/**
 * Set camera parameters
 */
public class CommandSetParameters extends CameraCommand {
    /**
     * Held from construction until execute runs on the camera task.
     */
    protected Camera.Parameters iParameters;

    /**
     * Constructor
     *
     * @param parameters Camera parameter values to set
     * @param commandId  Command id
     */
    public CommandSetParameters(Camera.Parameters parameters, String commandId) {
        super(commandId);
        iParameters = parameters;
    }

    @Override
    public int execute(CameraTask cameraTask) throws CameraException {
        // true becomes CAMERA_OK (0) and false becomes CAMERA_COMMAND_FAILED (-2000); exceptions
        // from setParameters propagate.
        return cameraTask.setParameters(iParameters, true).booleanValue() ? CameraException.CAMERA_OK
                : CameraException.CAMERA_COMMAND_FAILED;
    }

    @Override
    public String getCommandType() {
        return CameraCommand.COMMAND_SET_PARAMETERS;
    }
}
