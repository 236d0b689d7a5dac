/*
 * Passes an ActionScript BitmapData's pixel buffer to ECGLFilter.applyFilter and returns the int
 * result as an FREObject. The arguments are the bitmap, a stride int and the readOutputFromQuads
 * flag; both native refs come from the TTPixelExtensionContextGL. The bitmap is acquired before
 * its bits are read and is released in finally, even when the native call or a later step throws.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

import java.nio.ByteBuffer;

public class FnApplyFilter implements FREFunction
{
	public FnApplyFilter()
	{
	}
    
	@Override
	public FREObject call(FREContext context, FREObject[] args)
	{
		boolean acquired = false;
		FREBitmapData bmd = null;
		// Stays kECGLResultErrorFRE if an argument read or a cast throws, and is set to it again
		// below when the pixel buffer is unusable.
		int glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
		
		try
		{
			// A wrong argument type throws here, before acquire, so nothing is released and the
			// FRE error code is returned.
			bmd = (FREBitmapData) args[0];
			int byteBufferStride = args[1].getAsInt();
			boolean readOutputFromQuads = args[2].getAsBool();
			
			// get contexts
			ECGLContextRef refNativeContext = ((TTPixelExtensionContextGL) context).getEcglContextRef();
			ECGLFilterRef refNativeFilter = ((TTPixelExtensionContextGL) context).getEcglFilterRef();
			
			// acquire bitmap
			bmd.acquire();
			// Set only after acquire() returns, so finally never releases a bitmap whose acquire
			// failed or was never reached.
			acquired = true;
			
			// the native side writes into the pixels, so a direct writable buffer is required
			ByteBuffer bitmapBuffer = bmd.getBits();
			if ((bitmapBuffer.isDirect() == false) || bitmapBuffer.isReadOnly()) 
			{
				glResultCode = ECGLResultCodes.kECGLResultErrorFRE;
			}
			else
			{
				// apply filter
				glResultCode = ECGLFilter.applyFilter(refNativeFilter, refNativeContext, bitmapBuffer, byteBufferStride, readOutputFromQuads);
				
				// mark the whole bitmap as changed
				if (glResultCode == ECGLResultCodes.kECGLResultSuccess)
				{
					bmd.invalidateRect(0, 0, bmd.getWidth(), bmd.getHeight());
				}
			}
		}
		catch(Exception e) 
		{
			// Exceptions are printed rather than rethrown, so ActionScript sees a result code
			// instead of an error.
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
				catch (Exception e){}
			}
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
	    // Null when newObject threw, so the caller then gets null instead of a code.
	    return fre_result;
	}	
}
