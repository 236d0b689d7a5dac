/*
 * Reads an int flags value and the readOutputFromQuads bool from ActionScript, passes them with
 * both native refs to ECGLFilter.drawArrays, and returns the int code as an FREObject.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnDrawArrays implements FREFunction
{
	public FnDrawArrays()
	{
	}
    
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// Both arguments are read before the refs are fetched, so a wrong type skips the
			// native call and kECGLResultErrorFRE is returned.
			int flags = args[0].getAsInt();
			boolean readOutputFromQuads = args[1].getAsBool();
			
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			glResultCode = ECGLFilter.drawArrays(refNativeFilter, refNativeContext, flags, readOutputFromQuads);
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
