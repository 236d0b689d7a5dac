package com.adobe.ttpixel.extension.cameraroll;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

/**
 * Command for loading a miniature thumbnail of an image listed in the Camera
 * Roll.<br/>
 * <br/>
 * 
 * Uses the system mini thumbnail if one exists, otherwise builds one from the
 * image file and caches it in the controller's thumbnail cache directory.
 */
public class CommandRequestThumbnail extends CameraRollCommand {

	/**
	 * Array to query the thumbnails table with.
	 * <ul>
	 * <li>image_id: reference to the camera roll table</li>
	 * <li>_data: path to the file</li>
	 * </ul>
	 */
	private static final String[] THUMBNAIL_PROJECTION = { MediaStore.Images.Thumbnails.IMAGE_ID,
			MediaStore.MediaColumns.DATA };

	/**
	 * Array to query the images table with for when no thumbnail is present for
	 * a given row.
	 * <ul>
	 * <li>_data: path to the file</li>
	 * </ul>
	 */
	private static final String[] IMAGE_PROJECTION = { MediaStore.MediaColumns.DATA };

	/**
	 * Determines the number of vertical pixels to sample down loaded
	 * thumbnails to.
	 */
	private static final int THUMBNAIL_INNER_HEIGHT = 200;

	/**
	 * Determines the number of horizontal pixels to sample down loaded
	 * thumbnails to.
	 */
	private static final int THUMBNAIL_INNER_WIDTH = 200;

	/**
	 * Determines the quality to specify with the bitmap compression method when
	 * exporting thumbnail data to the filesystem. Expressed on the same range
	 * used in the function parameter.
	 */
	private static final int THUMBNAIL_QUALITY = 80;

	/**
	 * Constructor.
	 * 
	 * @param aExtensionContext
	 * @param aId
	 */
	public CommandRequestThumbnail(TTPixelExtensionContextCameraRoll aExtensionContext, String aId) {
		super(aExtensionContext, aId);
	}

