package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

/**
 * Same shape as the float variant: a name, an array and an arity. Elements are read as ints, and a
 * non-integer element throws, which turns the whole call into kECGLResultErrorFRE.
 */
public class FnSetParamIntMulti implements FREFunction {

	public FnSetParamIntMulti() {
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
			// An empty input array gives a zero-length array that is still passed on. The filter
			// receives it together with the arity.
			int [] values = new int[len];
			for (int i=0; i<len; i++) {
				values[i] = inArr.getObjectAt(i).getAsInt();
			}
			ret = ECGLFilter.setParamIntMulti(ecglFilterRef, ecglContextRef, paramName, values, arity);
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
