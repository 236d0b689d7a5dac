/*
 * Reads six arguments in order and passes them to the activity UI context's showActivityView. The
 * two centre values arrive as doubles and are narrowed to float. If any read or the cast fails,
 * the exception is printed and nothing is shown.
 */
package com.adobe.ttpixel.extension.activityui;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextActivityUI;

/**
 * Shows the activity indicator: (id, size, startDelay, opaque, centerX, centerY). Returns null.
 */
public class FnActivityUIShow implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		try
		{
			int activityId = args[0].getAsInt();
			int size = args[1].getAsInt();
			int startDelay = args[2].getAsInt();
			boolean opaque = args[3].getAsBool();
			float centerX = (float) args[4].getAsDouble();
			float centerY = (float) args[5].getAsDouble();
			((TTPixelExtensionContextActivityUI) context).showActivityView(activityId, size, startDelay, opaque, centerX, centerY);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
