/*
 * Asks ECUtils to create a file of the given width and height at the given path, and returns the
 * result as a Boolean, false if any argument fails to convert.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapFileCreateEmpty implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject filePath = args[0];
		FREObject bmpWidth = args[1];
		FREObject bmpHeight = args[2];
		FREObject alpha = args[3];
		
		FREObject result = null;
		boolean success = false;
		
		try {
			String fullPath = filePath.getAsString();
			
			int width = bmpWidth.getAsInt();
			int height = bmpHeight.getAsInt();
			// The fourth argument, though named alpha, is passed on as the fill value.
			int fillColor = alpha.getAsInt();
			
			success = ECUtils.bitmapFileCreateEmpty(fullPath, width, height, fillColor);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			result = FREObject.newObject(success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