	/**
	 * Builds a thumbnail for the image with the given id by decoding the image
	 * file itself. A thumbnail previously cached in the controller's thumbnail
	 * cache directory is reused if it is newer than the image; otherwise the
	 * new thumbnail is written to the cache.
	 * 
	 * @param aThread
	 *            the thread that runs the command
	 * @param id
	 *            the media store id of the image
	 * @return the thumbnail, or null if it could not be created
	 */
	protected static Bitmap getMiniThumbnail(CameraRollThread aThread, long id) {
		Bitmap lThumbnail = null;
		Cursor lCursor = null;
		String lFileKey = null;
		BitmapFactory.Options lThumbnailOptions = null;

		try {
			lThumbnailOptions = aThread.getThumbnailOptions();
			if (lThumbnailOptions == null) {
				lThumbnailOptions = new BitmapFactory.Options();
			}

			ContentResolver lContentResolver = aThread.getController().getActivity().getContentResolver();
			lFileKey = Long.toString(id);
			// Looks up the file path of the image row with this id, used when no system thumbnail
			// exists.
			lCursor = lContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION, "_id=?",
					new String[] { lFileKey }, null);

			// Check if a trivial "move to first row" works. If not fail through
			// to do nothing and be null
			if (lCursor != null) {
				if (lCursor.moveToFirst()) {
					File lFile = null;
					File lThumbnailCacheDir = null;
					long lFileLastModified = 0;
					String lFilePath = lCursor.getString(0);
					long lThumbnailLastModified = 0;
					File lThumbnailFile = null;

					lFile = new File(lFilePath);
					lThumbnailCacheDir = aThread.getController().getThumbnailCacheDirectory();
					// Cache entries are named after the media store id, for example 42.jpg, so
					// they stay valid only while the image row keeps its id.
					lThumbnailFile = new File(lThumbnailCacheDir, lFileKey.concat(".jpg"));

					if (lThumbnailFile.exists()) {
						lFileLastModified = lFile.lastModified();
						lThumbnailLastModified = lThumbnailFile.lastModified();

						/*
						 * Use the cached thumbnail only if both modification
						 * times are known and the thumbnail is newer than the
						 * image.
						 */
						if (lFileLastModified != 0 && lThumbnailLastModified != 0
								&& lThumbnailLastModified > lFileLastModified) {
							// The options object belongs to the thread and is reused, so sampling
							// fields left over from earlier decodes must be reset.
							lThumbnailOptions.inSampleSize = 1;
							lThumbnailOptions.inJustDecodeBounds = false;
							lThumbnail = BitmapFactory
									.decodeFile(lThumbnailFile.getAbsolutePath(), lThumbnailOptions);
							if (lThumbnailOptions.mCancel) {
								throw new RuntimeException("operation canceled");
							}
						}
					}

					if (lThumbnail == null) {
						long lCurrentTime = 0;
						long lSystemTimeMS = 0;

						// Get header info to establish image dimensions for
						// resampling.
						lThumbnailOptions.inSampleSize = 1;
						lThumbnailOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(lFile.getAbsolutePath(), lThumbnailOptions);
						if (lThumbnailOptions.mCancel) {
							throw new RuntimeException("operation canceled");
						}
						// Gives a coarse power-of-two-style reduction toward 200 px on the smaller
						// ratio axis. Example: 4000x3000 gives min(20,15)=15.
						lThumbnailOptions.inSampleSize = Math.max(1, Math.min(lThumbnailOptions.outWidth
								/ THUMBNAIL_INNER_WIDTH, lThumbnailOptions.outHeight / THUMBNAIL_INNER_HEIGHT));
						lThumbnailOptions.inJustDecodeBounds = false;
						lThumbnail = BitmapFactory.decodeFile(lFile.getAbsolutePath(), lThumbnailOptions);
						if (lThumbnailOptions.mCancel) {
							throw new RuntimeException("operation canceled");
						}

						/*
						 * An additional resampling of the bitmap for if it is
						 * at least 1.5x the width or height set in the
						 * constants
						 */
						if (lThumbnail.getWidth() >= THUMBNAIL_INNER_WIDTH * 1.5
								|| lThumbnail.getHeight() >= THUMBNAIL_INNER_HEIGHT * 1.5) {
							double lWidthRatio = (double) lThumbnail.getWidth() / (double) THUMBNAIL_INNER_WIDTH;
							double lHeightRatio = (double) lThumbnail.getHeight() / (double) THUMBNAIL_INNER_HEIGHT;
							double lDownSampleRatio = Math.min(lWidthRatio, lHeightRatio);

							Bitmap lUnsampled = lThumbnail;
							Bitmap lSampled = Bitmap.createScaledBitmap(lUnsampled,
									(int) (lThumbnail.getWidth() / lDownSampleRatio),
									(int) (lThumbnail.getHeight() / lDownSampleRatio), true);
							if (lUnsampled != lSampled) {
								lUnsampled.recycle();
								lThumbnail = lSampled;
							}
						}

						// Store the thumbnail in the cache
						try {
							lCurrentTime = new Date().getTime();
							// The seeded random value only varies the temp file suffix.
							// createTempFile already guarantees a unique name.
							lSystemTimeMS = new Random(lCurrentTime).nextLong();

							if (!lThumbnailCacheDir.exists()) {
								lThumbnailCacheDir.mkdirs();
							}

							// Add a ".nomedia" file if it doesn't already exist
							new File(aThread.getController().getThumbnailCacheDirectory(), ".nomedia").createNewFile();

							// Save the thumbnail content
							File lTempThumbnail = File.createTempFile(Long.toString(lCurrentTime),
									Long.toString(lSystemTimeMS), lThumbnailCacheDir);
							OutputStream lOutputStream = new FileOutputStream(lTempThumbnail);
							lThumbnail.compress(Bitmap.CompressFormat.JPEG, THUMBNAIL_QUALITY, lOutputStream);
							lOutputStream.close();

							// Rename to match the filename format specified
							// before returning
							lTempThumbnail.renameTo(lThumbnailFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (RuntimeException e) {
			// Discard any partially produced thumbnail
			if (lThumbnail != null) {
				lThumbnail.recycle();
				lThumbnail = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (lThumbnail != null) {
				lThumbnail.recycle();
				lThumbnail = null;
			}
		} finally {
			if (lCursor != null) {
				lCursor.close();
			}
		}

		return lThumbnail;
	}

	/**
	 * Loads the thumbnail of the image whose media store id is the id of this
	 * command.
	 * 
	 * @param aThread
	 *            the thread that runs the command
	 * @return true on success, false on failure
	 * @throws Exception
	 *             passes exceptions up the chain
	 */
	@Override
	boolean execute(CameraRollThread aThread) throws Exception {
		JSONObject lJSONInfo;
		boolean lCommandRan = false;
		Bitmap lBitmap = null;
		BitmapFactory.Options lOptions;
		Cursor lCursor = null;

		try {
			// Use the content resolver of the current activity
			ContentResolver lContentResolver = aThread.getController().getActivity().getContentResolver();
			// The command id must be a numeric media store image id; otherwise
			// NumberFormatException makes execute fail.
			int lId = Integer.parseInt(getId());

			// Use the system mini thumbnail if present, otherwise build one
			// from the image file
			lCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(lContentResolver, lId,
					MediaStore.Images.Thumbnails.MINI_KIND, THUMBNAIL_PROJECTION);
			if (lCursor != null) {
				if (lCursor.moveToFirst()) {
					lOptions = aThread.getDecodeOptions();
					if (lOptions == null) {
						lOptions = new BitmapFactory.Options();
					}

					// Column 1 of THUMBNAIL_PROJECTION is the thumbnail file path. It is decoded
					// at full size with the thread's shared options.
					lBitmap = BitmapFactory.decodeFile(lCursor.getString(1), lOptions);
				} else {
					// Reached only when the query succeeded but returned no rows; a null cursor
					// leaves lBitmap null and the command fails.
					lBitmap = getMiniThumbnail(aThread, lId);
				}
			}

			if (lBitmap != null) {
				lJSONInfo = new JSONObject();
				lJSONInfo.put("id", String.valueOf(getId()));
				lJSONInfo.put("width", String.valueOf(lBitmap.getWidth()));
				lJSONInfo.put("height", String.valueOf(lBitmap.getHeight()));

				setDispatchStatusEventCode(lJSONInfo.toString());

				setBitmap(lBitmap);

				lCommandRan = true;
			}
		} finally {
			if (lCursor != null) {
				lCursor.close();
			}
		}

		return lCommandRan;
	}

	/**
	 * Gets the dispatch event type that the controller's call to the context's
	 * dispatchStatusEvent method will feed as its level parameter. This method
	 * simply returns the string "thumbnailLoadingComplete".
	 * 
	 * @return returns the string "thumbnailLoadingComplete"
	 */
	public String getDispatchStatusEventLevel() {
		return "thumbnailLoadingComplete";
	}

	public String toString() {
		return new StringBuilder().append("[").append("CommandRequestThumbnail").append(":")
				.append(super.toString()).append("]").toString();
	}
}
