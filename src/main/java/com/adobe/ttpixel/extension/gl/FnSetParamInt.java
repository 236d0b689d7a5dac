package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Sets one integer filter parameter by name and returns the filter's status code. It returns
 * kECGLResultErrorFRE if the context cast, argument reading or the call throws.
 */
public class FnSetParamInt implements FREFunction {

	public FnSetParamInt() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		int ret = 0;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			String paramName = args[0].getAsString();
			int value = args[1].getAsInt();
			ret = ECGLFilter.setParamInt(ecglFilterRef, ecglContextRef, paramName, value);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = ECGLResultCodes.kECGLResultErrorFRE;
		}
		
		try
		{
			// If boxing fails off the runtime thread, retObj stays null and the caller receives
			// null instead of a code.
			retObj = FREObject.newObject(ret);
		} 
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
		}

		return retObj;
	}

}
