/*
 * Hands a whole bitmap to ECUtils to create a file at the path in the first argument, passing its
 * width, height, row stride and bits, and returns a Boolean result.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapFileCreateFromBitmapData implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject targetString = args[0];
		FREBitmapData source = (FREBitmapData)args[1];
		
		FREObject result = null;
		boolean success = false;
		boolean acquired = false;
		try {
			String fullPath = targetString.getAsString();
			source.acquire();
			acquired = true;
			// getLineStride32 counts 32-bit values per row, which can exceed the width, so ECUtils
			// receives it separately from the width.
			success = ECUtils.bitmapFileCreateFromBitmapData(fullPath, source.getWidth(), source.getHeight(), source.getLineStride32(), source.getBits());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (acquired == true) {
				try {
					source.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		try {
			result = FREObject.newObject(success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
