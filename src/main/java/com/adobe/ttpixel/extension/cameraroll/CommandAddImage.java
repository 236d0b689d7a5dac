package com.adobe.ttpixel.extension.cameraroll;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import com.adobe.ttpixel.extension.ByteBufferFactory;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.Date;

/**
 * Command for adding an encoded image to the camera roll.
 */
public class CommandAddImage extends CameraRollCommand {

	/**
	 * Publicly displayed name of the application. Used for titling the
	 * directory where the image is stored.
	 */
	protected static final String APP_NAME = "Adobe\u00AE Photoshop\u00AE Touch";

	/**
	 * Holds the data to be stored and the data is encoded in the format
	 * specified by iIsPng.
	 */
	protected ByteBuffer iImageData;

	/**
	 * Holds whether or not the bytes to be saved are encoded in png format.
	 * Determines the file extension and mime type used for the stored image.
	 */
	protected boolean iIsPng;

	/**
	 * Holds a description to put into the image metadata of the Media content
	 * row inserted.
	 */
	protected String iDescription;

	/**
	 * Holds the ContentResolver to insert the image using. If this is null,
	 * then the ContentResolver received from the controller's activity is used
	 * instead.
	 */
	protected ContentResolver iContentResolver;

	/**
	 * Holds a title to put into the image metadata of the Media ContentProvider
	 * row inserted.
	 */
	protected String iTitle;

	/**
	 * Constructor.
	 * 
	 * Creates a new instance to be scheduled in a CameraRollController. Copies
	 * the data from the ByteBuffer given rather than consuming it. If the data
	 * cannot be copied, the command will execute without data by logging an
	 * error and finishing.
	 * 
	 * @param aExtensionContext
	 * @param aId
	 * @param aImageData
	 * @param aIsPng
	 * @param aTitle
	 * @param aDescription
	 * @param aContentResolver
	 */
	public CommandAddImage(TTPixelExtensionContextCameraRoll aExtensionContext, String aId, ByteBuffer aImageData,
			boolean aIsPng, String aTitle, String aDescription, ContentResolver aContentResolver) {
		super(aExtensionContext, aId);

		iIsPng = aIsPng;
		iTitle = aTitle;
		iDescription = aDescription;
		iContentResolver = aContentResolver;
		try {
			// The copy needs its own direct buffer because the caller may reuse or free its buffer
			// before the queued command runs. The capacity is copied, not just the remaining
			// bytes.
			iImageData = ByteBufferFactory.allocateDirect(aImageData.capacity());

			if (!ByteBufferFactory.copyDirect(iImageData, aImageData)) {
				// If the copy fails, iImageData becomes null and execute later fails in
				// storeImageContent.
				disposeImageData();
			} else {
				// Rewind the copied data so it is read from the start
				iImageData.rewind();
			}
		} catch (OutOfMemoryError e) {
			// If can't allocate, just assign null and move on
			e.printStackTrace();
			iImageData = null;
		}
	}

	/**
	 * Stores the image content in external storage and returns a File
	 * representing the stored image.
	 * 
	 * The file is stored in an APP_NAME directory in the public Pictures
	 * directory and named after the current time in milliseconds with a .png or
	 * .jpg extension (checks isPng flag to know which extension to use).
	 * 
	 * @param aImageData
	 * @param aIsPng
	 * @return a File representing the stored image or null if the file was
	 *         not saved successfully
	 */
	protected static File storeImageContent(ByteBuffer aImageData, boolean aIsPng) {
		File lFile = null;
		OutputStream lStream = null;
		WritableByteChannel lChannel = null;

		// Check that external storage is mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			// Get a file object referencing a directory in Pictures directory,
			// create it if it doesn't exist
			File lDirectoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					APP_NAME);

			lDirectoryFile.mkdirs();

			// Create a file for saving the given image. Includes name as
			// timestamp in specified directory
			lFile = new File(lDirectoryFile, Long.toString(System.currentTimeMillis()).concat((aIsPng) ? (".png")
					: (".jpg")));

