/*
 * Starts another app's activity by explicit component and reports the outcome to AIR as an int
 * status. The class name is the package name, a dot, and the second argument. For example,
 * "com.example.app" and "MainActivity" give "com.example.app.MainActivity".
 */
package com.adobe.ttpixel.extension.utils;

import android.content.ComponentName;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextUtils;

public class FnLaunchApp implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		int result = TTPixelExtensionContextUtils.kECUtilsResultSuccess;

        try {
        	String appPackageName = freObjects [0].getAsString ();
        	String appCallName = freObjects [1].getAsString ();

        	Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(appPackageName,
            		appPackageName + "." + appCallName));
            // Opens the target in its own task rather than in the caller's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            freContext.getActivity().startActivity(intent);
        }
        catch(Exception e)
        {
        	// Any failure lands here and turns the status into the error code: missing arguments,
        	// a null activity, or no matching activity.
        	result = TTPixelExtensionContextUtils.kECUtilsResultError;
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
