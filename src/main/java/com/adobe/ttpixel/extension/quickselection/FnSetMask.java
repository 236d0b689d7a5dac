/*
 * Loads a mask into the native quick-selection tool from a caller-supplied byte array and returns
 * whether that worked as a Boolean. The array is acquired only for the native call and released in
 * finally.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnSetMask implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREByteArray fre_ByteArray  = null;
		boolean acquired = false;
		boolean b_return = false;
		
		try
		{
			fre_ByteArray = (FREByteArray) args[0];
			fre_ByteArray.acquire();
			// Setting acquired only after acquire returns keeps finally from releasing an array
			// whose cast or acquire threw.
			acquired = true;
			b_return = TTPixelExtensionContextQuickSelection.setMask((TTPixelExtensionContextQuickSelection)context, fre_ByteArray.getBytes());
		}
		catch (Exception e)
		{
			// An exception leaves b_return false, which is still returned as a Boolean.
			e.printStackTrace();
		}
		finally
		{
            if(fre_ByteArray != null && acquired)
            {
            	try{
            		fre_ByteArray.release();
            	}
            	catch( Exception e ) { }
            }
		}
		
		// return the data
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
