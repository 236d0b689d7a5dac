/*
 * Passes a file path, a bitmap's bits and stride, a clip rectangle and a destination point to
 * ECUtils.bitmapFileWrite, and returns its result as a Boolean.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapFileWrite implements FREFunction {
	
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject targetFile = args[0];
		FREBitmapData targetMemory = (FREBitmapData)args[1];
		FREObject clipSourceRect = args[2];
		FREObject destRect = args[3];
		
		FREObject result = null;
		boolean success = false;
		boolean acquired = false;
		try {
			String fullPath = targetFile.getAsString();
			int clipSourceX = clipSourceRect.getProperty("x").getAsInt();
			int clipSourceY = clipSourceRect.getProperty("y").getAsInt();
			int clipSourceWidth = clipSourceRect.getProperty("width").getAsInt();
			int clipSourceHeight = clipSourceRect.getProperty("height").getAsInt();
			// Only x and y of the destination rectangle are read, so the region keeps the clip's
			// width and height.
			int destX = destRect.getProperty("x").getAsInt();
			int destY = destRect.getProperty("y").getAsInt();
			
			targetMemory.acquire();
			acquired = true;
			// No rectangle is invalidated afterwards, unlike in the read and resample functions,
			// so this call does not mark the bitmap as changed.
			success = ECUtils.bitmapFileWrite(fullPath, targetMemory.getBits(), targetMemory.getLineStride32(), 
					clipSourceX, clipSourceY, clipSourceWidth, clipSourceHeight, destX, destY);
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
		
		// If newObject fails, result stays null, and that null is what the caller receives.
		try {
			result = FREObject.newObject(success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
