/*
 * Copies a rectangle of one bitmap into another at a given point and returns a Boolean. Both
 * rectangle objects are required, because a null one throws, is caught, and yields false.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapDataCopy implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREBitmapData sourceBitmap = (FREBitmapData) args[0];
		FREBitmapData destBitmap = (FREBitmapData) args[1];
		FREObject srcRectObject = args[2];
		FREObject dstRectObject = args[3];

		boolean sourceBitmapAcquired = false;
		boolean destBitmapAcquired = false;
		boolean result = false;
		try {
			int[] srcRect = new int[4];
			srcRect[0] = srcRectObject.getProperty("x").getAsInt();
			srcRect[1] = srcRectObject.getProperty("y").getAsInt();
			srcRect[2] = srcRectObject.getProperty("width").getAsInt();
			srcRect[3] = srcRectObject.getProperty("height").getAsInt();

			// Only x and y of the destination are read; the copy size comes from the source
			// rectangle.
			int[] dstRect = new int[2];
			dstRect[0] = dstRectObject.getProperty("x").getAsInt();
			dstRect[1] = dstRectObject.getProperty("y").getAsInt();

			sourceBitmap.acquire();
			sourceBitmapAcquired = true;

			destBitmap.acquire();
			destBitmapAcquired = true;

			result = ECUtils.bitmapDataCopy(sourceBitmap.getBits(), sourceBitmap.getLineStride32(),
					destBitmap.getBits(), destBitmap.getLineStride32(), srcRect[0], srcRect[1], srcRect[2], srcRect[3],
					dstRect[0], dstRect[1]);
			// Invalidates at the destination point with the source size: source {x:10, y:10,
			// width:50, height:20} and destination {x:100, y:0} invalidate 100, 0, 50, 20.
			if(result) {
				destBitmap.invalidateRect(dstRect[0], dstRect[1], srcRect[2], srcRect[3]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each bitmap is released only if its acquire succeeded, and a failed release is
			// printed without skipping the other.
			if (sourceBitmapAcquired) {
				try {
					sourceBitmap.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (destBitmapAcquired) {
				try {
					destBitmap.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		FREObject returnValue = null;
		try {
			returnValue = FREObject.newObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}
}
