/*
 * Reports the connection type as an int: 1 when Wi-Fi is connected, 2 when only mobile data is,
 * and 0 otherwise. Any exception, including a null network info, returns -1, and null is returned
 * if even that value cannot be built.
 */
package com.adobe.ttpixel.extension.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class FnGetNetworkState implements FREFunction
{
    /**
     * Result codes sent back to the caller; the failure code -1 is written inline in the catch
     * block.
     */
    protected static int NETWORK_OFFLINE = 0;
    protected static int NETWORK_WIFI = 1;
    protected static int NETWORK_MOBILE = 2;
	@Override
	public FREObject call(FREContext context, FREObject[] param)
	{
		try
		{			
			ConnectivityManager connMgr = (ConnectivityManager) context.getActivity().getSystemService (Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo (ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo (ConnectivityManager.TYPE_MOBILE);
			FREObject networkState;
			
			// Wi-Fi is tested first, so a device connected on both reports 1.
			if (wifi.isConnected())
			{
				networkState = FREObject.newObject(NETWORK_WIFI);
			}
			else if (mobile.isConnected())
			{
				networkState = FREObject.newObject(NETWORK_MOBILE);
			}
			else
			{
				networkState = FREObject.newObject(NETWORK_OFFLINE);
			}
					
			return networkState;
			
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace();
				return FREObject.newObject(-1);
			}
			catch (FREWrongThreadException e2)
			{
				return null;
			}
		}
	}

}
