/*
 * Reads the ANDROID_ID setting through the activity's content resolver and returns it as a string
 * object. If the lookup throws, an empty string is returned instead, and null is returned if the
 * result object cannot be created.
 */
package com.adobe.ttpixel.extension.utils;

import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class FnGetDeviceID implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] objects)
	{
		String UUID = "";
		try
		{
			UUID = Settings.System.getString(context.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		FREObject result = null;
		try
		{
			result = FREObject.newObject(UUID);
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
