/*
 * Runs the native bitmap preflight over one region of an AIR bitmap and returns its string output
 * wrapped in a new preflight result object, or null. A native handle is created first, and the
 * bitmap is locked only around the perform call. The finally block releases the bitmap if it is
 * still locked and disposes the handle.
 */
package com.adobe.ttpixel.extension.bigdata;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBigData;

public class FnPreflight implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject outputObject = null;

		FREBitmapData freBitmapData = (FREBitmapData) args[0];
		FREObject regionObject = args[1];
		long hprf = 0;

		boolean isAcquiredFreBitmap = false;

		try {
			hprf = ECBitmapPreflight.create();
			// A zero handle means creation failed, so the call returns null without touching the
			// bitmap or the region.
			if (hprf != 0) {
				int regionX = regionObject.getProperty("x").getAsInt();
				int regionY = regionObject.getProperty("y").getAsInt();
				int regionW = regionObject.getProperty("width").getAsInt();
				int regionH = regionObject.getProperty("height").getAsInt();

				freBitmapData.acquire();
				// The flag lets the finally block release the bitmap if perform or getBits throws
				// before the normal release below.
				isAcquiredFreBitmap = true;
				boolean performed = ECBitmapPreflight.perform(hprf, regionX,
						regionY, regionW, regionH,
						freBitmapData.getLineStride32(),
						freBitmapData.getBits());
				freBitmapData.release();
				isAcquiredFreBitmap = false;

				// A failed perform or a null output string also gives null, with no result object
				// built.
				if (performed) {

					String outString = ECBitmapPreflight.outputToString(hprf);
					if (outString != null) {
						outputObject = FREObject
								.newObject(
										TTPixelExtensionContextBigData.AS_TTPREFLIGHTRESULT,
										null);
						outputObject.callMethod(
								TTPixelExtensionContextBigData.AS_TTPREFLIGHTRESULT_SET_FROM_STRING,
								new FREObject[] { FREObject.newObject(outString) });
					}

				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			outputObject = null;
		} finally {
			if (isAcquiredFreBitmap)
				try {
					freBitmapData.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			// Dispose runs on every path once a nonzero handle exists, including after exceptions.
			if (hprf != 0) {
				ECBitmapPreflight.dispose(hprf);
			}

		}

		return outputObject;
	}
}
