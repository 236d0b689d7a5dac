package com.adobe.ttpixel.extension.cameraroll;

import android.app.Activity;
import android.graphics.Bitmap;

import com.adobe.fre.FREContext;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Controller class for the CameraRoll extension. Owns the worker threads that
 * execute queued commands and retains the output of completed commands.<br/>
 * <br/>
 * 
 * Commands are scheduled into a bounded LinkedBlockingQueue that the worker
 * threads of this thread group take from. Commands whose output should be
 * retained are stored in a map keyed by their id until they are released.
 */
public class CameraRollController extends ThreadGroup {

	// constants and enums
	/**
	 * Holds the capacity of the command input queue. The offer method of the
	 * queue returns false if the queue is at capacity.
	 */
	private static final int COMMAND_QUEUE_SIZE_MAX = 8192;

	/**
	 * The number of threads that this controller will create.
	 */
	private static final int NUM_THREADS = 2;

	/**
	 * The string prefix to a unique thread name created by a controller.
	 */
	private static final String THREAD_PREFIX = "CameraRollThread-";

	// members
	private Activity iActivity;
	/**
	 * Shared by all worker threads; LinkedBlockingQueue is thread-safe, so scheduling and taking
	 * need no extra lock.
	 */
	private BlockingQueue<CameraRollCommand> iCommandInputQueue;
	/**
	 * A plain HashMap, so every access must hold iCommandOutputMapLock; workers add to it while
	 * the caller releases from it.
	 */
	private Map<String, CameraRollCommand> iCommandOutputMap;
	private ReentrantLock iCommandOutputMapLock;
	private FREContext iExtensionContext;
	private File iThumbnailCacheDirectory;

	// constructors
	public CameraRollController(String aName, FREContext aExtensionContext) {
		super(aName);

		iExtensionContext = aExtensionContext;

		commonInit();
	}

	public CameraRollController(ThreadGroup aGroup, String aName, FREContext aExtensionContext) {
		super(aGroup, aName);

		iExtensionContext = aExtensionContext;

		commonInit();
	}

	/**
	 * Recursively deletes a directory given a File specifying that directory.
	 * 
	 * @param aDirectory
	 *            the File object referencing the directory to be deleted
	 * @return true if the directory itself has been deleted
	 */
	public static boolean deleteDirectory(File aDirectory) {
		// Children are removed first because File.delete fails on a non-empty directory; failures
		// on individual children are ignored, and only the final delete is reported.
		if (aDirectory.exists()) {
			File[] files = aDirectory.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}

		return (aDirectory.delete());
	}

	public void clearCommandQueue() {
		// Drops only commands still waiting; commands a worker has already taken still run and
		// still dispatch their events.
		iCommandInputQueue.clear();
	}

	protected void commonInit() {
		// The activity and cache directory must be set before the threads start, since workers
		// read them through the controller as soon as a command arrives.
		iActivity = iExtensionContext.getActivity();
		iThumbnailCacheDirectory = new File(iActivity.getCacheDir(), ".thumbnails-pstouch");

		iCommandInputQueue = new LinkedBlockingQueue<CameraRollCommand>(COMMAND_QUEUE_SIZE_MAX);
		iCommandOutputMap = new HashMap<String, CameraRollCommand>();
		iCommandOutputMapLock = new ReentrantLock();

		// Threads start inside the constructor, so they can take commands as soon as construction
		// returns. Two workers means completion events can arrive in a different order from
		// scheduling.
		for (int i = 0; i < NUM_THREADS; ++i) {
			new CameraRollThread(this, THREAD_PREFIX.concat(Integer.toString(i))).start();
		}
	}

	/**
	 * Gets the value of the iActivity field.
	 * 
	 * @return the value of the iActivity field
	 */
	public Activity getActivity() {
		return iActivity;
	}

	/**
	 * Gets the value of the iCommandInputQueue field.
	 * 
	 * @return the value of the iCommandInputQueue field
	 */
	public BlockingQueue<CameraRollCommand> getCommandInputQueue() {
		return iCommandInputQueue;
	}

	/**
	 * Gets the value of the iExtensionContext field.
	 * 
	 * @return the value of the iExtensionContext field
	 */
	public FREContext getExtensionContext() {
		return iExtensionContext;
	}

	/**
	 * Gets the File object referencing the directory of the thumbnail cache
	 * managed by this controller.
	 * 
	 * @return the value of the iThumbnailCacheDirectory field
	 */
	public File getThumbnailCacheDirectory() {
		return iThumbnailCacheDirectory;
	}

	/**
	 * Called to release the retained output of the given id. Returns the
	 * command that was retained under the id, or null if no output was stored
	 * for the identifier.
	 * 
	 * @param aId
	 *            the identifier of the command whose output is released
	 * @return the retained command or null if no output under the identifier
	 *         was previously stored
	 */
	public CameraRollCommand releaseCommandOutput(String aId) {
		CameraRollCommand lOutput = null;

		iCommandOutputMapLock.lock();

		try {
			// The bitmap of the returned command is not recycled here; the caller owns it from now
			// on.
			lOutput = iCommandOutputMap.remove(aId);
		} finally {
			iCommandOutputMapLock.unlock();
		}

		return lOutput;
	}

	/**
	 * Releases all retained command output. Recycles the bitmaps of all
	 * retained commands and then clears the output map.
	 */
	public void releaseCommandOutputs() {
		Bitmap lBitmap = null;

		iCommandOutputMapLock.lock();

		try {

			// Recycling happens under the lock so no worker can add an entry while the map is
			// being cleared.
			for (String lId : iCommandOutputMap.keySet()) {
				lBitmap = iCommandOutputMap.get(lId).getBitmap();
				if (lBitmap != null) {
					lBitmap.recycle();
				}
			}
			iCommandOutputMap.clear();

		} finally {
			iCommandOutputMapLock.unlock();
		}
	}

	/**
	 * Retains the command output by placing a reference, keyed by the command
	 * id, in a map that this controller is responsible for.
	 * 
	 * @param aCommand
	 *            the command whose output will be retained
	 */
	void retainCommandOutput(CameraRollCommand aCommand) {
		iCommandOutputMapLock.lock();

		try {
			// A command with an id already in the map replaces the earlier one without recycling
			// its bitmap.
			iCommandOutputMap.put(aCommand.getId(), aCommand);
		} finally {
			iCommandOutputMapLock.unlock();
		}
	}

	/**
	 * Adds command to queue of tasks for the threads to execute. Returns true
	 * if command is added successfully, else returns false. Will also return
	 * false if command is null or if an equal command (same id) is already
	 * queued.
	 * 
	 * @param aCommand
	 *            the command to add to the queue
	 * 
	 * @return true if the command was added successfully, false if it was not
	 */
	public boolean scheduleCommand(CameraRollCommand aCommand) {
		// The contains check and offer are not atomic: two callers can both pass the check and
		// queue the same id. Only commands still waiting are compared, not ones being executed or
		// already retained.
		if (aCommand == null || iCommandInputQueue.contains(aCommand)) {
			return false;
		} else {
			// NOTE Offer attempts to immediately insert the instance
			return iCommandInputQueue.offer(aCommand);
		}
	}
}
