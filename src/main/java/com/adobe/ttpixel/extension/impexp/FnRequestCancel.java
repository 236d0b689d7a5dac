/*
 * Passes a cancel request for this context to TTPixelExtensionContextImpExp and returns null, so
 * ActionScript gets no value and cannot tell whether the request took effect.
 */
package com.adobe.ttpixel.extension.impexp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextImpExp;

public class FnRequestCancel implements FREFunction {

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextImpExp nativeContext = (TTPixelExtensionContextImpExp)context;
        TTPixelExtensionContextImpExp.requestCancel(nativeContext);
        return null;
    }
}
