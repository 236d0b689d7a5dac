package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

/**
 * Moves the activity's task to the back, as leaving the app does. Returns 0 on success and -1000
 * on any failure.
 */
public class FnLeaveApp implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		int result = 0;

        try {
            if (!freContext.getActivity().moveTaskToBack(true))
            	result = -1000;
        }
        catch(Exception e)
        {
        	result = -1000;
        	e.printStackTrace ();
        }

        FREObject freReturn = null;

        try {
            freReturn = FREObject.newObject(result);
        } catch (FREWrongThreadException e) {
            e.printStackTrace();
        }

        return freReturn;
	}

}
