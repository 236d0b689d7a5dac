/*
 * Runs ECUtils.isolateColor over a source and a result AIR bitmap and returns its int result. call
 * reads the ints r and g, the two bitmaps, a tolerance and two fill colour values from seven
 * arguments, then locks both bitmaps. Their pixel buffers are passed on only when both are direct
 * buffers. A flag records whether each acquire succeeded, so only locked bitmaps are released. Any
 * failure leaves the result at 0.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.nio.ByteBuffer;

public class FnIsolateColor implements FREFunction {
	
	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
	    int result = 0;
		FREBitmapData sourceFreBitmapData = null;
		FREBitmapData resultFreBitmapData = null;
		boolean isSourceFreBitmapDataAcquired = false;
		boolean isResultFreBitmapDataAcquired = false;
		
		try {
			final int r = freObjects[0].getAsInt();
			final int g = freObjects[1].getAsInt();
			sourceFreBitmapData = (FREBitmapData)freObjects[2];
			resultFreBitmapData = (FREBitmapData)freObjects[3];
			final int tolerance = freObjects[4].getAsInt();
			final int fillRedColor = freObjects[5].getAsInt();
			final int fillGreenColor = freObjects[6].getAsInt();

			sourceFreBitmapData.acquire();
			isSourceFreBitmapDataAcquired = true;
			
			resultFreBitmapData.acquire();
			isResultFreBitmapDataAcquired = true;
			
			ByteBuffer sourceBitmapBuffer = sourceFreBitmapData.getBits();
			ByteBuffer resultBitmapBuffer = resultFreBitmapData.getBits();
		
			// If either buffer is not direct, the work is skipped and 0 is returned.
			if (sourceBitmapBuffer.isDirect() && resultBitmapBuffer.isDirect()) {
				// Rewinding makes ECUtils start at the first pixel whatever position the buffers
				// were left at.
				sourceBitmapBuffer.rewind();
				resultBitmapBuffer.rewind();

				result = ECUtils.isolateColor(r, g, sourceBitmapBuffer, resultBitmapBuffer, tolerance, fillRedColor, fillGreenColor);
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Each release has its own try, so a failure releasing the source bitmap still lets
			// the result bitmap be released.
			try {
				if (isSourceFreBitmapDataAcquired)
					sourceFreBitmapData.release();
			} catch(Exception e) { }
	
			try {
				if (isResultFreBitmapDataAcquired)
					resultFreBitmapData.release();
			} catch(Exception e) { }
		}

	    FREObject freReturn = null;

		try {
            // The result is wrapped only after both bitmaps are unlocked.
            freReturn = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return freReturn;
	}

}
