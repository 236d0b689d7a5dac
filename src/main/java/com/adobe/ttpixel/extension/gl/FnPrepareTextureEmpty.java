/*
 * Prepares a texture slot on the context's filter without uploading any pixels. Five int arguments
 * go to ECGLFilter.texturePrepare with its final flag set to false, and the resulting status is
 * returned as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnPrepareTextureEmpty implements FREFunction{
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        try {
            int index = args[0].getAsInt();
            int sizeX = args[1].getAsInt();
            int sizeY = args[2].getAsInt();
            int offsetX = args[3].getAsInt();
            int offsetY = args[4].getAsInt();

            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();

            // For example, args of 1, 256, 128, 0, 0 prepare index 1 at 256 by 128 with offset
            // 0,0, and the filter's own code is returned unchanged.
            r = ECGLFilter.texturePrepare(
                    ((TTPixelExtensionContextGL) context).getEcglFilterRef(),
                    ecglContext, index, sizeX, sizeY, offsetX, offsetY, false);
        } catch (Exception e) {
            e.printStackTrace();
            // Argument order is index, sizeX, sizeY, offsetX, offsetY; a missing or non-int
            // argument gives kECGLResultErrorFRE.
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
