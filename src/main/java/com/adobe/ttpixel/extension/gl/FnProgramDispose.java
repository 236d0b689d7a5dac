/*
 * Wraps ECGLFilter.programDispose so ActionScript can release a program id through the extension
 * context's filter and GL context references, receiving the native status as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Disposes of the program identified by args[0]; any exception gives kECGLResultErrorFRE.
 */
public class FnProgramDispose  implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        try {
            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();
            int program = args[0].getAsInt();
            r = ECGLFilter.programDispose(((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef(), ecglContext, program);
        } catch (Exception e) {
            e.printStackTrace();
            r = ECGLResultCodes.kECGLResultErrorFRE;
        }
        // A failed wrap is caught without printing, which leaves the caller with null rather than
        // a status code.
        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
        }
        return retValue;
	}
}
