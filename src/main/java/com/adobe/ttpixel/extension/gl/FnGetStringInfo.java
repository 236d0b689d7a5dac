/*
 * Looks up a string from the GL context by the integer name in args[0] and returns it to
 * ActionScript.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnGetStringInfo implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String r = null;
		try {
			int name = args[0].getAsInt();

			ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
					.getEcglContextRef();
			r = ECGLContext.getStringInfo(ecglContext, name);
		} catch (Exception e) {
			e.printStackTrace();
		}

		FREObject retValue = null;
		// A failed lookup, a null result and a failed wrap all end in a null return, and a wrap
		// failure is not even printed.
		if (r != null) {
			try {
				retValue = FREObject.newObject(r);
			} catch (Exception e) {
			}
		}
		return retValue;
	}
}
