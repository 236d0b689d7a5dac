/*
 * Destroys the native filter by passing both refs from the extension context to
 * ECGLFilter.destroyFilter, and returns the int code as an FREObject. No ActionScript arguments
 * are read.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnDestroyFilter implements FREFunction
{
	public FnDestroyFilter()
	{
	}
    
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		// Stays kECGLResultErrorFRE if the cast to TTPixelExtensionContextGL or the native call
		// throws.
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			// The filter ref comes first and the context ref second, as in every ECGLFilter call.
			glResultCode = ECGLFilter.destroyFilter(refNativeFilter, refNativeContext);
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
	    catch (FREWrongThreadException e1)
	    {
	      e1.printStackTrace();
	    }
	    return fre_result;
	}	
}
