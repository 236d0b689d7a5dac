/*
 * Returns ECUtils.getTimestamp() to the AIR caller and ignores all arguments. If wrapping the
 * value throws, the error is printed and null is returned.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnGetTimestamp implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		FREObject freResult = null;
		
		try {
			freResult = FREObject.newObject(ECUtils.getTimestamp());
		} catch(Exception e) {
			e.printStackTrace();
		}

        return freResult;
	}

}
