package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * AIR native extension entry point that reads a parameter name, an array of numbers and an arity,
 * then forwards them as floats. It returns the filter's status code, or kECGLResultErrorFRE when
 * reading the arguments or the call throws.
 */
public class FnSetParamFloatMulti implements FREFunction {

	public FnSetParamFloatMulti() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		int ret = 0;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			String paramName = args[0].getAsString();
			FREArray inArr = (FREArray)args[1];
			int arity = args[2].getAsInt();
			int len = (int)inArr.getLength();
			float [] values = new float[len];
			for (int i=0; i<len; i++) {
				// Each element is read as a double and narrowed to float, so precision beyond
				// float range is lost before the filter sees it.
				values[i] = (float)inArr.getObjectAt(i).getAsDouble();
			}
			ret = ECGLFilter.setParamFloatMulti(ecglFilterRef, ecglContextRef, paramName, values, arity);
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
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
		}

		return retObj;
	}

}
