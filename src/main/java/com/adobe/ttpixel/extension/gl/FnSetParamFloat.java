/*
 * Sets a named float parameter on the context's filter. args[0] is the parameter name and args[1]
 * a number, both passed to ECGLFilter.setParamFloat, whose status is returned as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnSetParamFloat implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int r;
		try {
			ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
					.getEcglContextRef();

			// The ActionScript Number arrives as a double and is narrowed to float, so 0.1 is sent
			// as the nearest float, about 0.100000001.
			r = ECGLFilter.setParamFloat(((TTPixelExtensionContextGL) context)
					.getEcglFilterRef(), ecglContext,
					args[0].getAsString(), (float) args[1].getAsDouble());
		} catch (Exception e) {
			e.printStackTrace();
			r = ECGLResultCodes.kECGLResultErrorFRE;
		}

		FREObject retValue = null;
		try {
			retValue = FREObject.newObject(r);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return retValue;
	}
}
