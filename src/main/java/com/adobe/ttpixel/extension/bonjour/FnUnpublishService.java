/*
 * Reads a service name from AS, wraps it in an unpublish command, and passes it to the Bonjour
 * context's scheduleCommand, returning that method's flag as an AS Boolean.
 */
package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

/**
 * Stop publishing a service.
 * <p/>
 * <p>Input:</p>
 * <p><strong>0. serviceName:</strong> (String) A human-readable name.</p>
 * <p>Output: (Boolean) success of the operation</p>
 */
public class FnUnpublishService implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject freResult = null;
        TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
        // Stays false if args[0] is absent, is not a string, or scheduling throws, so AS sees
        // failure.
        boolean nativeResult = false;

        try {
            // Only the name is sent, so unpublishing finds the service by its name alone.
            String serviceName = args[0].getAsString();
            nativeResult = extensionContext.scheduleCommand(new BonjourCommandUnpublishService(serviceName));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike open, this failure is not printed, and null is returned.
        try {
            freResult = FREObject.newObject(nativeResult);
        } catch (Exception e) {
        }

        return freResult;
    }
}
