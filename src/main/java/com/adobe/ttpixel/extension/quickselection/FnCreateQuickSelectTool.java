/*
 * Builds the native quick-selection tool from a pixel byte array with its width and height and
 * reports success to the caller as a Boolean. On success it stores those dimensions in the static
 * width and height, which the other quick-selection functions read to size their output arrays, so
 * they depend on a successful create call first.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnCreateQuickSelectTool implements FREFunction {

	/**
	 * Shared by every context; stays 0 until a create succeeds, and a failed create keeps the
	 * previous values.
	 */
	public static int width = 0;
	public static int height = 0;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREByteArray fre_ByteArray  = null;
		boolean acquired = false;
		boolean b_return = false;
		
		try
		{
			fre_ByteArray = (FREByteArray) args[0];
			fre_ByteArray.acquire();
			// acquired makes the finally block release only an array that was actually acquired,
			// not one whose cast or acquire threw.
			acquired = true;
			
			b_return = TTPixelExtensionContextQuickSelection.createQuickSelectTool((TTPixelExtensionContextQuickSelection)context, fre_ByteArray.getBytes(),  args[1].getAsInt(),  args[2].getAsInt());
			if(b_return) 
			{
				width = args[1].getAsInt();
				height = args[2].getAsInt();
			}
		}
		catch (Exception e)
		{
			// An exception leaves b_return false, so the caller still receives a Boolean rather
			// than null.
			e.printStackTrace();
		}
		finally
		{
            if(fre_ByteArray != null && acquired)
            {
            	try{
            		fre_ByteArray.release();
            	}
                catch (Exception e){}
            }
		}
		
        FREObject ret = null;
        try {
            ret = FREObject.newObject(b_return);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
            return null;
        }
        
        return ret;
	}
}
