/*
 * Calls the Bonjour context's close with the first argument read as a boolean and returns the
 * result as a boolean object. Any exception from the call yields false, and null is returned if
 * the boolean object cannot be built.
 */
package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

public class FnClose implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
		boolean boolValue;

		try {
			boolValue = extensionContext.close(args[0].getAsBool());
		} catch (Exception ex) {
			ex.printStackTrace();
			boolValue = false;
		}

		FREObject returnValue;
		try {
			returnValue = FREObject.newObject(boolValue);
		} catch (Exception ex) {
			ex.printStackTrace();
			returnValue = null;
		}

		return returnValue;
	}
}
