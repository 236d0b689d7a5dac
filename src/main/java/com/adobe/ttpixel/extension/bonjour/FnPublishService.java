package com.adobe.ttpixel.extension.bonjour;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextBonjour;

import java.util.Map;

/**
 * Publish a service so that it can be discovered by browsing clients.
 * <p/>
 * <p>Input:</p>
 * <p><strong>0. serviceName:</strong> (String) A human-readable name.</p>
 * <p><strong>1. serviceType:</strong> (String) The service type.</p>
 * <p><strong>2. servicePort:</strong> (int) A port number.</p>
 * <p><strong>3. serviceDomain:</strong> (String) (optional) A domain.</p>
 * <p><strong>4. serviceAttributes:</strong> (Object) (optional) an AS object that represents a hash-map of attributes.</p>
 * <p>Output: (Boolean) success of the operation</p>
 */
public class FnPublishService implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // The cast assumes registration on the Bonjour context only.
        TTPixelExtensionContextBonjour extensionContext = (TTPixelExtensionContextBonjour) context;
        FREObject freResult = null;
        boolean nativeResult = false;

        try {
            // Name, type and port are required; a null or missing entry throws, and the call then
            // reports false.
            String serviceName = args[0].getAsString();
            String serviceType = args[1].getAsString();
            int servicePort = args[2].getAsInt();
            // A null domain argument is passed on as null.
            String serviceDomain = args[3] == null ? null : args[3].getAsString();
            // Attributes arrive as a flat array and are rebuilt into a map; a null argument gives
            // a null map.
            Map<String, ?> attributes = args[4] == null ? null : TTPixelExtensionContextBonjour.unFlattenArray((FREArray) args[4]);
            // Only the scheduling of the command is reported here, not the outcome of publishing.
            nativeResult = extensionContext.scheduleCommand(new BonjourCommandPublishService(serviceName, serviceType, servicePort, serviceDomain, attributes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A failure here is silently swallowed and null is returned.
            freResult = FREObject.newObject(nativeResult);
        } catch (Exception e) {
        }

        return freResult;
    }
}
