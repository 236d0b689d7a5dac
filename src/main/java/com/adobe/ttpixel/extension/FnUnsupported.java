/*
 * Extension function that ignores its context and arguments and always returns null.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnUnsupported implements FREFunction
{

	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		return null;
	}

}
