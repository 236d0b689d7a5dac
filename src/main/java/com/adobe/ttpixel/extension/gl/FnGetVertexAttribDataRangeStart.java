/*
 * Returns the start of the filter's vertex attribute data range as
 * ECGLFilter.getVertexAttribDataRangeStart reports it, boxed as an int for ActionScript.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnGetVertexAttribDataRangeStart implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                .getEcglContextRef();
        // The value is passed through unchanged, and an exception here is not caught, so it
        // reaches the caller.
        int r = ECGLFilter.getVertexAttribDataRangeStart((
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
