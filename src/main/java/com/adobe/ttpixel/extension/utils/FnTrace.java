/*
 * Writes the caller's string to the Android debug log under the tag "[traceMessage]". Returns the
 * success code from TTPixelExtensionContextUtils, or its error code if reading the argument or
 * logging threw.
 */
package com.adobe.ttpixel.extension.utils;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextUtils;

public class FnTrace implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		int iFlag = TTPixelExtensionContextUtils.kECUtilsResultSuccess;
		
		try
		{
			String toLog = args[0].getAsString();
	        Log.d("[traceMessage]", toLog);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			// An empty argument array or an argument that can't be read as a string lands here.
			iFlag = TTPixelExtensionContextUtils.kECUtilsResultError;
		}
	        
		FREObject result = null;
		try 
		{
			result = FREObject.newObject(iFlag);
		} 
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
	        
		return result;
	}
}
