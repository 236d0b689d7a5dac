/*
 * Finds one local IP address as text and returns it, or returns null when nothing is found or
 * anything throws. The second argument picks between the Wi-Fi connection info and a scan of the
 * network interfaces. The first argument limits only the interface scan to IPv4 addresses; the
 * Wi-Fi path always yields dotted IPv4 text.
 */
package com.adobe.ttpixel.extension.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class FnGetLocalIP implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] objects)
	{
		String foundAddress = null;
		try
		{
			boolean ipv4Only = objects[0].getAsBool();
			boolean useWiFiIP = objects[1].getAsBool();
			if (useWiFiIP)
			{
				WifiManager wifiManager = (WifiManager) context.getActivity().getSystemService (Context.WIFI_SERVICE);
				// With Wi-Fi disabled or no connection info, foundAddress stays null and the call
				// returns null.
				if (wifiManager.isWifiEnabled())
				{
					WifiInfo info = wifiManager.getConnectionInfo();
					if (info != null)
					{
						int ipAddress = info.getIpAddress();
						// The int holds the address lowest byte first, so the bytes are printed
						// from the bottom up; for example 0x0101A8C0 gives 192.168.1.1. The 0xff
						// mask drops the sign bits that the arithmetic shift copies in.
						foundAddress = String.format("%d.%d.%d.%d", (ipAddress & 0xff),(ipAddress >> 8 & 0xff),(ipAddress >> 16 & 0xff),(ipAddress >> 24 & 0xff));
					}
				}
					
			}
			else
			{
				Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
				if (networkInterfaces != null)
				{
					// Both loops stop as soon as an address is found, so the result is the first
					// match in enumeration order; loopback interfaces and down interfaces are
					// skipped.
					while (foundAddress == null && networkInterfaces.hasMoreElements())
					{
						NetworkInterface networkInterface = networkInterfaces.nextElement();
						boolean useInterface = false;

						if (!networkInterface.isLoopback())
						{
							useInterface = networkInterface.isUp();
						}
						if (useInterface)
						{
							Enumeration<InetAddress> addressesEnumeration = networkInterface.getInetAddresses();
							if (addressesEnumeration != null)
							{
								while (foundAddress == null && addressesEnumeration.hasMoreElements())
								{
									InetAddress inetAddress = addressesEnumeration.nextElement();
									// Loopback and wildcard addresses never qualify; with ipv4Only
									// set, IPv6 addresses are passed over as well.
									if (!inetAddress.isLoopbackAddress() && !inetAddress.isAnyLocalAddress() && (!ipv4Only || inetAddress instanceof Inet4Address))
									{
										foundAddress = inetAddress.getHostAddress();
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		FREObject result = null;
		if (foundAddress != null)
		{
			try
			{
				result = FREObject.newObject(foundAddress);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}
}
