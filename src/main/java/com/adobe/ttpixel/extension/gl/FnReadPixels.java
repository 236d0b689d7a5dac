/*
 * Copies rendered pixels from the filter into a BitmapData, with args[1] choosing the path. When
 * it is null, the whole output goes through ECGLFilter.readPixels; otherwise its x, y, width and
 * height properties select ECGLFilter.readPixelsRect. The destination is acquired only around the
 * copy and released in a finally block. A successful copy invalidates the bitmap so its new
 * contents are redrawn.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnReadPixels implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        // Casts happen outside the try; a non-BitmapData argument throws instead of returning
        // kECGLResultErrorFRE.
        FREBitmapData dst = (FREBitmapData) args[0];
        FREObject rectObject = args[1];
        boolean acquired = false;
        try {
            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();
            ECGLFilterRef ecglFilter = ((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef();

            int x = 0;
            int y = 0;
            int width = 0;
            int height = 0;

            // The rectangle is read before the bitmap is acquired, so no property access happens
            // while the bitmap is held. Each property must exist and be numeric, or the catch
            // returns kECGLResultErrorFRE.
            if (rectObject != null) {
                x = rectObject.getProperty("x").getAsInt();
                y = rectObject.getProperty("y").getAsInt();
                width = rectObject.getProperty("width").getAsInt();
                height = rectObject.getProperty("height").getAsInt();
            }

            try {
                dst.acquire();
                acquired = true;
                if (rectObject == null) {
                    r = ECGLFilter.readPixels(ecglFilter, ecglContext,
                            dst.getBits());
                } else {
                    r = ECGLFilter.readPixelsRect(ecglFilter, ecglContext,
                            dst.getBits(), x, y, width, height);
                }
                // The whole bitmap is invalidated even when only a rectangle was read: a 10 by 10
                // read into a 256 by 256 bitmap still marks 256 by 256 as changed.
                if (r == ECGLResultCodes.kECGLResultSuccess)
                    dst.invalidateRect(0, 0, dst.getWidth(), dst.getHeight());
            } finally {
                if (acquired)
                    try {
                        dst.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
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
