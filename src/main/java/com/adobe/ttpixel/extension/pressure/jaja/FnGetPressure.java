/*
 * Returns the pressure the pressure context reports for the timestamp in the first argument. It
 * returns 0.0 when no pressure source id is set or reading fails, and null if the result cannot be
 * wrapped.
 */
package com.adobe.ttpixel.extension.pressure.jaja;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPressureJaJa;

public class FnGetPressure implements FREFunction{


	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		TTPixelExtensionContextPressureJaJa pressureContext = (TTPixelExtensionContextPressureJaJa) context;
		
		float pressure = 0.0f;
		 
		try
		{
			if(pressureContext.getPressureSourceId()!=null)
			{
				double timestamp = args[0].getAsDouble();
				pressure = pressureContext.getPressure(timestamp);
			}
			
		} catch (Exception e)
		{
			e.printStackTrace();
		} 
		
		FREObject p = null;
		try
		{
			p = FREObject.newObject(pressure);
		} catch (Exception e)
		{
		} 
		return p;
	}

}
