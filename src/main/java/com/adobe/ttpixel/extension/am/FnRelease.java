/*
 * Releases native state through the context's data ref and returns the native code as an
 * FREObject. A failed cast or a thrown exception leaves kECSSResultErrorFRE as the code, and if
 * wrapping fails, null is returned.
 */
package com.adobe.ttpixel.extension.am;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextAM;
import com.adobe.ttpixel.extension.ss.ECSSResultCodes;

public class FnRelease implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int returnCode = ECSSResultCodes.kECSSResultErrorFRE;
		try {
			returnCode = ECAlphaMatting.release(((TTPixelExtensionContextAM) context).getDataRef());
		} catch (Exception e) {
			e.printStackTrace();
		}

		FREObject returnValue = null;
		try {
			returnValue = FREObject.newObject(returnCode);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return returnValue;
	}

}
