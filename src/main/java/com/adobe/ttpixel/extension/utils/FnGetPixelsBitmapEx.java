/*
 * Copies a rectangle of pixels from one bitmap into another at a start point. Arguments are the
 * source bitmap, source rectangle, destination bitmap, an optional point and a premultiply flag.
 * Geometry is read before both bitmaps are acquired, the helper copies between their raw bits, and
 * finally releases them. The copy shows up in the destination bitmap; the returned object stays
 * null.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnGetPixelsBitmapEx implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] freobjects)
	{
		FREBitmapData bitmapData = (FREBitmapData)freobjects[0];
		FREObject sourceRectangle = freobjects[1];
		FREBitmapData destination = (FREBitmapData)freobjects[2];
		FREObject startXY = freobjects[3];
		FREObject result = null;
		
		// Without a source, rectangle or destination nothing is touched; the start point may be
		// null, in which case the copy lands at 0,0.
		if (bitmapData != null && sourceRectangle != null && destination != null)
		{
			FREObject premultiplyAlphaValue = freobjects[4];
			boolean sourceAcquired = false;
			boolean destinationAcquired = false;
			try
			{
				// Properties arrive as doubles and are truncated toward zero, so a width of 10.7
				// becomes 10.
				int inputWidth = (int)bitmapData.getProperty("width").getAsDouble();
				int inputHeight = (int)bitmapData.getProperty("height").getAsDouble();
				// This flag is later combined with the source's own premultiplied state, so it
				// takes effect only for premultiplied sources.
				boolean premultiplyAlpha = premultiplyAlphaValue.getAsBool();
	
				int startX = 0;
				int startY = 0;
				
				if (startXY != null)
				{
					startX = (int)startXY.getProperty("x").getAsDouble();
					startY = (int)startXY.getProperty("y").getAsDouble();
				}
	
				int sourceX = (int)sourceRectangle.getProperty("x").getAsDouble();
				int sourceY = (int)sourceRectangle.getProperty("y").getAsDouble();
				int sourceWidth = (int)sourceRectangle.getProperty("width").getAsDouble();
				int sourceHeight = (int)sourceRectangle.getProperty("height").getAsDouble();
				
				
				// Acquiring pins the bits and strides for the helper; the flags let finally
				// release only what was acquired, even if the second acquire throws.
				bitmapData.acquire();
				sourceAcquired = true;
				destination.acquire();
				destinationAcquired = true;
				
				// The copied area of the destination is invalidated once the copy succeeded.
				if (ECUtils.getPixelsBitmapEx(
						destination.getBits(),
						destination.getLineStride32(),
						startX,
						startY,
						
						bitmapData.getBits(),
						inputWidth,
						inputHeight,
						bitmapData.getLineStride32(),		
						sourceX,
						sourceY,
						sourceWidth,
						sourceHeight,
						(premultiplyAlpha && bitmapData.isPremultiplied())))
				{
					// The dirty area is the source rectangle's size placed at the start point; for
					// example, start 5,5 with a 20 by 10 rectangle covers x 5 to 24 and y 5 to 14.
					destination.invalidateRect(startX, startY, sourceWidth, sourceHeight);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			finally
			{
				if (sourceAcquired)
				{
					try
					{
						bitmapData.release();
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
				if (destinationAcquired)
				{
					try
					{
						destination.release();
					}
					catch (Exception e2)
					{
						e2.printStackTrace();
					}
				}
			}
			
			
		}
		return result;
	}

}
