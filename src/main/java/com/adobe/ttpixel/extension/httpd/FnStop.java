/*
 * Stops the native server through Httpd.stop and always returns null to AIR, with no status.
 */
package com.adobe.ttpixel.extension.httpd;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnStop implements FREFunction {

	public FnStop() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		Httpd.stop();
		return null;
	}

}
