/*
 * Passes an ActionScript BitmapData's pixel buffer to ECGLFilter.asyncReadPixels. The bitmap is
 * acquired first, its whole area is invalidated when the result is kECGLResultSuccess, and it is
 * released in finally. The int code is returned as an FREObject.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnAsyncReadPixels implements FREFunction
{
	public FnAsyncReadPixels()
	{
		
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		boolean acquired = false;
		FREBitmapData bmd = (FREBitmapData) args[0];
		// Stays kECGLResultErrorFRE if the context cast, acquire or native call throws.
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			// acquire bitmap
			bmd.acquire();
			// Set only after acquire() returns, so finally never releases a bitmap that was not
			// acquired.
			acquired = true;
			
			glResultCode = ECGLFilter.asyncReadPixels(refNativeFilter, refNativeContext, bmd.getBits());
			
			// mark the whole bitmap as changed
			if (glResultCode == ECGLResultCodes.kECGLResultSuccess)
			{
				bmd.invalidateRect(0, 0, bmd.getWidth(), bmd.getHeight());
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			if (acquired)
			{
				try
				{
					bmd.release();
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
			}		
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
	    // Null when newObject threw; otherwise this holds the native code or the FRE default.
	    return fre_result;
	}	
}
