/*
 * Returns the vertex count that ECGLFilter.getNumVertices reports for the context's filter and GL
 * context, wrapped as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnGetNumVertices implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                .getEcglContextRef();
        // No try surrounds the casts or this call, so an exception here reaches the caller instead
        // of becoming an error code.
        int r = ECGLFilter.getNumVertices((
                        (TTPixelExtensionContextGL) context).getEcglFilterRef(), ecglContext);
        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
	}
}
