/*
 * Forwards one int from ActionScript to ECGLFilter.setDrawMode, using the filter and GL context
 * references the extension context holds.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Passes the integer draw mode to the filter unchanged, with no range check; the filter's status
 * or kECGLResultErrorFRE comes back.
 */
public class FnSetDrawMode implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        try {
            // A missing or non-int argument throws here, before any native call, and the catch
            // turns it into kECGLResultErrorFRE.
            int drawMode = args[0].getAsInt();

            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();

            r = ECGLFilter.setDrawMode(((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef(), ecglContext, drawMode);
        } catch (Exception e) {
            e.printStackTrace();
            r = ECGLResultCodes.kECGLResultErrorFRE;
        }

        // A failure to wrap the status is printed and results in null.
        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
	}
}
