package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Forwards only a vertex count and an arity to the filter, with no data. It returns the filter's
 * code, or kECGLResultErrorFRE on any exception.
 */
public class FnSetVertexAttribDataRange implements FREFunction {

	public FnSetVertexAttribDataRange() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		int ret = 0;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			int numIndices = args[0].getAsInt();
			int startIndex = args[1].getAsInt();
			ret = ECGLFilter.setVertexAttribDataRange(ecglFilterRef, ecglContextRef, numIndices, startIndex);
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
			e.printStackTrace();
		}

		return retObj;
	}

}
