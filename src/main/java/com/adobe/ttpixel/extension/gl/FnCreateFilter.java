/*
 * Creates the native filter from four ActionScript arguments: render target width, render target
 * height, vertex shader source and fragment shader source. It passes them with both native refs to
 * ECGLFilter.createFilter and returns the int code as an FREObject.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnCreateFilter implements FREFunction
{
	public FnCreateFilter()
	{
	}
    
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			int renderTargetWidth = args[0].getAsInt();
			int renderTargetHeight = args[1].getAsInt();
			// A null shader argument becomes a null String rather than throwing; for example,
			// args[2] == null passes null as vertexShaderSource while the other arguments are
			// still used.
			String vertexShaderSource = args[2] != null ? args[2].getAsString() : null;
			String fragmentShaderSource = args[3] != null ? args[3].getAsString() : null;
			
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			// Reached only if both size arguments read as ints; otherwise kECGLResultErrorFRE is
			// returned.
			glResultCode = ECGLFilter.createFilter(refNativeFilter, refNativeContext, renderTargetWidth, renderTargetHeight, vertexShaderSource, fragmentShaderSource);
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
	    catch (FREWrongThreadException e)
	    {
	      e.printStackTrace();
	    }
	    return fre_result;
	}	
}
