/*
 * Starts a JPEG encode of the BitmapData in args[0], using an integer quality from args[1] and a
 * file path from args[2]. The bitmap stays acquired only while its size, alpha flags, line stride
 * and pixels are passed on; any exception yields false.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnStartEncodeJPEG implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREBitmapData bitmapData = null;
        boolean acquired = false;
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;

        try {
            bitmapData = (FREBitmapData)args[0];
            // The arguments are read before acquiring, so a bad quality or path throws before the
            // bitmap is acquired, and the release in finally is skipped.
            int quality = args[1].getAsInt();
            String filePath = args[2].getAsString();

            bitmapData.acquire();
            acquired = true;

            // Quality is scaled from a percentage to a float fraction with no clamping here, e.g.
            // 80 becomes 0.8f; getLineStride32 gives the row length in 32-bit pixels.
            boolean result = TTPixelExtensionContextImpExp.startEncodeJPEG(nativeContext,
                    bitmapData.getWidth(), bitmapData.getHeight(),
                    bitmapData.hasAlpha(), bitmapData.isPremultiplied(),
                    bitmapData.getLineStride32(), bitmapData.getBits(),
                    quality / 100f,
                    filePath);

            return FREObject.newObject(result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(acquired) {
                try {
                    bitmapData.release();
                } catch (Exception e) {
                }
            }
        }

        // If any error then just return false
        FREObject asObject = null;
        try {
            asObject = FREObject.newObject(false);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return asObject;

    }
}
