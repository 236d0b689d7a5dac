/*
 * Returns the button state the pressure context reports for the timestamp in the first argument.
 * It returns 0 when no pressure source id is set or reading fails, and null if the result cannot
 * be wrapped.
 */
package com.adobe.ttpixel.extension.pressure.jaja;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPressureJaJa;

public class FnGetButtonState implements FREFunction{


	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		TTPixelExtensionContextPressureJaJa pressureContext = (TTPixelExtensionContextPressureJaJa) context;
		
		int button = 0;
		 
		try
		{
			if(pressureContext.getPressureSourceId()!=null)
			{
				double timestamp = args[0].getAsDouble();
				button = pressureContext.getButtonState(timestamp);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		FREObject p = null;
		try
		{
			p = FREObject.newObject(button);
		} catch (Exception e)
		{
		} 
		return p;
	}

}
