/*
 * Forwards four string arguments (password file, user, password and realm) to the native
 * Httpd.modifyPasswdFile. It returns the native boolean result to AIR, or false when reading the
 * arguments or the call throws.
 */
package com.adobe.ttpixel.extension.httpd;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnModifyPasswdFile implements FREFunction {

	public FnModifyPasswdFile() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		boolean ret = false;
		try {
			FREObject passwdFile = args[0];
			FREObject user = args[1];
			FREObject passwd = args[2];
			FREObject realm = args[3];
			// A null FREObject argument is passed on as a null string instead of throwing.
			ret = Httpd.modifyPasswdFile(
					(passwdFile == null ? null : passwdFile.getAsString()), 
					(user == null ? null : user.getAsString()), 
					(passwd == null ? null : passwd.getAsString()), 
					(realm == null ? null : realm.getAsString()));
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
