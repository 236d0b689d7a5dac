/*
 * Blends a foreground over a background through a mask and returns a Boolean. Arguments are
 * background, foreground, mask, an optional rectangle, an optional destination and a useAlpha
 * flag. All bitmaps are acquired, the four sizes must match, the native alphaBlend writes the
 * destination, the changed rectangle is invalidated, and everything acquired is released. The
 * result is false when any of the first three bitmaps is null, the sizes differ or anything
 * throws.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnAlphaBlend implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		boolean result = false;
		FREBitmapData bitmapData = (FREBitmapData) args[0];
		FREBitmapData bitmapDataForeground = (FREBitmapData) args[1];
		FREBitmapData bitmapDataMask = (FREBitmapData) args[2];
		FREObject srcRectObject = args[3];
		FREBitmapData destBitmapData = (FREBitmapData) args[4];
		FREObject useAlphaObject = args[5];

		if (bitmapData != null && bitmapDataForeground != null && bitmapDataMask != null) {
			boolean bitmapDataAcquired = false;
			boolean bitmapDataForegroundAcquired = false;
			boolean bitmapDataMaskAcquired = false;
			boolean destBitmapDataAcquired = false;

			try {
				// A null args[5] throws here before anything is acquired, so the result is false
				// and nothing is released.
				boolean useAlpha = useAlphaObject.getAsBool();
				int[] srcRect = new int[4];
				// Without a rectangle the fields start as zero, and they are replaced with the
				// full bounds once the sizes are known.
				if (srcRectObject != null) {
					srcRect[0] = srcRectObject.getProperty("x").getAsInt();
					srcRect[1] = srcRectObject.getProperty("y").getAsInt();
					srcRect[2] = srcRectObject.getProperty("width").getAsInt();
					srcRect[3] = srcRectObject.getProperty("height").getAsInt();
				} else {
					srcRect[0] = 0;
					srcRect[1] = 0;
					srcRect[2] = 0;
					srcRect[3] = 0;
				}

				bitmapData.acquire();
				bitmapDataAcquired = true;

				bitmapDataForeground.acquire();
				bitmapDataForegroundAcquired = true;

				bitmapDataMask.acquire();
				bitmapDataMaskAcquired = true;

				// With no destination the foreground is blended in place. destBitmapDataAcquired
				// stays false, so the finally block releases the foreground only once.
				if (destBitmapData != null) {
					destBitmapData.acquire();
					destBitmapDataAcquired = true;
				} else {
					destBitmapData = bitmapDataForeground;
				}

				// Any size mismatch skips the native call and leaves the result false.
				if (bitmapData.getWidth() == bitmapDataForeground.getWidth()
						&& bitmapData.getHeight() == bitmapDataForeground.getHeight()
						&& bitmapDataForeground.getWidth() == bitmapDataMask.getWidth()
						&& bitmapDataForeground.getHeight() == bitmapDataMask.getHeight()
						&& bitmapDataMask.getWidth() == destBitmapData.getWidth()
						&& bitmapDataMask.getHeight() == destBitmapData.getHeight()) {
					// Example: a 640x480 background with no rectangle blends 0, 0, 640, 480.
					if (args[3] == null) {
						srcRect[0] = 0;
						srcRect[1] = 0;
						srcRect[2] = bitmapData.getWidth();
						srcRect[3] = bitmapData.getHeight();
					}

					result = ECUtils.alphaBlend(bitmapData.getWidth(), bitmapData.getHeight(),
							destBitmapData.getBits(), destBitmapData.getLineStride32(), bitmapData.getBits(),
							bitmapData.getLineStride32(), bitmapDataForeground.getBits(),
							bitmapDataForeground.getLineStride32(), bitmapDataMask.getBits(),
							bitmapDataMask.getLineStride32(), srcRect[0], srcRect[1], srcRect[2], srcRect[3],
							useAlpha);
					// Invalidation runs only after a successful blend, so the runtime redraws just
					// the changed region.
					if(result) {
						destBitmapData.invalidateRect(srcRect[0], srcRect[1], srcRect[2], srcRect[3]);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Reset so that an exception after a successful blend, such as from
				// invalidateRect, still reports false.
				result = false;
			} finally {
				if (bitmapDataAcquired) {
					try {
						bitmapData.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmapDataForegroundAcquired) {
					try {
						bitmapDataForeground.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bitmapDataMaskAcquired) {
					try {
						bitmapDataMask.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (destBitmapDataAcquired) {
					try {
						destBitmapData.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		FREObject returnValue = null;
		try {
			// If wrapping fails the function returns null instead of a Boolean.
			returnValue = FREObject.newObject(result);
		} catch (Exception ignored) {
		}

		return returnValue;
	}
}
