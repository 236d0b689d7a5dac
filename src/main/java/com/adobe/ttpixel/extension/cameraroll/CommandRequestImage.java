package com.adobe.ttpixel.extension.cameraroll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

import org.json.JSONObject;

/**
 * Command for loading an image file as a bitmap, limited to
 * PIXEL_LIMIT_PER_AXIS pixels per axis.
 */
public class CommandRequestImage extends CameraRollCommand {

	/**
	 * Defines number of pixels in one dimension to load and set the width or
	 * height of as bounds for fitting.
	 */
	static final int PIXEL_LIMIT_PER_AXIS = 4096;

	/**
	 * Used directly as a file system path for decoding, not parsed as a URL.
	 */
	protected String iUrl;

	/**
	 * 
	 * @param aExtensionContext
	 * @param aId
	 * @param aUrl
	 *            the path of the image file to load
	 */
	public CommandRequestImage(TTPixelExtensionContextCameraRoll aExtensionContext, String aId, String aUrl) {
		super(aExtensionContext, aId);

		iUrl = aUrl;
	}

	/**
	 * Decodes the image file, scaling it to fit PIXEL_LIMIT_PER_AXIS if needed.
	 * 
	 * @param aThread
	 *            the thread that runs the command
	 * @return true on success, false on failure
	 * @throws Exception
	 *             passes exceptions up the chain
	 */
	@Override
	boolean execute(CameraRollThread aThread) throws Exception {
		boolean lCommandRan = false;
		Bitmap lBitmap = null;
		String lFilepath = iUrl;

		// First decode only the bounds to choose a sample size that keeps the
		// width and height near the limit per axis
		BitmapFactory.Options lOptions = new BitmapFactory.Options();
		lOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated; an unreadable file leaves them at -1 or 0.
		BitmapFactory.decodeFile(lFilepath, lOptions);

		// Continue only if the bounds decode was not canceled
		if (!lOptions.mCancel) {
			// Uses the smaller ratio so neither axis is sampled below the limit. Example:
			// 10000x6000 gives min(2,1)=1, and 16384x9000 gives min(4,2)=2. Integer division keeps
			// the result at least 1.
			lOptions.inSampleSize = Math.max(1, Math.min(lOptions.outWidth / PIXEL_LIMIT_PER_AXIS, lOptions.outHeight
					/ PIXEL_LIMIT_PER_AXIS));
			lOptions.inJustDecodeBounds = false;
			// Decode without density scaling, as ARGB_8888
			lOptions.inScaled = false;
			lOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			lBitmap = BitmapFactory.decodeFile(lFilepath, lOptions);

			if (lBitmap != null && !lOptions.mCancel) {
				// Scale the bitmap to fit the specified surface target size
				if (lBitmap.getWidth() > PIXEL_LIMIT_PER_AXIS || lBitmap.getHeight() > PIXEL_LIMIT_PER_AXIS) {
					// Fits the whole image into 4096x4096 while keeping the aspect ratio. Example:
					// 10000x6000 scales by 0.4096 to 4096x2458.
					double lScaleFactor = Math.min(((double) PIXEL_LIMIT_PER_AXIS / (double) lBitmap.getWidth()),
							((double) PIXEL_LIMIT_PER_AXIS / (double) lBitmap.getHeight()));
					Bitmap lUnscaled = lBitmap;
					Bitmap lScaled = Bitmap.createScaledBitmap(lUnscaled, (int) Math.round(lBitmap.getWidth()
							* lScaleFactor), (int) Math.round(lBitmap.getHeight() * lScaleFactor), true);
					// createScaledBitmap may return the same instance; recycling in that case
					// would destroy the result.
					if (lUnscaled != lScaled) {
						lUnscaled.recycle();

						lBitmap = lScaled;
					}
				}

				/*
				 * The event code is a JSON object holding the id and the
				 * dimensions of the loaded bitmap.
				 */
				JSONObject lJSONInfo = new JSONObject();
				lJSONInfo.put("id", String.valueOf(getId()));
				lJSONInfo.put("width", String.valueOf(lBitmap.getWidth()));
				lJSONInfo.put("height", String.valueOf(lBitmap.getHeight()));

				setDispatchStatusEventCode(lJSONInfo.toString());

				setBitmap(lBitmap);

				lCommandRan = true;
			}
		}

		return lCommandRan;
	}

	/**
	 * Gets the dispatch event type that the controller's call to the context's
	 * dispatchStatusEvent method will feed as its level parameter. This method
	 * simply returns the string "imageLoadingComplete".
	 * 
	 * @return returns the string "imageLoadingComplete"
	 */
	public String getDispatchStatusEventLevel() {
		return "imageLoadingComplete";
	}

	protected boolean shouldCheckAlphaChannel() {
		return iUrl != null && iUrl.toLowerCase().indexOf(".png") >= 0;
	}

	public String toString() {
		return new StringBuilder().append("[").append("CommandRequestImage").append(":")
				.append(super.toString()).append(",").append("url=").append((iUrl == null) ? ("null") : (iUrl))
				.append("]").toString();
	}
}
