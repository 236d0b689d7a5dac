/*
 * Forwards the AS open request to the Bonjour extension context and returns its success flag as an
 * AS Boolean, reporting false when open throws.
 */
package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

/**
 * Perform pre-requisites to accept subscription requests and publish services
 * <p/>
 * <p>Input: none</p>
 * <p>Output: (Boolean) success of operation</p>
 */
public class FnOpen implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
        FREObject freResult = null;
        // Starting at false means an exception from open() reaches AS as a failed result instead
        // of propagating.
        boolean nativeResult = false;

        try {
            nativeResult = extensionContext.open();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The separate try lets a result still be built after open() throws; if boxing fails, null
        // goes back to AS.
        try {
            freResult = FREObject.newObject(nativeResult);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freResult;
    }
}
