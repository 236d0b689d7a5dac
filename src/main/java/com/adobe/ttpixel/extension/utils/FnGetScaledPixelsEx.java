/*
 * Scales a rectangle of a source bitmap into a destination bitmap through the helper. The
 * arguments are a source bitmap, source rectangle, destination bitmap and destination rectangle,
 * and all four must be non-null or nothing happens. Geometry is read first, both bitmaps are
 * acquired, and the scaled pixels are written into the destination bits and marked dirty. Finally
 * releases what was acquired. The result appears in the destination bitmap, and the returned
 * object is null.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnGetScaledPixelsEx implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] freobjects)
	{
		
		FREBitmapData sourceBitmap = (FREBitmapData)freobjects[0];
		FREObject sourceRect = freobjects[1];
		FREBitmapData destinationBitmap = (FREBitmapData)freobjects[2];
		FREObject destinationRect = freobjects[3];
		
		FREObject result = null;
		
		if (sourceBitmap != null && sourceRect != null && destinationBitmap != null && destinationRect != null)
		{
			
			boolean sourceAcquired = false;
			boolean destinationAcquired = false;
			
			try
			{								
				// Values arrive as doubles and are truncated to ints, so 12.9 becomes 12.
				int sourceWidth = (int)sourceBitmap.getProperty("width").getAsDouble();
				int sourceHeight = (int)sourceBitmap.getProperty("height").getAsDouble();
				
				int sourceRectX = (int)sourceRect.getProperty("x").getAsDouble();
				int sourceRectY = (int)sourceRect.getProperty("y").getAsDouble();
				int sourceRectWidth = (int)sourceRect.getProperty("width").getAsDouble();
				int sourceRectHeight = (int)sourceRect.getProperty("height").getAsDouble();
				
				int destinationWidth = (int)destinationBitmap.getProperty("width").getAsDouble();
				int destinationHeight = (int)destinationBitmap.getProperty("height").getAsDouble();
				
				int destinationRectX = (int)destinationRect.getProperty("x").getAsDouble();
				int destinationRectY = (int)destinationRect.getProperty("y").getAsDouble();
				int destinationRectWidth = (int)destinationRect.getProperty("width").getAsDouble();
				int destinationRectHeight = (int)destinationRect.getProperty("height").getAsDouble();
				
				// Acquisition comes after all property reads; the flags let finally release only
				// the bitmaps that were actually acquired.
				sourceBitmap.acquire();
				sourceAcquired = true;
				
				destinationBitmap.acquire();
				destinationAcquired = true;
				
				// The call below derives the source edges from the rectangle: x 10, y 20, width
				// 30, height 40 gives top 20, left 10, bottom 60, right 70.
				int interpolation = 1; // interpolation mode passed to the native scaler
				
				// source bounds are given as top, left, bottom, right
				ECUtils.getScaledPixelsEx(sourceBitmap.getBits(),
						sourceWidth,
						sourceHeight,
						sourceBitmap.getLineStride32(),
						sourceRectY,
						sourceRectX,
						sourceRectY + sourceRectHeight,
						sourceRectX + sourceRectWidth,
						
						destinationBitmap.getBits(),
						destinationRectWidth,
						destinationRectHeight,
						destinationBitmap.getLineStride32(),
						
						interpolation);
				
				// The dirty area is marked from 0,0 with the destination rectangle's width and
				// height, the same size that is passed to the scaler.
				destinationBitmap.invalidateRect(0, 0, destinationRectWidth, destinationRectHeight);
												
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
			}
			finally
			{
				if (sourceAcquired)
					try
					{
						sourceBitmap.release();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				if (destinationAcquired)
					try
					{
						destinationBitmap.release();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
			}
			
		}
		
		return result;
	}

}
