/*
 * Returns the integer encoding progress reported for the context, wrapped for ActionScript; the
 * arguments are ignored.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnGetEncodingProgress implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;
        int result = TTPixelExtensionContextImpExp.getEncodingProgress(nativeContext);
        FREObject asResult = null;
        try {
            // On FREWrongThreadException the trace is printed and null is returned instead of a
            // number, so callers should not assume an int arrives.
            asResult = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return asResult;
    }
}
