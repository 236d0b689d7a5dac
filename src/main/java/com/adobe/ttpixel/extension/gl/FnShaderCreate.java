package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Creates a shader from source text and returns the index the filter produces. It returns -3000 if
 * reading the arguments or the call throws.
 */
public class FnShaderCreate implements FREFunction {

	public FnShaderCreate() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		// The starting value of -1 is always overwritten, either by the result or by -3000.
		int vertIndex = -1;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			int vertVersionOrOffset = args[0].getAsInt();
			int useUv = args[1].getAsInt();
			String vertexShader = args[2].getAsString();
			vertIndex = ECGLFilter.shaderCreate(ecglFilterRef, ecglContextRef, vertVersionOrOffset, useUv, vertexShader);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			vertIndex = -3000;
		}
		
		// A boxing failure here is swallowed silently, so the caller gets null.
		try
		{
			retObj = FREObject.newObject(vertIndex);
		} 
		catch (Exception e) 
		{
		}

		return retObj;
	}

}
