/*
 * Serves as the camera-roll native extension context: it registers seven ActionScript-callable
 * functions by name and lazily creates one CameraRollController tied to this context, which
 * dispose interrupts. It also converts an Android Bitmap into an FREBitmapData. The conversion
 * first redraws the bitmap as ARGB_8888 if it is in another format. It then copies the pixels into
 * the BitmapData buffer while that buffer is acquired, swaps the colour channels in place, marks
 * the whole area dirty and releases the lock in a finally block.
 */
package com.adobe.ttpixel.extension;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.cameraroll.CameraRollController;
import com.adobe.ttpixel.extension.cameraroll.FnAddImage;
import com.adobe.ttpixel.extension.cameraroll.FnBrowseImages;
import com.adobe.ttpixel.extension.cameraroll.FnCancelPendingRequests;
import com.adobe.ttpixel.extension.cameraroll.FnGetImage;
import com.adobe.ttpixel.extension.cameraroll.FnGetThumbnail;
import com.adobe.ttpixel.extension.cameraroll.FnRequestImage;
import com.adobe.ttpixel.extension.cameraroll.FnRequestThumbnail;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextCameraRoll extends FREContext {

	private static final String TAG_TO_BITMAPDATA = "toBitmapData";

	/**
	 * Passed as the fill colour when each new BitmapData is made; the pixel copy then overwrites
	 * the whole area.
	 */
	private static final Byte FILL_COLOR[] = { (byte) 0xff, (byte) 0xff,
			(byte) 0xff, (byte) 0xff };
	/**
	 * Created on the first getController call and reused after that; it stays null if nothing
	 * asked for it, which is why dispose checks for null.
	 */
	private CameraRollController iController = null;

	@Override
	public void dispose() {
		if (iController != null) {
			// Only interrupt is called here and the field is kept, so a later getController
			// returns this same controller.
			iController.interrupt();
		}
	}

	public CameraRollController getController() {
		if (iController == null) {
			iController = new CameraRollController("CameraRollController", this);
		}
		return iController;
	}
	
	@Override
	public Map<String, FREFunction> getFunctions() {
		final Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		
		functionMap.put("browseImages", new FnBrowseImages());
		functionMap.put("getThumbnail", new FnGetThumbnail());
		functionMap.put("getImage", new FnGetImage());
		functionMap.put("requestImage", new FnRequestImage());
		functionMap.put("requestThumbnail", new FnRequestThumbnail());
		functionMap.put("cancelPendingRequests", new FnCancelPendingRequests());
		functionMap.put("addImage", new FnAddImage());

		
		return functionMap;
	}


	/**
	 * Returns null when pBitmap is null or newBitmapData gives null; exceptions are printed rather
	 * than thrown to the caller.
	 */
	public FREBitmapData toBitmapData(Bitmap pBitmap) {

		FREBitmapData aFREBitmapData = null;
		boolean acquired = false;

		try {
			if (pBitmap != null) {
				int aWidth = pBitmap.getWidth();
				int aHeight = pBitmap.getHeight();

				aFREBitmapData = FREBitmapData.newBitmapData(aWidth, aHeight,
						true, FILL_COLOR);
				if (aFREBitmapData != null) {

					// need to convert?
					if (pBitmap.getConfig() == null
							|| pBitmap.getConfig() != Bitmap.Config.ARGB_8888) {

						// When the source is not ARGB_8888 or its config is unknown, the caller's
						// bitmap is redrawn and then recycled, so the caller must not use it after
						// this call.
						Bitmap oldBmp = pBitmap;

						// copy the image to an identical sized bitmap with
						// the ARGB_8888 format
						pBitmap = Bitmap.createBitmap(aWidth, aHeight,
								Bitmap.Config.ARGB_8888);

						Canvas c = new Canvas(pBitmap);
						c.drawBitmap(oldBmp, null, new Rect(0, 0, aWidth,
								aHeight), null);
						// recycle the original
						oldBmp.recycle();
					}
					// copy the pixels into the BitmapData
					// Need to lock/unlock pixels for export
					aFREBitmapData.acquire();
					// Set right after acquire, so the finally block releases only a lock that was
					// really taken, even if a later step throws.
					acquired = true;

					pBitmap.prepareToDraw();
					// Both sides use 4 bytes per pixel after the conversion, so a 100x50 image
					// moves 20000 bytes into the buffer.
					pBitmap.copyPixelsToBuffer(aFREBitmapData.getBits());

					// make argb from native rgba
					ByteBufferFactory.copySwapColorChannels(
							aFREBitmapData.getBits(), aFREBitmapData.getBits());

					// set the bitmap data is dirty
					aFREBitmapData.invalidateRect(0, 0, aWidth, aHeight);

				} else {
					Log.d(TAG_TO_BITMAPDATA, "BitmapData is null");
				}
			} else {
				Log.d(TAG_TO_BITMAPDATA, "Bitmap is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// only release what was acquired
			if (acquired) {
				try {
					aFREBitmapData.release();
				} catch (Exception e) {
				}
			}
		}

		return aFREBitmapData;
	}
}
