/*
 * Builds a device name from the build constants as the manufacturer, one space, then the model,
 * and returns it as a string object. It returns null if that object cannot be created on the
 * current thread.
 */
package com.adobe.ttpixel.extension.utils;

import android.os.Build;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class FnGetDeviceName implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] objects)
	{
		String deviceName = "";
		try
		{
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			deviceName = manufacturer + " " + model;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		FREObject result = null;
		try
		{
			result = FREObject.newObject(deviceName);
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
