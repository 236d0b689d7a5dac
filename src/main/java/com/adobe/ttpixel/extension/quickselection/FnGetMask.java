/*
 * Copies the current selection mask out of the native tool into a new byte array and returns it,
 * or null if building the array, the native call or anything else fails. The array size comes from
 * the result mode and the dimensions saved by the last successful create.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnGetMask implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		boolean b_return = false;
		FREByteArray fre_output_data  = null;
			
		try
		{
			int mode = args[0].getAsInt();
			// ARGB mode needs four bytes per pixel and any other mode one: a 100 by 50 tool gives
			// 20000 bytes in ARGB, 5000 otherwise.
			int sz_bytes_per_pixel = (mode==TTPixelExtensionContextQuickSelection.kResultARGB) ? 4 : 1 ;
			fre_output_data = FREByteArray.newByteArray();
			// With width and height still 0 from no successful create, the length is 0.
			FREObject length = FREObject.newObject( sz_bytes_per_pixel * FnCreateQuickSelectTool.width * FnCreateQuickSelectTool.height );
			fre_output_data.setProperty( "length", length );
		
		
			// The array stays acquired only for the native call; finally releases it on every path
			// once created.
			fre_output_data.acquire();
			b_return = TTPixelExtensionContextQuickSelection.getMask((TTPixelExtensionContextQuickSelection)context, mode,fre_output_data.getBytes());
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
		
		if( b_return  == false ) return null;
			
		return fre_output_data;
	}
}
