/*
 * Reads a service type and an optional domain from AS, wraps them in a stop-browse command, and
 * hands it to the Bonjour context's scheduleCommand, returning that call's flag as an AS Boolean.
 */
package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

public class FnStopBrowse implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {

        FREObject freResult = null;
        TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
        // Left false when an argument is missing, has the wrong type, or scheduling throws.
        boolean nativeResult = false;

        try {
            String serviceType = args[0].getAsString();
            // A null second argument passes a null domain.
            String serviceDomain = args[1] == null ? null : args[1].getAsString();
            nativeResult = extensionContext.scheduleCommand(new BonjourCommandStopBrowse(serviceType, serviceDomain));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A boxing failure is ignored silently, so AS then receives null.
        try {
            freResult = FREObject.newObject(nativeResult);
        } catch (Exception e) {
        }

        return freResult;
    }
}
