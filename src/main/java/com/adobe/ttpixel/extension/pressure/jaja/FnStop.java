/*
 * Stops the pressure provider only when its state equals STATE_STARTED. It sends a STATE_STOPPING
 * status event before stop() and then STATE_STOPPED or STATE_PROVIDER_FAILURE according to its
 * result. In other states it does nothing, and it returns null either way.
 */
package com.adobe.ttpixel.extension.pressure.jaja;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPressureJaJa;

public class FnStop implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		TTPixelExtensionContextPressureJaJa pressureContext = (TTPixelExtensionContextPressureJaJa) context;
		
		boolean stopped;
		
		if(pressureContext.getProviderState().equals(TTPixelExtensionContextPressureJaJa.STATE_STARTED))
		{
			pressureContext.dispatchStatusEventAsync(
					"",
					TTPixelExtensionContextPressureJaJa.STATE_STOPPING);
			
			// The stop result decides only which status event follows; the caller learns the
			// outcome through events, not the return value.
			stopped = pressureContext.stop();
			
			pressureContext.dispatchStatusEventAsync(
					"",
					stopped ? TTPixelExtensionContextPressureJaJa.STATE_STOPPED
					        : TTPixelExtensionContextPressureJaJa.STATE_PROVIDER_FAILURE);
		}
		return null;
	}

	
}
