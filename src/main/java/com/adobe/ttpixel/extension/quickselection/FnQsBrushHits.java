/*
 * Sends a stroke of points to the native quick-selection brush in one call and returns the filled
 * output byte array, or null on any failure. The flat array of alternating x and y values is split
 * into parallel int arrays. The output array is acquired only around the native call and released
 * in finally.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnQsBrushHits extends BrushHit {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		boolean b_return = false;
		FREByteArray fre_output_data  = null;
		
		try
		{
			FREArray points = ((FREArray) args[0]);
			// Halving the length drops an odd trailing value: 5 values give 2 points, and an empty
			// array gives empty arrays.
			int numValues = (int)points.getLength() / 2;
			
			// threshold is passed once, while power fills the per-point powers array.
			int threshold = args[1].getAsInt();
			int power = args[2].getAsInt();
			
			int[] xs = new int[numValues];
			int[] ys = new int[numValues];
			int[] powers = new int[numValues];
			
			int i_value = 0;
			// Each point consumes two consecutive entries, so point 2 reads indices 4 and 5.
			for (int i = 0; i < numValues; ++i) 
			{
				xs[i] = points.getObjectAt(i_value++).getAsInt();
				ys[i] = points.getObjectAt(i_value++).getAsInt();
				powers[i] = power;
			}
			
			// args[3] chooses a full-size array or a single-byte array through the base class.
			fre_output_data = createOutputByteArray( args[3].getAsBool() );
			
			if( fre_output_data != null )
			{
				fre_output_data.acquire();
				b_return = TTPixelExtensionContextQuickSelection.qsBrushHits((TTPixelExtensionContextQuickSelection)context, xs, ys, threshold, powers, fre_output_data.getBytes());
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
				{}
	        }
		}
		
		if( b_return  == false ) return null;
			
		return fre_output_data;
	}
}
