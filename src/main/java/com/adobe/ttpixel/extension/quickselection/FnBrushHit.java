/*
 * Applies one brush hit to the quick-selection tool and returns the output byte array the native
 * call filled, or null when building the array, reading the arguments or the native call fails.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnBrushHit extends BrushHit {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		FREByteArray fre_output_data = null;
			
		boolean b_return = false;
		
		try
		{
			// args[4] picks a full-size or one-byte output array; args[0] to args[3] go to
			// brushHit as ints in that order.
			fre_output_data = createOutputByteArray( args[4].getAsBool() );
			
			if( fre_output_data != null )
			{
				// getBytes is only usable while the array is acquired, and the finally block
				// releases it whenever it was created, even when an exception returns null.
				fre_output_data.acquire();
				b_return = TTPixelExtensionContextQuickSelection.brushHit((TTPixelExtensionContextQuickSelection)context, args[0].getAsInt(),  args[1].getAsInt(),  args[2].getAsInt(),  args[3].getAsInt(),  fre_output_data.getBytes());
			}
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
		
		// A false native result discards the array and returns null to the caller.
		if( b_return  == false ) return null;
			
		return fre_output_data;
	}
}
