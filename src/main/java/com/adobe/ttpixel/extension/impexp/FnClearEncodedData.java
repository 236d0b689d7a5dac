/*
 * Clears the encoded data held by the extension context and returns the boolean outcome to
 * ActionScript as a Boolean; the arguments are ignored.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnClearEncodedData implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;
        boolean result = TTPixelExtensionContextImpExp.clearEncodedData(nativeContext);
        FREObject asResult = null;
        try {
            // If wrapping fails with FREWrongThreadException, the trace is printed and the caller
            // receives null rather than a Boolean.
            asResult = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return asResult;
    }
}
