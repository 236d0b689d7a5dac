package com.adobe.ttpixel.extension.am;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextAM;

/**
 * Returns the native matting progress for this context's data ref as an AS3 int.
 */
public class FnGetProgress implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The default is 0, not an error code, so a failed native call reads as progress 0.
		int returnCode = 0;
		try {
			// The cast fails if the context is not a TTPixelExtensionContextAM. The catch then
			// keeps the default.
			returnCode = ECAlphaMatting.getProgress(((TTPixelExtensionContextAM) context).getDataRef());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Stays null if boxing fails on the wrong thread.
		FREObject returnValue = null;
		try {
			returnValue = FREObject.newObject(returnCode);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return returnValue;
	}

}
