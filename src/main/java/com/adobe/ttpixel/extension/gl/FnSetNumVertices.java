/*
 * Forwards an int vertex count from args[0] to ECGLFilter.setNumVertices using the extension
 * context's filter and GL context references, and returns the native status as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Sets the filter's vertex count from args[0] with no range check; failures return
 * kECGLResultErrorFRE.
 */
public class FnSetNumVertices implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        try {
            // Reading the argument first means a bad argument never reaches the native call.
            int numVertices = args[0].getAsInt();

            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();

            r = ECGLFilter.setNumVertices(((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef(), ecglContext, numVertices);
        } catch (Exception e) {
            e.printStackTrace();
            r = ECGLResultCodes.kECGLResultErrorFRE;
        }

        // If the status cannot be wrapped, the exception is printed and null is returned.
        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
	}
}
