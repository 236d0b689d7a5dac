package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

/**
 * Start browsing for services.
 * <p/>
 * <p>Input:</p>
 * <p><strong>0. serviceType:</strong> (String) The service type to look for.</p>
 * <p><strong>1. serviceDomain:</strong> (String) (optional) A domain.</p>
 * <p>Output: (Boolean) success of the operation</p>
 */
public class FnStartBrowse implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        FREObject freResult = null;
        TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
        boolean nativeResult = false;

        try {
            // The service type is required; a null argument throws and the call reports false.
            String serviceType = args[0].getAsString();
            // A null domain is passed on as null.
            String serviceDomain = args[1] == null ? null : args[1].getAsString();
            // The result reflects only whether the command was scheduled.
            nativeResult = extensionContext.scheduleCommand(new BonjourCommandStartBrowse(serviceType, serviceDomain));

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A wrapping failure is swallowed and null is returned.
            freResult = FREObject.newObject(nativeResult);
        } catch (Exception e) {
        }

        return freResult;
    }
}
