/*
 * Resamples a rectangle of one bitmap into a rectangle of another through ECUtils and returns the
 * outcome as an ActionScript Boolean. Both bitmaps are acquired in turn, and their bits and
 * strides are handed to ECUtils. The finally block releases each one only if its flag shows it was
 * acquired, so a failure on the second acquire still releases the first. The Boolean is built
 * after the release, so it is false whenever any step threw.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.nio.ByteBuffer;

public class FnBitmapDataResample implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREBitmapData sourceBitmapData = (FREBitmapData)args[0];
		FREBitmapData targetBitmapData = (FREBitmapData)args[1];
		FREObject clipSourceRect = args[2];
		FREObject destRect = args[3];
		
		FREObject result = null;
		boolean sourceBitmapDataAcquired = false;
		boolean targetBitmapDataAcquired = false;
		boolean success = false;
		try {
			int sourceX		= clipSourceRect.getProperty("x").getAsInt();
			int sourceY		= clipSourceRect.getProperty("y").getAsInt();
			int sourceWidth	= clipSourceRect.getProperty("width").getAsInt();
			int sourceHeight = clipSourceRect.getProperty("height").getAsInt();
			
			// Destination values are read as doubles and truncated toward zero, so an x of 10.7
			// becomes 10 and -0.5 becomes 0, while the source rectangle is read with getAsInt.
			int desX		= (int)destRect.getProperty("x").getAsDouble();
			int desY		= (int)destRect.getProperty("y").getAsDouble();
			int desWidth	= (int)destRect.getProperty("width").getAsDouble();
			int desHeight	= (int)destRect.getProperty("height").getAsDouble();
			
			sourceBitmapData.acquire();
			sourceBitmapDataAcquired = true;
			targetBitmapData.acquire();
			targetBitmapDataAcquired = true;
			
			ByteBuffer srcBuffer = sourceBitmapData.getBits();
			int linesize = sourceBitmapData.getLineStride32();
			ByteBuffer dstBuffer = targetBitmapData.getBits();
			int desLinesize = targetBitmapData.getLineStride32();
			
			success = ECUtils.bitmapDataResample(srcBuffer, linesize, 
					dstBuffer, desLinesize, 
					sourceX, sourceY, sourceWidth, sourceHeight, 
					desX, desY, desWidth, desHeight);
			
			// Only a successful resample marks the destination rectangle as changed, so the
			// runtime shows the new pixels.
			if (success == true) {
				targetBitmapData.invalidateRect(desX, desY, desWidth, desHeight);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (sourceBitmapDataAcquired == true) {
				try {
					sourceBitmapData.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (targetBitmapDataAcquired == true) {
				try {
					targetBitmapData.release();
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
