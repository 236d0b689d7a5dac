package com.adobe.ttpixel.extension.camera;

/**
 * Abstract class for commands which can be run by CameraTask objects
 */
public abstract class CameraCommand {
    /**
     * Type names returned by getCommandType(); each subclass reports one of these.
     */
    public static final String COMMAND_RENDER_PREVIEW_FRAME = "renderPreviewFrame";
    public static final String COMMAND_SET_PARAMETERS = "setParameters";
    public static final String COMMAND_START_PREVIEW = "startPreview";
    public static final String COMMAND_STOP_PREVIEW = "stopPreview";
    public static final String COMMAND_TAKE_PICTURE = "takePicture";
    public static final String COMMAND_TAKE_PICTURE_INTERNAL = "takePictureInternal";
    public static final String COMMAND_FORCED_EXIT = "forcedExit";
    /**
     * Never null: both constructors store an empty string instead.
     */
    protected String iCommandId;

    /**
     * Used by commands that carry no id, such as internal commands.
     */
    public CameraCommand() {
        iCommandId = "";
    }

    /**
     * Constructor
     *
     * @param commandId Optional command id; null is stored as an empty string
     */
    public CameraCommand(String commandId) {
        if (commandId == null) commandId = "";
        iCommandId = commandId;
    }

    /**
     * Run the command on camera task
     *
     * @param cameraTask CameraTask object
     * @return command result
     * @throws CameraException if error
     * @throws InterruptedException if interrupted
     */
    public abstract int execute(CameraTask cameraTask)
            throws InterruptedException, CameraException;

    /**
     * Get command id
     *
     * @return command id
     */
    public String getCommandId() {
        return iCommandId;
    }

    /**
     * Get command type
     *
     * @return command type
     */
    public abstract String getCommandType();

    /**
     * Post-execution actions. Default implementation does nothing.
     *
     * @param commandResult result of command execution
     * @throws Exception if error
     */
    public void postExecute(int commandResult) throws Exception {
    }

    /**
     * Check if the command supports execution-finished event
     * dispatching. Default implementation always returns true.
     *
     * @return true if the finish event should be dispatched
     * for this type of command
     */
    public Boolean shouldDispatchFinishEvent() {
        // Subclasses for internal or per-frame commands override this to suppress the event.
        return true;
    }
}
