/*
 * Saves a clipped region of a bitmap through ECUtils to the file at the path in the third
 * argument, and returns whether that worked as a Boolean. Any null argument skips the work and
 * returns false.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapDataToFileEx implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREBitmapData bitmapData = (FREBitmapData)args[0];
		FREObject clip =  args[1];
		FREObject arg2 =  args[2];
		
		FREObject result = null;
		boolean success = false;
		
		if (bitmapData != null && clip != null && arg2 != null) {
			boolean acquired = false;
			try {
				String fullPath = arg2.getAsString();
				
				// All sizes and the clip rectangle are read and truncated to int before acquire,
				// so the bitmap stays locked only while ECUtils uses its bits and stride.
				int bmdWidth = (int)bitmapData.getProperty("width").getAsDouble();
				int bmdHeight = (int)bitmapData.getProperty("height").getAsDouble();
				
				int clipX = (int)clip.getProperty("x").getAsDouble();
				int clipY = (int)clip.getProperty("y").getAsDouble();
				int clipWidth = (int)clip.getProperty("width").getAsDouble();
				int clipHeight = (int)clip.getProperty("height").getAsDouble();
				
				bitmapData.acquire();
				acquired = true;
				success = ECUtils.bitmapDataToFileEx(fullPath, bitmapData.getBits(), bitmapData.getLineStride32(), 
					bmdWidth, bmdHeight, clipX, clipY, clipWidth, clipHeight);
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// The flag stops release from running when acquire itself threw.
				if (acquired == true) {
					try {
						bitmapData.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		try {
			result = FREObject.newObject(success); // tells AIR that the job is done
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
