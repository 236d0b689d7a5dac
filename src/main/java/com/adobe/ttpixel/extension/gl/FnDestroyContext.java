/*
 * Asks ECGLContext.destroyContext to tear down the native context behind the extension context's
 * ECGLContextRef, and returns the int code as an FREObject.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnDestroyContext implements FREFunction 
{
	public FnDestroyContext()
	{
	}
    
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// Only the context ref is passed; no ActionScript arguments are read. A failed cast
			// leaves the FRE error code.
			glResultCode = ECGLContext.destroyContext(((TTPixelExtensionContextGL) context).getEcglContextRef());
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
	    // Null only when newObject threw.
	    return fre_result;
	}

}
