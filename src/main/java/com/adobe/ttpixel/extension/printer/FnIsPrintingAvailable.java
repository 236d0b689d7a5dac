/*
 * Forwards the printing-availability query to the printer context with the raw argument array and
 * returns that context's result.
 */
package com.adobe.ttpixel.extension.printer;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextPrinter;

public class FnIsPrintingAvailable implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// The cast assumes this function is registered only on the printer context.
		return ((TTPixelExtensionContextPrinter)context).isPrintingAvailable(args);
	}

}
