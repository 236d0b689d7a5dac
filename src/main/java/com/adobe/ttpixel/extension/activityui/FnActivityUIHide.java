/*
 * Reads the first argument as an int and passes it to the activity UI context's hideActivityView.
 * A missing argument, a wrong type or another kind of context is printed and swallowed.
 */
package com.adobe.ttpixel.extension.activityui;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextActivityUI;

/**
 * Hides the activity indicator with the given id. Returns null.
 */
public class FnActivityUIHide implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			((TTPixelExtensionContextActivityUI) context).hideActivityView(args[0].getAsInt());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
