/*
 * Exposes start, stop and modifyPasswdFile to the runtime, with a new map of new function objects
 * built on each getFunctions call.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.httpd.FnModifyPasswdFile;
import com.adobe.ttpixel.extension.httpd.FnStart;
import com.adobe.ttpixel.extension.httpd.FnStop;
import com.adobe.ttpixel.extension.httpd.Httpd;

import java.util.HashMap;
import java.util.Map;

/**
 * FRE context for the embedded web server. The server outlives no context: dispose stops it.
 */
public class TTPixelExtensionContextHttpd extends com.adobe.fre.FREContext
{
	@Override
	public void dispose()
	{
		// Httpd.stop is a static call, so disposing stops the server through Httpd's class-level
		// state rather than through anything this context holds.
		Httpd.stop();
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("start", new FnStart());
		functionMap.put("stop", new FnStop());
		functionMap.put("modifyPasswdFile", new FnModifyPasswdFile());
		return functionMap;
	}
}
