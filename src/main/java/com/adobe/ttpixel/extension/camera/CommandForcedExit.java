package com.adobe.ttpixel.extension.camera;

/**
 * Command that "does nothing" other than throwing the camera exception set as
 * the object's member property
 */
public class CommandForcedExit extends CameraCommand {
    /**
     * May be null, in which case postExecute completes normally.
     */
    protected CameraException mException;

    /**
     * Constructor
     *
     * @param ex Camera exception to throw during post-execute step
     */
    public CommandForcedExit(CameraException ex) {
        super();
        mException = ex;
    }

    /**
     * Constructor
     *
     * @param commandId Command id
     * @param ex        Camera exception to throw during post-execute step
     */
    public CommandForcedExit(String commandId, CameraException ex) {
        super(commandId);
        mException = ex;
    }

    /**
     * Does no work; the exit happens in postExecute.
     */
    @Override
    public int execute(CameraTask task) throws InterruptedException, CameraException {
        return CameraException.CAMERA_OK;
    }

    @Override
    public String getCommandType() {
        return COMMAND_FORCED_EXIT;
    }

    /**
     * Get the camera exception that this command will throw
     *
     * @return Camera exception
     */
    public CameraException getException() {
        return mException;
    }

    /**
     * Post-execute override. Throws the camera exception specified for this
     * command object (i.e. stored as the camera exception member property)
     */
    @Override
    public void postExecute(int commandResult) throws Exception {
        // Throws the stored exception after execution so the task's command loop ends with this
        // error.
        if (null != mException) throw mException;
    }

    /**
     * Override of default shouldDispatchFinishEvent() behavior
     *
     * @return false
     */
    @Override
    public Boolean shouldDispatchFinishEvent() {
        // A forced exit sends no finish event.
        return false;
    }
}
