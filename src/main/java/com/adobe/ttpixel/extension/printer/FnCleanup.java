/*
 * Forwards the cleanup call to the printer context, passing the raw argument array and returning
 * whatever that context returns.
 */
package com.adobe.ttpixel.extension.printer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPrinter;

public class FnCleanup implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// Any context not of the printer type fails this cast with a ClassCastException.
		return ((TTPixelExtensionContextPrinter)context).cleanup(args);
	}

}
