/*
 * Starts the pressure provider only when its state equals STATE_STOPPED. It sends a STATE_STARTING
 * status event before start() and then STATE_STARTED or STATE_PROVIDER_FAILURE according to its
 * result. In other states it does nothing, and it returns null either way.
 */
package com.adobe.ttpixel.extension.pressure.jaja;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPressureJaJa;

public class FnStart implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		TTPixelExtensionContextPressureJaJa pressureContext = (TTPixelExtensionContextPressureJaJa) context;
		
		boolean started;
		
		if(pressureContext.getProviderState().equals(TTPixelExtensionContextPressureJaJa.STATE_STOPPED))
		{
			pressureContext.dispatchStatusEventAsync(
					"",
					TTPixelExtensionContextPressureJaJa.STATE_STARTING);
			
			// The start result decides only which status event follows; the caller learns the
			// outcome through events, not the return value.
			started = pressureContext.start();
			
			pressureContext.dispatchStatusEventAsync(
					"",
					started ? TTPixelExtensionContextPressureJaJa.STATE_STARTED
							: TTPixelExtensionContextPressureJaJa.STATE_PROVIDER_FAILURE);
		}
		return null;
	}
	
}
