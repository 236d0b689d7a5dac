/*
 * Resamples a clipped rectangle of the file at the given path into a destination rectangle of a
 * bitmap through ECUtils, and returns a Boolean result. Unlike the plain read, the destination has
 * its own width and height, so the clip can be scaled to fit, and that whole destination rectangle
 * is invalidated on success.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapFileResample implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject targetFile = args[0];
		FREBitmapData targetMemory = (FREBitmapData)args[1];
		FREObject clipSourceRect = args[2];
		FREObject destRect = args[3];
		
		FREObject result = null;
		boolean success = false;
		boolean acquired = false;
		try {
			int clipSourceX = clipSourceRect.getProperty("x").getAsInt();
			int clipSourceY = clipSourceRect.getProperty("y").getAsInt();
			int clipSourceWidth = clipSourceRect.getProperty("width").getAsInt();
			int clipSourceHeight = clipSourceRect.getProperty("height").getAsInt();
			
			// Destination values are doubles truncated toward zero, so 12.9 becomes 12; the clip
			// rectangle is read with getAsInt.
			int destX		= (int)destRect.getProperty("x").getAsDouble();
			int destY		= (int)destRect.getProperty("y").getAsDouble();
			int destWidth	= (int)destRect.getProperty("width").getAsDouble();
			int destHeight	= (int)destRect.getProperty("height").getAsDouble();
			
			targetMemory.acquire();
			acquired = true;
			// The path is read after acquire, so a bad path argument still reaches the finally
			// block, which releases the held bitmap.
			String fullPath = targetFile.getAsString();
			success = ECUtils.bitmapFileResample(fullPath, targetMemory.getBits(), targetMemory.getLineStride32(), 
					clipSourceX, clipSourceY, clipSourceWidth, clipSourceHeight, 
					destX, destY, destWidth, destHeight);
			
			if (success == true) {
				targetMemory.invalidateRect(destX, destY, destWidth, destHeight);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (acquired == true) {
				try {
					targetMemory.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		try {
			result = FREObject.newObject(success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