			try {
				// Open the file to write to it, then stream data into it
				// and close
				aImageData.rewind();
				lStream = new FileOutputStream(lFile);

				lChannel = Channels.newChannel(lStream);
				// A single write call is relied on to drain the buffer; a partial write would
				// leave a truncated file.
				lChannel.write(aImageData);
				lChannel.close();

				lStream.flush();
				lStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Be sure to close and delete on failure
				try {
					if (lStream != null)
						lStream.close();
				} catch (Exception eClose) {
				}
				lFile.delete();
				lFile = null;
			}
		}

		return lFile;
	}

	/**
	 * Finalizer. Frees the image data if it has not been disposed of yet.
	 * 
	 * @throws Throwable
	 *             passes any exceptions from the super class
	 */
	@Override
	protected void finalize() throws Throwable {
		// Acts as a fallback only; execute already frees the data, and disposeImageData is safe to
		// call twice because it nulls the field.
		disposeImageData();
		super.finalize();
	}

	/**
	 * Frees the memory used to store the image data.
	 */
	protected void disposeImageData() {
		if (iImageData != null) {
			ByteBufferFactory.freeDirect(iImageData);
			iImageData = null;
		}
	}

	/**
	 * Attempts to store the image data as a local file and insert reference.
	 * Returns true if able to write data to a file and insert a reference row
	 * into the system media store.
	 * 
	 * @param aThread
	 *            the thread that runs the command
	 */
	@Override
	boolean execute(CameraRollThread aThread) throws Exception {
		boolean lCommandRan = false;
		ContentResolver lContentResolver = null;
		File lTarget = null;

		lTarget = storeImageContent(iImageData, iIsPng);
		if (lTarget != null) {
			// Fall back to the activity's content resolver if none was given
			if (iContentResolver == null) {
				lContentResolver = aThread.getController().getActivity().getContentResolver();
			} else {
				lContentResolver = iContentResolver;
			}

			// Put image metadata in
			Date lDate = new Date();
			ContentValues lContentValues = new ContentValues();

			lContentValues.put("_data", lTarget.getAbsolutePath());
			lContentValues.put("mime_type", ((iIsPng) ? ("image/png") : ("image/jpeg")));
			lContentValues.put("datetaken", lDate.getTime());
			// The media store expects date_added and date_modified in seconds and datetaken in
			// milliseconds, so 1700000000123 ms becomes 1700000000 s.
			lContentValues.put("date_added", lDate.getTime() / 1000);
			lContentValues.put("date_modified", lDate.getTime() / 1000);

			if (iDescription != null && !iDescription.isEmpty()) {
				lContentValues.put("description", iDescription);
			}

			if (iTitle != null && !iTitle.isEmpty()) {
				lContentValues.put("title", iTitle);
				// The title also becomes the display name; if no title is given, the media store's
				// own default name is used.
				lContentValues.put("_display_name", iTitle);
			}

			// And finally, try the insert
			try {
				lCommandRan = (lContentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lContentValues) != null);
			} catch (Exception e) {
				e.printStackTrace();

				// Clean up after the failed insert
				if (lCommandRan) {
					lContentResolver.delete(null, null, null);
				}
				lTarget.delete();
			}
		}

		// The data is freed after every execution attempt, so a command instance cannot be
		// executed twice.
		disposeImageData();

		// Output
		setDispatchStatusEventCode(Boolean.toString(lCommandRan));

		return lCommandRan;
	}

	/**
	 * Gets the dispatch event type that the controller's call to the context's
	 * dispatchStatusEvent method will feed as its level parameter. This method
	 * simply returns the string "addImageComplete".
	 * 
	 * @return returns the string "addImageComplete"
	 */
	@Override
	public String getDispatchStatusEventLevel() {
		return "addImageComplete";
	}

	/**
	 * Overridden so that command does not bother retaining the output (which is
	 * just a boolean value).
	 */
	@Override
	boolean shouldOutputBeRetained() {
		return false;
	}

	/**
	 * Returns a String representing this instance. Formatted as such:
	 * "[CommandAddImage:" + super(CameraRollCommand).toString() + ",imageData=" +
	 * ((iImageData==null)?("null"):(iImageData.toString())) + ",isPng=" +
	 * iIsPng + ",title=" + ((iTitle==null)?("null"):(iTitle.toString())) +
	 * ",description=" + ((iDescription==null)?("null"):(iDescription
	 * .toString())) + "]"
	 * 
	 * @return a String representing this instance
	 */
	public String toString() {
		return new StringBuilder().append("[").append("CommandAddImage").append(":")
				.append(super.toString()).append(",").append("imageData=")
				.append((iImageData == null) ? ("null") : (iImageData.toString())).append(",").append("isPng=")
				.append(iIsPng).append(",").append("title=").append((iTitle == null) ? ("null") : (iTitle.toString()))
				.append(",").append("description=")
				.append((iDescription == null) ? ("null") : (iDescription.toString())).append("]")
				.toString();
	}
}
