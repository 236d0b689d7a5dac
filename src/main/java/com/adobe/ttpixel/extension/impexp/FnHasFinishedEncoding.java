/*
 * Asks whether encoding for this context has finished and returns the boolean answer as an
 * ActionScript Boolean; no arguments are read.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnHasFinishedEncoding implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;
        boolean result = TTPixelExtensionContextImpExp.hasFinishedEncoding(nativeContext);
        FREObject asResult = null;
        try {
            // If this wrap throws FREWrongThreadException, the caller gets null, not false.
            asResult = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return asResult;
    }
}
