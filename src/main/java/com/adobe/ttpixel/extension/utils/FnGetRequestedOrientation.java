/*
 * Returns the activity's requested screen orientation as the platform's integer code, or null if
 * reading it or building the result throws.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnGetRequestedOrientation implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] objects)
	{
		FREObject orientationResult = null;
		try
		{
			int requestedOrientation = context.getActivity().getRequestedOrientation();

			orientationResult = FREObject.newObject(requestedOrientation);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return orientationResult;
	}
}
