/*
 * Reads one int from ActionScript and passes it with both native refs to
 * ECGLFilter.clearVertexAttribData, returning the int result code as an FREObject.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnClearVertexAttribData implements FREFunction
{
	public FnClearVertexAttribData()
	{
		
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// A non-int or missing argument throws here, so the native call is skipped and
			// kECGLResultErrorFRE is returned.
			int vertexAttribBit = args[0].getAsInt();
			
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			glResultCode = ECGLFilter.clearVertexAttribData(refNativeFilter, refNativeContext, vertexAttribBit);			
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
		
	    FREObject fre_result = null;
	    try
	    {
	      fre_result = FREObject.newObject(glResultCode);
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    }
	    // Null only when newObject threw.
	    return fre_result;
	}
}
