/*
 * Asks the Bonjour context whether it is open and returns the answer as a boolean object. An
 * exception from isOpen yields false, and null is returned if the boolean object cannot be built.
 */
package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

public class FnIsOpen implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
		boolean boolValue;

		try {
			boolValue = extensionContext.isOpen();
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
