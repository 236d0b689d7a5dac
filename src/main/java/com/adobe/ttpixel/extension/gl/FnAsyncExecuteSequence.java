/*
 * Hands an ActionScript ByteArray holding a sequence to ECGLFilter.asyncExecuteSequence, together
 * with both native refs and the extension context, then returns the int code as an FREObject. The
 * array is acquired only around the native call and is released in finally, so it is released as
 * soon as that call returns.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnAsyncExecuteSequence implements FREFunction 
{
	public FnAsyncExecuteSequence()
	{
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		boolean acquired = false;
		FREByteArray byteArray = (FREByteArray) args[0];
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		try
		{
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			// acquire byte array
			byteArray.acquire();
			// Set after acquire() so that a failed acquire is never followed by release().
			acquired = true;
			
			glResultCode = ECGLFilter.asyncExecuteSequence(refNativeFilter, refNativeContext, byteArray.getBytes(), (TTPixelExtensionContextGL) context);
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
					byteArray.release();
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
	    // Null if newObject threw; otherwise this holds the native code, or kECGLResultErrorFRE
	    // after an exception.
	    return fre_result;
	}	
}
