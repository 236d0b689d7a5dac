/*
 * Passes the caller's integer straight to the activity's setRequestedOrientation and always
 * returns null; errors are only printed.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnSetRequestedOrientation implements FREFunction 
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		try
		{
			context.getActivity().setRequestedOrientation(args[0].getAsInt());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
