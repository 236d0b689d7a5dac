/*
 * Returns the vertex attribute data range count held by the context's filter, read through
 * ECGLFilter.getVertexAttribDataRangeCount with the GL context reference.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnGetVertexAttribDataRangeCount implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                .getEcglContextRef();
        // Nothing is caught around the casts or this native call, so those failures propagate;
        // only a failure to build the result object is printed and turned into a null return.
        int r = ECGLFilter
                .getVertexAttribDataRangeCount((
                        (TTPixelExtensionContextGL) context).getEcglFilterRef(),
                        ecglContext);
        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
	}
}
