/*
 * Starts a PNG encode of the BitmapData passed as the first argument and reports the Boolean
 * outcome to ActionScript. Unlike the JPEG variant it takes no quality or path: it passes only the
 * bitmap's size, alpha and premultiplication flags, line stride and pixels, read while the bitmap
 * is acquired. Any exception yields false.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnStartEncodePNG implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREBitmapData bitmapData = null;
        boolean acquired = false;
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;

        try {
            bitmapData = (FREBitmapData) args[0];

            bitmapData.acquire();
            acquired = true;

            boolean result = TTPixelExtensionContextImpExp.startEncodePNG(nativeContext,
                    bitmapData.getWidth(), bitmapData.getHeight(),
                    bitmapData.hasAlpha(), bitmapData.isPremultiplied(),
                    bitmapData.getLineStride32(), bitmapData.getBits());

            return FREObject.newObject(result);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(acquired) {
                try {
                    // Release runs only after a successful acquire, and its exceptions are
                    // swallowed so the false fallback below still runs.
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
