/*
 * Base for the brush-hit functions, supplying the output byte array each of them passes to the
 * native quick-selection call.
 */
package com.adobe.ttpixel.extension.quickselection;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public abstract class BrushHit implements FREFunction {
	protected FREByteArray createOutputByteArray( boolean shouldTurnOnDetectEdges )
	{
		FREByteArray outputByteArray = null;

		try
		{
			// make byte array
			outputByteArray = FREByteArray.newByteArray();

			// With edge detection on, the length is one byte per pixel of the last tool created,
			// for example 640 by 480 gives 307200; otherwise it is a single byte.
			FREObject length = FREObject.newObject( shouldTurnOnDetectEdges ? FnCreateQuickSelectTool.width * FnCreateQuickSelectTool.height : 1 );
			outputByteArray.setProperty( "length", length );
		}
		catch (Exception e)
		{
			// Any failure yields null, which every caller checks before acquiring.
			outputByteArray = null;
			e.printStackTrace();
		}

		return outputByteArray;
	}
}
