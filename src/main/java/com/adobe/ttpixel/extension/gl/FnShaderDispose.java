package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Disposes the shader whose index comes from the first argument. The code starts at
 * kECGLResultErrorFRE so that failure is the default.
 */
public class FnShaderDispose implements FREFunction {

	public FnShaderDispose() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		int ret = ECGLResultCodes.kECGLResultErrorFRE;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			ret = ECGLFilter.shaderDispose(ecglFilterRef, ecglContextRef, args[0].getAsInt());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = ECGLResultCodes.kECGLResultErrorFRE;
		}
		
		try
		{
			retObj = FREObject.newObject(ret);
		} 
		catch (Exception e) 
		{
		}

		return retObj;
	}

}
