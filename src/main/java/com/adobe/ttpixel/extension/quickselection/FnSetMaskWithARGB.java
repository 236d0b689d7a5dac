/*
 * Loads a mask into the native quick-selection tool from an ARGB pixel byte array and returns the
 * outcome as a Boolean, printing any exception and reporting it as false. The array is acquired
 * just for the native call.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnSetMaskWithARGB implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREByteArray fre_ByteArray  = null;
		boolean acquired = false;
		boolean b_return = false;
		
		try
		{
			fre_ByteArray = (FREByteArray) args[0];
			fre_ByteArray.acquire();
			// Set after acquire succeeds so the finally block never releases an array that was not
			// acquired.
			acquired = true;
			
			// args[1] is the width of the view the ARGB pixels come from.
			b_return = TTPixelExtensionContextQuickSelection.setMaskWithARGB((TTPixelExtensionContextQuickSelection)context, fre_ByteArray.getBytes(),  args[1].getAsInt());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
            if(fre_ByteArray != null && acquired)
            {
            	try{
            		fre_ByteArray.release();
            	}
                catch (Exception e)
    				{
    				}
            }
		}
		
        FREObject ret = null;
        try {
            ret = FREObject.newObject(b_return);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
            // null is returned only when the Boolean itself cannot be created on this thread.
            return null;
        }
        
        return ret;
	}
}
