/*
 * Finishes a stroke by calling the native mouseUp with a result mode, which writes the resulting
 * mask into a new byte array; that array is returned, or null if the native call reports failure
 * or anything throws.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnMouseUp implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		boolean b_return = false;
		FREByteArray fre_output_data  = null;
			
		try
		{
			int mode = args[0].getAsInt();
			// For a 200 by 100 tool this sizes the array at 80000 bytes in ARGB mode and 20000 in
			// any other mode.
			int sz_bytes_per_pixel = (mode==TTPixelExtensionContextQuickSelection.kResultARGB) ? 4 : 1 ;
			fre_output_data = FREByteArray.newByteArray();
			FREObject length = FREObject.newObject( sz_bytes_per_pixel * FnCreateQuickSelectTool.width * FnCreateQuickSelectTool.height );
			fre_output_data.setProperty( "length", length );
			// Acquire is needed before getBytes; the finally block releases the array whether the
			// call succeeded or threw.
			fre_output_data.acquire();
			b_return = TTPixelExtensionContextQuickSelection.mouseUp((TTPixelExtensionContextQuickSelection)context, mode,fre_output_data.getBytes());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
            if(fre_output_data != null)
            {
            	try
            	{
            		fre_output_data.release();
            	}
                catch (Exception e)
    			{
				}
            }
		}
		
		// A false native result discards the filled array and returns null.
		if( b_return  == false ) return null;
			
		return fre_output_data;
	}
}
