package com.adobe.ttpixel.extension.cameraroll;

import android.graphics.Bitmap;

import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

/**
 * Base class for commands processed by the threads of a
 * {@link CameraRollController}.<br/>
 * <br/>
 * 
 * All commands are uniquely identified by a String ID supplied on creation.
 * On completion, the status of a command is reported as a status event
 * dispatched to the controller's FREContext, using the command's event code
 * and event level.<br/>
 * <br/>
 * 
 * Call
 * {@link com.adobe.ttpixel.extension.cameraroll.CameraRollController#releaseCommandOutput(String)}
 * or
 * {@link com.adobe.ttpixel.extension.cameraroll.CameraRollController#releaseCommandOutputs()}
 * to release retained command output as desired.<br/>
 * <br/>
 * 
 * Command output is command-dependent. In the case of thumbnails and images
 * the output is a Bitmap object.
 */
public abstract class CameraRollCommand {

	/**
	 * Holds the command's output; set only by subclasses while executing, then read by whoever
	 * releases the command from the controller's output map.
	 */
	private Bitmap iBitmap;
	private String iDispatchStatusEventCode;
	private String iId;

	/**
	 * Creates a command with the given id.
	 * 
	 * @param aExtensionContext
	 *            the extension context (not used by this class)
	 * @param aId
	 *            the unique id of the command
	 */
	public CameraRollCommand(TTPixelExtensionContextCameraRoll aExtensionContext, String aId) {
		// The id is the sole basis of equals and hashCode, so two commands with the same id count
		// as duplicates when scheduling and overwrite each other in the output map.
		iId = aId;
		iBitmap = null;
		iDispatchStatusEventCode = null;
	}

	/**
	 * 
	 * Tests for equality of this and another object. Returns true if the other
	 * object is a CameraRollCommand and if the id of this is the same as the id
	 * of the command it has been compared to.
	 * 
	 * @param o
	 *            the object to compare this object with
	 * @return false if the two objects are unequal, true if they are
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (!(o instanceof CameraRollCommand)) {
			return false;
		} else {
			// Throws NullPointerException if this command was created with a null id, even though
			// hashCode tolerates a null id.
			return iId.equals(((CameraRollCommand) o).iId);
		}
	}

	/**
	 * Runs the command on the given worker thread.
	 * 
	 * @param aThread
	 *            the thread that runs the command
	 * @return true on success, false on failure
	 * @throws Exception
	 *             passes exceptions up the chain
	 */
	abstract boolean execute(CameraRollThread aThread) throws Exception;

	/**
	 * Gets the value of the iBitmap field. The iBitmap field will be null
	 * unless it has been set with
	 * {@link CameraRollCommand#setBitmap(Bitmap)}.
	 * 
	 * @return the value of the iBitmap field or null if it has not been set
	 *         yet.
	 */
	public Bitmap getBitmap() {
		return iBitmap;
	}

	/**
	 * Gets the value of the iDispatchStatusEventCode field. If the field value
	 * is not set, then the method returns an empty string.
	 * 
	 * @return the value of the iDispatchStatusEventCode field or an empty
	 *         string if the field is null
	 */
	public String getDispatchStatusEventCode() {
		// Returns an empty string rather than null, so the status event always carries a non-null
		// code even when a command fails before setting one.
		if (iDispatchStatusEventCode == null) {
			return "";
		} else {
			return iDispatchStatusEventCode;
		}
	}

	/**
	 * Gets the dispatch status event level that this command will use as the
	 * level of its status event.
	 * 
	 * @return the event level string that this command uses as its event level
	 */
	public abstract String getDispatchStatusEventLevel();

	/**
	 * Gets the value of the iId field. The returned value will be the value
	 * given during creation of the command and is the only method needed to
	 * reference this command externally.
	 * 
	 * @return the value of the iId field
	 */
	public String getId() {
		return iId;
	}

	/**
	 * Gets a hash code for this object. Relies on the String return value of
	 * {@link CameraRollCommand#getId()} to generate the hash code by calling
	 * the String.hashCode() method on it.
	 * 
	 * @return a hash value for this object
	 */
	public int hashCode() {
		// Kept consistent with equals: equal ids give equal hash codes, which the output HashMap
		// and the queue's contains check rely on.
		return (iId == null) ? 0 : iId.hashCode();
	}

	/**
	 * Sets the value of the iBitmap field. Is meant to be called by the command
	 * during execution - not intended to be called externally.
	 * 
	 * @param aBitmap
	 *            the Bitmap to set iBitmap to
	 */
	void setBitmap(Bitmap aBitmap) {
		// Package-private so only commands in this package can attach output; the bitmap is later
		// recycled by the controller's releaseCommandOutputs.
		iBitmap = aBitmap;
	}

	/**
	 * Sets the value of the iDispatchStatusEventCode field. Sets the event code
	 * of the status event that is dispatched through the controller's
	 * extension context on completion of the command.
	 * 
	 * @param aCode
	 *            the code to set the iDispatchStatusEventCode to
	 */
	public void setDispatchStatusEventCode(String aCode) {
		iDispatchStatusEventCode = aCode;
	}

	/**
	 * Returns whether or not the command's output should be retained by the
	 * controller. The default behavior is to return true such that the output
	 * is retained.
	 * 
	 * @return true if the command's output should be retained by the
	 *         controller's output map, false if it should not
	 */
	boolean shouldOutputBeRetained() {
		// Default true: the worker thread stores the command in the output map even when execution
		// failed, so callers must release ids of failed commands as well.
		return true;
	}

	/**
	 * Returns a string representation of the object, holding the id of the
	 * command.
	 * 
	 * @return a string representation of the object
	 */
	public String toString() {
		StringBuilder lSb = new StringBuilder();
		lSb.append("[").append("CameraRollCommand").append(":");
		lSb.append("id=\"").append(iId).append("\"");
		lSb.append("]");
		return lSb.toString();
	}
}
