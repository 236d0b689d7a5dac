/*
 * Copies the context's encoded data into the ByteArray passed as the first argument and reports
 * success as a Boolean. The array is acquired so its backing bytes can be handed over as a
 * ByteBuffer, and it is released afterwards; any exception along the way yields false.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnGetEncodedData implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREByteArray array = null;
        boolean acquired = false;
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;

        try {
            array = (FREByteArray)args[0];
            array.acquire();
            acquired = true;
            boolean result = TTPixelExtensionContextImpExp.getEncodedData(nativeContext, array.getBytes());
            array.getBytes().rewind(); // Restore position before giving up ownership of data
            return FREObject.newObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only an array that was actually acquired is released, so a failed cast or acquire
            // skips the release; errors from release are swallowed.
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
