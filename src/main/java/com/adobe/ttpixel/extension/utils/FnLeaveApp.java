/*
 * Asks the context's activity to move its task to the back and reports the outcome as an int
 * FREObject. moveTaskToBack(true) acts even when this activity is not the root of its task. A
 * false return or any exception, such as a missing activity, gives the error code.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextUtils;

/**
 * Moves the activity's task to the back, as leaving the app does. Returns 0 on success and -1000
 * on any failure.
 */
public class FnLeaveApp implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		int result = TTPixelExtensionContextUtils.kECUtilsResultSuccess;

        try {
            if (!freContext.getActivity().moveTaskToBack(true))
            	result = TTPixelExtensionContextUtils.kECUtilsResultError;
        }
        catch(Exception e)
        {
        	result = TTPixelExtensionContextUtils.kECUtilsResultError;
        	e.printStackTrace ();
        }

        FREObject freReturn = null;

        try {
            // If wrapping the code throws, the caller gets null instead of a code.
            freReturn = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return freReturn;
	}

}
