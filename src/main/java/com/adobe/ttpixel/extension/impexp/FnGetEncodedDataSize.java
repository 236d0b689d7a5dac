/*
 * Returns the size of the context's encoded data as an int wrapped for ActionScript; the arguments
 * are ignored.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnGetEncodedDataSize implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;
        int result = TTPixelExtensionContextImpExp.getEncodedDataSize(nativeContext);
        FREObject asResult = null;
        try {
            // A FREWrongThreadException here is only printed, which leaves the caller with null
            // instead of a number.
            asResult = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return asResult;
    }
}
