/*
 * Forwards the print call and its raw argument array to the printer context and returns that
 * context's result unchanged.
 */
package com.adobe.ttpixel.extension.printer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPrinter;

public class FnPrint implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// No argument checking happens here; the printer context reads args itself.
		return ((TTPixelExtensionContextPrinter)context).print(args);
	}

}
