/*
 * Reads a vertex attribute index, an arity and an array of numbers from the AIR call, narrows each
 * number from double to float, and hands them to the filter's vertex attribute upload. It returns
 * the filter's status code, or kECGLResultErrorFRE when any step throws.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnSetVertexAttribDataFloat implements FREFunction {

	public FnSetVertexAttribDataFloat() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		int ret = 0;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			int index = args[0].getAsInt();
			int arity = args[1].getAsInt();
			FREArray valueObj = (FREArray)args[2];
			// The length stays a long, matching the index type of getObjectAt. An empty array
			// yields a zero-length float array, which is still forwarded.
			long len = valueObj.getLength();
			float [] values = new float[(int)len];
			for (long i=0L; i<len; i++) {
				values[(int)i] = (float)valueObj.getObjectAt(i).getAsDouble();
			}
			ret = ECGLFilter.setVertexAttribDataFloat(ecglFilterRef, ecglContextRef, index, arity, values);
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
