/*
 * Starts a zlib encode of the ByteArray in args[0] and returns the Boolean outcome to
 * ActionScript. The bytes are handed over as a ByteBuffer while the array is acquired, and the
 * array is released in finally; any exception yields false.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnStartEncodeZLib implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREByteArray array = null;
        boolean acquired = false;
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;

        try {
            array = (FREByteArray)args[0];
            array.acquire();
            acquired = true;
            boolean result = TTPixelExtensionContextImpExp.startEncodeZLib(nativeContext, array.getBytes());
            return FREObject.newObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Release is skipped if the cast or acquire failed, and errors from release are
            // ignored so the fallback below can run.
            if(acquired)
                try {
                    array.release();
                } catch (Exception e) {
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
