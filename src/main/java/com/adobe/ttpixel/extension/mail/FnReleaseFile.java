/*
 * Forwards the call and its untouched arguments to releaseFile on the TTPixelExtensionContextEmail
 * context and returns its result; the cast throws if the context is of another type.
 */
package com.adobe.ttpixel.extension.mail;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextEmail;

public class FnReleaseFile implements FREFunction 
{
	// ____________________________________________________________________________________
	//
	// FREFunction implementation
	//
	// ____________________________________________________________________________________
	//
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		return ((TTPixelExtensionContextEmail)context).releaseFile(args);
	}
}
