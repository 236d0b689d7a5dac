/*
 * Collects method names from the array in the first argument and passes them to the native
 * Httpd.start. It returns the native boolean result, or false when anything throws.
 */
package com.adobe.ttpixel.extension.httpd;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnStart implements FREFunction {

	public FnStart() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		boolean ret = false;
		try {
			FREArray methodsObj = (FREArray)(args[0]);
			long len;
			// methods stays null when the argument is null or empty, so Httpd.start receives null
			// rather than a zero-length array.
			String [] methods = null;
			if (methodsObj != null) {
				len = methodsObj.getLength();
				if (len > 0) {
					methods = new String[(int)len];
					for (int i=0; i<len; i++)
					{
						FREObject methodi = methodsObj.getObjectAt(i);
						methods[i] = methodi.getAsString();
					}
				}
			}
			ret = Httpd.start(methods);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = false;
		}
		
		try
		{
			retObj = FREObject.newObject(ret);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return retObj;
	}

}
