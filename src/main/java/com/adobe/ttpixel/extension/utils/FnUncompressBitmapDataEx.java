/*
 * Builds a new transparent bitmap of the requested size and decodes compressed pixel data into it
 * with ECUtils.uncompressBitmapDataEx. It then calls ECUtils.moveBitmapDataEx with a rectangle
 * taken from the fourth argument. Bitmap and byte array are locked only for these native calls.
 * The bitmap is returned only when both calls succeed; otherwise the result is null.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnUncompressBitmapDataEx implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREByteArray	compressData	= null;
		FREObject		objWidth		= null;
		FREObject		objHeight		= null;
		FREObject		objRect			= null;
		int				width			= -1;
		int				height			= -1;
		FREBitmapData 	result			= null;
		boolean			isCompressDataAcquired		= false;
		boolean			isResultAcquired		= false;
		boolean			isDecoded		= false;
		
		compressData = (FREByteArray) args[0];
		objWidth = args[1];
		objHeight = args[2];
		objRect = args[3];
		
		if ((compressData != null) && (objRect != null))
		{
			try
			{
				width = objWidth.getAsInt();
				height = objHeight.getAsInt();
				
				// Get rect
				int x = (int) (objRect.getProperty("x").getAsDouble());
				int y = (int) (objRect.getProperty("y").getAsDouble());
				int w = (int) (objRect.getProperty("width").getAsDouble());
				int h = (int) (objRect.getProperty("height").getAsDouble());
				
				// Four zero bytes make a fill colour with every channel, alpha included, at zero,
				// so pixels that are not written stay fully transparent.
				Byte[] objFillColor = new Byte[4];
				objFillColor[0] = (byte) 0;
				objFillColor[1] = (byte) 0;
				objFillColor[2] = (byte) 0;
				objFillColor[3] = (byte) 0;
				
				result = FREBitmapData.newBitmapData(width, height, true, objFillColor);
				
				if (result != null)
				{
					result.acquire();
					isResultAcquired = true;
					
					compressData.acquire();
					isCompressDataAcquired = true;
		
					// The whole bitmap is marked as changed before decoding, since decoding and
					// moving may touch any pixel.
					result.invalidateRect(0, 0, width, height);
					
					// The && operator means the move runs only after a successful decode.
					isDecoded = ECUtils.uncompressBitmapDataEx(compressData.getBytes(), (int) compressData.getLength(), result.getBits(), width, height)
							&& ECUtils.moveBitmapDataEx(result.getBits(), result.getLineStride32(), width, height, x, y, w, h);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (isResultAcquired)
						result.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				try
				{
					if (isCompressDataAcquired)
						compressData.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// A bitmap that was not decoded and moved whole is not returned.
		return isDecoded ? result : null;
	}
}
