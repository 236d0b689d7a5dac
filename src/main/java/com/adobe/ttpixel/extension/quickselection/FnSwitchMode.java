/*
 * Switches the native quick-selection tool to the mode given as args[0] and returns the outcome as
 * a Boolean, with any exception printed and reported as false.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnSwitchMode implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		boolean b_return = false;
		
		try
		{
			// A missing or non-integer args[0] throws here and ends as a false result rather than
			// null.
			b_return = TTPixelExtensionContextQuickSelection.switchMode((TTPixelExtensionContextQuickSelection)context, args[0].getAsInt() );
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
