/*
 * Builds a program on the context's filter from a vertex shader id, a fragment shader id and a
 * render pass number (args 0 to 2), and returns the int result of ECGLFilter.programCreate.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnProgramCreate implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        try {
            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();
            int vertexShaderId = args[0].getAsInt();
            int fragmentShaderId = args[1].getAsInt();
            // All three values must be ints; a missing or non-numeric argument lands in the catch
            // and yields kECGLResultErrorFRE.
            int renderPass = args[2].getAsInt();
            r = ECGLFilter.programCreate(((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef(), ecglContext, vertexShaderId,
                    fragmentShaderId, renderPass);
        } catch (Exception e) {
            e.printStackTrace();
            r = ECGLResultCodes.kECGLResultErrorFRE;
        }
        // If wrapping fails, the exception is dropped without printing and the caller receives
        // null.
        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
        }
        return retValue;
	}
}
