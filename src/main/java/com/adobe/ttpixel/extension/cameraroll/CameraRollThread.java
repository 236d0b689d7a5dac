package com.adobe.ttpixel.extension.cameraroll;

import android.graphics.BitmapFactory;
import android.os.Looper;

/**
 * Worker thread class for executing commands queued in a
 * {@link CameraRollController}.<br/>
 * <br/>
 * 
 * Class does not take any arguments to determine operation, only takes
 * reference to parent controller as its thread group. The order it executes
 * commands it takes from that queue is dictated entirely by the queue.
 */
public class CameraRollThread extends Thread {

	/**
	 * Holds reusable options for decoding.
	 */
	protected BitmapFactory.Options iDecodeOptions;

	/**
	 * Holds reusable thumbnail options.
	 */
	protected BitmapFactory.Options iThumbnailOptions;

	/**
	 * Constructor.
	 * 
	 * @param aGroup
	 *            the controller this thread belongs to
	 * @param aName
	 *            the name of the thread
	 */
	public CameraRollThread(ThreadGroup aGroup, String aName) {
		super(aGroup, aName);

		// Create reusable options structures for use in generating thumbnails
		// and decoding, sharing one temporary storage buffer
		byte[] lTempStorageBytes = new byte[32768];
		iThumbnailOptions = new BitmapFactory.Options();
		iThumbnailOptions.inTempStorage = lTempStorageBytes;
		iDecodeOptions = new BitmapFactory.Options();
		iDecodeOptions.inTempStorage = lTempStorageBytes;
	}

	/**
	 * Gets the controller for this thread. Is a convenience method for the call
	 * "((CameraRollController) getThreadGroup())". The cast error is not
	 * handled, and can occur if the thread was created in another kind of
	 * thread group.
	 * 
	 * @return The controller for this thread
	 */
	CameraRollController getController() {
		return (CameraRollController) getThreadGroup();
	}

	/**
	 * Gets the value of the iDecodeOptions field.
	 * 
	 * @return the value of iDecodeOptions
	 */
	BitmapFactory.Options getDecodeOptions() {
		return iDecodeOptions;
	}

	/**
	 * Gets the value of the iThumbnailsOptions field.
	 * 
	 * @return the value of iThumbnailOptions
	 */
	BitmapFactory.Options getThumbnailOptions() {
		return iThumbnailOptions;
	}

	/**
	 * Thread entry point<br/>
	 * <br/>
	 * 
	 * Repeatedly takes a waiting command from the controller's queue, executes
	 * it, retains its output if requested and dispatches its status event.
	 * Stops when interrupted while waiting.
	 */
	public void run() {
		CameraRollController lQueueController = getController();
		boolean lSucceeded;

		// Gives each worker its own Looper, for commands that need one on the current thread; the
		// loop itself is never started.
		Looper.prepare();

		try {
			try {
				while (true) {
					// This takes from the queue and blocks until a command is
					// available
					CameraRollCommand lCommand = lQueueController.getCommandInputQueue().take();
					lSucceeded = false;

					try {
						// Any Exception is treated as failure, and the loop goes on to the next
						// command. Errors such as OutOfMemoryError are not caught here and end
						// this worker.
						lSucceeded = lCommand.execute(this);
					} catch (Exception e) {
						e.printStackTrace();
						lSucceeded = false;
					}

					if (!lSucceeded) {
						System.err.println("command " + lCommand.toString() + " failed execution");
					}

					// If the command is supposed to retain output, do so
					if (lCommand.shouldOutputBeRetained()) {
						lQueueController.retainCommandOutput(lCommand);
					}

					// Call the context to forward the status of the command
					getController().getExtensionContext().dispatchStatusEventAsync(
							lCommand.getDispatchStatusEventCode(), lCommand.getDispatchStatusEventLevel());
				}
			} catch (InterruptedException e) {
				// Interrupted while waiting; stop processing commands
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
