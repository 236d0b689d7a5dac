/*
 * Resets the native quick-selection tool for this context and returns the outcome as a Boolean,
 * with any exception printed and reported as false.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnReset implements FREFunction {	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		boolean b_return = false;
		
		try
		{
			// The stored width and height are not touched, so output arrays keep their size after
			// a reset.
			b_return = TTPixelExtensionContextQuickSelection.reset((TTPixelExtensionContextQuickSelection)context);
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
