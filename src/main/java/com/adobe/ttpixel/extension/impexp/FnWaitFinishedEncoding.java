/*
 * Calls waitFinishedEncoding for the context and returns the int it reports to ActionScript; this
 * call does not return until that method does.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnWaitFinishedEncoding implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;
        int result = TTPixelExtensionContextImpExp.waitFinishedEncoding(nativeContext);
        FREObject asResult = null;
        try {
            // If wrapping throws FREWrongThreadException, null is returned in place of the int.
            asResult = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }
        return asResult;
    }
}
