/*
 * Sends a whole stroke of brush points to the native quick-selection code in one call and returns
 * the filled output byte array, or null on any failure. The flat array of alternating x and y
 * values is split into parallel int arrays, and the single padding and threshold arguments are
 * copied into one entry per point so all four arrays share a length. The output array is acquired
 * only for the native call and released in finally.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextQuickSelection;

public class FnBrushHits extends BrushHit {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		boolean b_return = false;
		FREByteArray fre_output_data  = null;
		
		try
		{
			FREArray points = ((FREArray) args[0]);
			// Points are counted by halving the length, so an odd trailing value is ignored: a
			// length of 7 gives 3 points. An empty array gives zero-length arrays.
			int numValues = (int)points.getLength() / 2;
			
			int padding = args[1].getAsInt();
			int threshold = args[2].getAsInt();
			
			int[] xs = new int[numValues];
			int[] ys = new int[numValues];
			int[] paddings = new int[numValues];
			int[] thresholds = new int[numValues];
			
			int i_value = 0;
			// i_value advances two per point, so point 0 reads indices 0 and 1, point 1 reads 2
			// and 3.
			for (int i = 0; i < numValues; ++i) 
			{
				xs[i] = points.getObjectAt(i_value++).getAsInt();
				ys[i] = points.getObjectAt(i_value++).getAsInt();
				paddings[i] = padding;
				thresholds[i] = threshold;
			}
			
			// args[3] chooses between a full-size array and a one-byte array.
			fre_output_data = createOutputByteArray( args[3].getAsBool() );
			
			if( fre_output_data != null )
			{
				fre_output_data.acquire();
				b_return = TTPixelExtensionContextQuickSelection.brushHits((TTPixelExtensionContextQuickSelection)context, xs, ys, paddings, thresholds, fre_output_data.getBytes());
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
