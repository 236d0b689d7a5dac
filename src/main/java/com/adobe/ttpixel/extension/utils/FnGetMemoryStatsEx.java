/*
 * Answers the memory statistics call with an empty string object, or with null if that object
 * cannot be created on the current thread.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class FnGetMemoryStatsEx implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] freobjects)
	{
		FREObject result = null;
		try
		{
			result = FREObject.newObject("");
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}

}
