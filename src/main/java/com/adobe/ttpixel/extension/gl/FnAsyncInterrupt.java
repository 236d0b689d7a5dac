/*
 * Forwards an ActionScript call to ECGLFilter.asyncInterrupt with the native refs from the
 * extension context and returns its int code as an FREObject. No arguments are read.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnAsyncInterrupt implements FREFunction
{
	public FnAsyncInterrupt()
	{
		
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		// Returned unchanged if the cast to TTPixelExtensionContextGL or the native call throws.
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			glResultCode = ECGLFilter.asyncInterrupt(refNativeFilter, refNativeContext);
		} 
		catch (Exception e) 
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
