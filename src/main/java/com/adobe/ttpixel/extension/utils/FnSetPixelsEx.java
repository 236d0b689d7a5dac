/*
 * Copies a rectangle of pixels from a byte array into a bitmap, reading from the array's current
 * position, and moves that position past the bytes used when the copy succeeds. The second
 * argument supplies x, y, width and height. The fourth asks for premultiplied handling, which is
 * used only if the bitmap is premultiplied too. Bitmap and array stay locked only for
 * ECUtils.setPixelsEx and are released before the position is written back. The boolean result
 * tells whether the copy succeeded.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnSetPixelsEx implements FREFunction
{
	private static final String POSITION = "position";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String X = "x";
	private static final String Y = "y";
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// Parames
		FREBitmapData 	dest;
		FREObject 		properties;
		FREByteArray 	byteArray;
        FREObject 		jInPremultiplied;
        
        // Inner variables
        FREObject 		frObjProperty;
        FREObject 		result 			= null;
        boolean			bReleaseDest 	= false;
		boolean 		bResult 		= false;
		boolean 		bInPremultiplied = false;
		boolean 		bReleaseArray 	= false;
		int 			newPosition 	= -1;
		
		int				x			= 0;
		int				y			= 0;
		int				width		= 0;
		int				height		= 0;
		int				position 	= 0;
        
        // Get params
        dest 			= (FREBitmapData) args[0];
        properties 		= args[1];
        byteArray 		= (FREByteArray) args[2];
        
        if (dest != null && properties != null && byteArray != null)
        {
        	// args[3] is read only after the first three pass the null check; if it can't be read
        	// as a boolean, the catch makes the call return false.
        	jInPremultiplied = (FREObject) args[3];
        	
        	try
        	{
        		// Get in premultiplied
        		bInPremultiplied = jInPremultiplied.getAsBool();
        		
	        	 // Get properties
	            frObjProperty = properties.getProperty(X);
	            x = frObjProperty.getAsInt();

	            frObjProperty = properties.getProperty(Y);
	            y = frObjProperty.getAsInt();

	            frObjProperty = properties.getProperty(WIDTH);
	            width = frObjProperty.getAsInt();
	            
	            frObjProperty = properties.getProperty(HEIGHT);
	            height = frObjProperty.getAsInt();
	            
	            frObjProperty = byteArray.getProperty(POSITION);
	            position = frObjProperty.getAsInt();
	            
	            // The release flags are set right after each acquire so finally unlocks only what
	            // was actually locked.
	            dest.acquire();
	            bReleaseDest = true;
				byteArray.acquire();
				bReleaseArray = true;
				
				bResult = ECUtils.setPixelsEx(dest.getBits(), byteArray.getBytes(), position, dest.getWidth(), dest.getHeight(), dest.getLineStride32(), x, y, width, height, (bInPremultiplied && dest.isPremultiplied()));
				
				// Calc new position
				if (bResult)
				{
					// Only the written rectangle is marked as changed, so the runtime refreshes
					// just that area.
					dest.invalidateRect(x, y, width, height);
					// Each pixel takes 4 bytes: position 100 with a 10 by 5 rectangle gives 100 +
					// 200 = 300.
					newPosition = position + (width * height * 4);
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
        			if (bReleaseDest)
        				dest.release();
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
				}
        		
        		try
        		{
        			if (bReleaseArray)
        				byteArray.release();
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
				}
			}
		
			// Set new position
			if (newPosition >= 0)
			{
				try
				{
					byteArray.setProperty(POSITION, FREObject.newObject(newPosition));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
        }
        
        try
		{
			result = FREObject.newObject(bResult);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        return result;
	}

}
