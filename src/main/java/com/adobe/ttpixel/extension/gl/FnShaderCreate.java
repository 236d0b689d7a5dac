package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Creates a shader from source text and returns the index the filter produces. It returns
 * kECGLResultErrorFRE if reading the arguments or the call throws.
 */
public class FnShaderCreate implements FREFunction {

	public FnShaderCreate() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		// The starting value of -1 is always overwritten, either by the result or by
		// kECGLResultErrorFRE.
		int shaderId = -1;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			int shaderType = args[0].getAsInt();
			int renderPass = args[1].getAsInt();
			String shaderSource = args[2].getAsString();
			shaderId = ECGLFilter.shaderCreate(ecglFilterRef, ecglContextRef, shaderType, renderPass, shaderSource);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			shaderId = ECGLResultCodes.kECGLResultErrorFRE;
		}
		
		// A boxing failure here is swallowed silently, so the caller gets null.
		try
		{
			retObj = FREObject.newObject(shaderId);
		} 
		catch (Exception e) 
		{
		}

		return retObj;
	}

}
