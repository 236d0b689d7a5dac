/*
 * Enables or disables one vertex attribute of the context's filter. args[0] is the attribute index
 * and args[1] is a boolean, and both go to ECGLFilter.enableVertexAttrib together with the GL
 * context reference held by the extension context. The native status comes back to ActionScript as
 * an int. If building that int object fails, the caller receives null.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnEnableVertexAttrib implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        try {
            int index = args[0].getAsInt();
            boolean enable = args[1].getAsBool();

            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();
            r = ECGLFilter.enableVertexAttrib(
                    ((TTPixelExtensionContextGL) context)
                            .getEcglFilterRef(), ecglContext, index, enable);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reading arguments or calling the filter is reported as kECGLResultErrorFRE
            // rather than thrown.
            r = ECGLResultCodes.kECGLResultErrorFRE;
        }

        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
	}
}
