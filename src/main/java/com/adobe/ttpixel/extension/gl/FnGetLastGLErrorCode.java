/*
 * Queries the GL context for its last GL error code, storing it in the extension context's shared
 * ECGLErrorCode holder and returning it to ActionScript as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnGetLastGLErrorCode implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int r;
		try {
			ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
					.getEcglContextRef();
			ECGLErrorCode ecglErrorCode = ((TTPixelExtensionContextGL) context)
					.getEcglErrorCodeRef();

			// The holder is read only when the query reports success; any other status collapses
			// to 0, so a caller cannot tell a failed query from a stored code of 0.
			if (ECGLContext.getLastGLErrorCode(ecglContext, ecglErrorCode) == ECGLResultCodes.kECGLResultSuccess)
				r = ecglErrorCode.getGLErrorCode();
			else
				r = 0;

		} catch (Exception e) {
			e.printStackTrace();
			// kECGLResultErrorFRE marks a failure on the Java side.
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
