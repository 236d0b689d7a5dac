/*
 * Returns the shader info log string that ECGLFilter.getShaderInfoLog reports for the context's
 * filter and GL context.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnGetShaderInfoLog implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
				.getEcglContextRef();
		String r = ECGLFilter.getShaderInfoLog(((TTPixelExtensionContextGL) context)
				.getEcglFilterRef(), ecglContext);

		FREObject retValue = null;
		try {
			// If wrapping the string fails, the exception is printed and null is returned;
			// exceptions before this point are not caught.
			retValue = FREObject.newObject(r);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}
}
