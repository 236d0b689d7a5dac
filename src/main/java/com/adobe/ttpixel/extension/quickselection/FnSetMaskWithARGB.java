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
		boolean aquired = false;
		boolean b_return = false;
		
		try
		{
			// Calls createQuickSelectTool but leaves FnCreateQuickSelectTool.width and height
			// unchanged, so later output sizes keep the old dimensions.
			fre_ByteArray = (FREByteArray) args[0];
			fre_ByteArray.acquire();
			aquired = true;
			
			// args[1] and args[2] are passed as width and height with the pixel bytes.
			b_return = TTPixelExtensionContextQuickSelection.createQuickSelectTool((TTPixelExtensionContextQuickSelection)context, fre_ByteArray.getBytes(),  args[1].getAsInt(),  args[2].getAsInt());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
            if(fre_ByteArray != null && aquired)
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
            return null;
        }
        
        return ret;
	}
}
