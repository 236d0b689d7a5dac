/*
 * Copies a rectangle of a bitmap's pixels into a byte array and returns that array. It returns
 * null if the bitmap or rectangle is missing, if the helper reports failure or if anything throws.
 * When no byte array is passed, one sized for the whole bitmap is created. The bitmap and the
 * array are acquired for the copy and released in finally.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnGetPixelsEx implements FREFunction
{
	
	
	@Override
	public FREObject call(FREContext context, FREObject[] freobjects)
	{
		FREBitmapData bitmapData = (FREBitmapData)freobjects[0];
		FREObject rect = freobjects[1];
		
		
		
		FREByteArray result = null;
		
		if (bitmapData != null && rect != null)
		{
			FREByteArray byteArrayEx = (FREByteArray)freobjects[2];
			FREObject premultiplyAlpha = freobjects[3];
			
			boolean bitmapDataAcquired = false;
			boolean byteArrayAcquired = false;
			
			boolean premultiplyAlphaValue = false;
			
			try
			{
				premultiplyAlphaValue = premultiplyAlpha.getAsBool();
				
				int bitmapWidth = bitmapData.getProperty("width").getAsInt();
				int bitmapHeight = bitmapData.getProperty("height").getAsInt();
				// Four bytes per pixel over the whole bitmap, not just the rectangle: 100 by 50
				// gives 20000 bytes. This size is used only for a newly created array.
				int bitmapSize = (bitmapWidth * bitmapHeight) * 4;
				
				// A caller-supplied array keeps its own length.
				if (byteArrayEx == null)
				{
					byteArrayEx = FREByteArray.newByteArray();
					byteArrayEx.setProperty("length", FREObject.newObject(bitmapSize));
				}
	
	
				int rectX = rect.getProperty("x").getAsInt();
				int rectY = rect.getProperty("y").getAsInt();
				int rectWidth = rect.getProperty("width").getAsInt();
				int rectHeight = rect.getProperty("height").getAsInt();
				
				bitmapData.acquire();
				bitmapDataAcquired = true;
				byteArrayEx.acquire();
				byteArrayAcquired = true;
										
				
				// The array is returned only when the helper reports success; premultiplication is
				// requested only if the flag is set and the bitmap is premultiplied.
				if (ECUtils.getPixelsEx(byteArrayEx.getBytes(), 
						bitmapData.getBits(),
						bitmapWidth, 
						bitmapHeight,
						bitmapData.getLineStride32(),
						rectX, 
						rectY, 
						rectWidth, 
						rectHeight, 
						(premultiplyAlphaValue && bitmapData.isPremultiplied())))
					result = byteArrayEx;
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
			}
			finally
			{
				// Only acquired objects are released, so a failure on the second acquire still
				// releases the bitmap.
				if (bitmapDataAcquired)
					try
					{
						bitmapData.release();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				if (byteArrayAcquired)
					try
					{
						byteArrayEx.release();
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
