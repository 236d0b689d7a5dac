package com.adobe.ttpixel.extension;

import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.camera.FnEnumerateCameras;

import java.util.HashMap;
import java.util.Map;

/**
 * FRE context for the camera functions that need no open camera. It holds no state, so dispose has
 * nothing to release.
 */
public class TTPixelExtensionContextCameraStatic extends com.adobe.fre.FREContext
{
	@Override
	public void dispose()
	{
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// Each call builds a new map, and enumerateCameras is the only entry.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("enumerateCameras", new FnEnumerateCameras());
		return functionMap;
	}
}
