/*
 * Exercises the utils context against Robolectric's shadows for settings, build info,
 * connectivity, Wi-Fi, power and activity starts. Each test sets up a shadow, calls one utils
 * function and checks the answer, including the codes and nulls for bad arguments. Those are -1000
 * from trace, launchApp and leaveApp, null from unsupported names and unknown getSystemInfo
 * selectors, and false from setWakeLock. A new wake lock replaces the held one, and leaveApp needs
 * an activity.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class UtilsDeviceTest
{
  private Activity activity;
  private FREContext utils;

  @Before
  public void setUp()
  {
    activity = Host.activity();
    utils = Host.context("utils");
  }

  @Test
  public void traceTimestampAndUnsupported() throws Exception
  {
    // trace returns 0 for a string and -1000 for a non-string.
    assertEquals(0, call(utils, "trace", "hello").getAsInt());
    assertEquals(-1000, call(utils, "trace", 5).getAsInt());
    // Timestamps are in seconds: a 20 ms sleep must show a gap of at least 0.015 and well under 5.
    double first = call(utils, "getTimestamp").getAsDouble();
    Thread.sleep(20);
    double second = call(utils, "getTimestamp").getAsDouble();
    assertTrue(second - first >= 0.015 && second - first < 5);
    // These functions exist but return null here.
    for (String name : new String[] { "canLaunchApp", "setStatusBarHidden", "clipboardHasFormat", "plistToXMLString", "openPath", "showNetworkActivityIndicator" })
      assertNull(name, call(utils, name));
  }

  @Test
  public void deviceIdentity() throws Exception
  {
    // A device keeps the id in Secure and answers System lookups of it from there; Robolectric's
    // System table doesn't redirect, so the host puts it in both.
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    // getDeviceID returns the stored ANDROID_ID.
    assertEquals("a1b2c3", call(utils, "getDeviceID").getAsString());
    ShadowBuild.setManufacturer("Acme");
    ShadowBuild.setModel("Tab 7");
    // The device name joins manufacturer and model with a space.
    assertEquals("Acme Tab 7", call(utils, "getDeviceName").getAsString());
  }

  @Test
  public void systemInfoAnswersEachSelector() throws Exception
  {
    ShadowBuild.setManufacturer("Acme");
    ShadowBuild.setModel("Tab 7");
    long memTotalKb = 0;
    try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo")))
    {
      // MemTotal is the first line of /proc/meminfo; stripping non-digits turns "MemTotal:
      // 16384000 kB" into 16384000.
      memTotalKb = Long.parseLong(reader.readLine().replaceAll("\\D", ""));
    }
    // Selector 1 gives that total in MB by integer division, e.g. 16384000 / 1024 = 16000.
    assertEquals(memTotalKb / 1024, call(utils, "getSystemInfo", 1).getAsDouble(), 0);
    // Selector 2 gives the processor count.
    assertEquals(Runtime.getRuntime().availableProcessors(), call(utils, "getSystemInfo", 2).getAsInt());
    assertEquals(0, call(utils, "getSystemInfo", 8).getAsInt());
    // 16 gives the platform name, 32 the manufacturer and 34 the model.
    assertEquals("android", call(utils, "getSystemInfo", 16).getAsString());
    assertEquals(35, call(utils, "getSystemInfo", 17).getAsInt());
    assertEquals(0, call(utils, "getSystemInfo", 18).getAsInt());
    assertEquals("Acme", call(utils, "getSystemInfo", 32).getAsString());
    assertEquals("Tab 7", call(utils, "getSystemInfo", 34).getAsString());
    // 35 gives the display density.
    assertEquals(activity.getResources().getDisplayMetrics().density, call(utils, "getSystemInfo", 35).getAsDouble(), 1e-6);
    // 36 is expected near 160, within 1.
    assertEquals(160, call(utils, "getSystemInfo", 36).getAsDouble(), 1);
    // An unknown selector or a non-int argument gives null.
    assertNull(call(utils, "getSystemInfo", 99));
    assertNull(call(utils, "getSystemInfo", "memory"));
  }

  @Test
  public void networkStateAndLocalIP() throws Exception
  {
    ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Each type gets a NetworkInfo built as connected or disconnected.
    NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
    NetworkInfo mobileDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
    NetworkInfo mobileUp = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
    NetworkInfo wifiDown = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileDown);
    // Wi-Fi up gives 1 even with mobile down; mobile alone up gives 2; neither up gives 0.
    assertEquals(1, call(utils, "getNetworkState").getAsInt());
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiDown);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileUp);
    assertEquals(2, call(utils, "getNetworkState").getAsInt());
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileDown);
    assertEquals(0, call(utils, "getNetworkState").getAsInt());

    WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
    wifiManager.setWifiEnabled(true);
    android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
    // With Wi-Fi enabled, getLocalIP(true, true) returns this connection address as dotted text.
    shadowOf(info).setInetAddress(java.net.InetAddress.getByName("192.168.7.21"));
    shadowOf(wifiManager).setConnectionInfo(info);
    assertEquals("192.168.7.21", call(utils, "getLocalIP", true, true).getAsString());
    wifiManager.setWifiEnabled(false);
    // Disabling Wi-Fi makes that lookup return null.
    assertNull(call(utils, "getLocalIP", true, true));
    // Over the interfaces: the first address that is not loopback, IPv4 when asked.
    com.adobe.fre.FREObject any = call(utils, "getLocalIP", true, false);
    // The test machine may have no matching interface, so null is accepted.
    if (any != null)
    {
      java.net.InetAddress address = java.net.InetAddress.getByName(any.getAsString());
      assertFalse(address.isLoopbackAddress());
      assertTrue(address instanceof java.net.Inet4Address);
    }
  }

  @Test
  public void wakeLockOneAtATime() throws Exception
  {
    // Level 1 takes a partial wake lock.
    assertTrue(call(utils, "setWakeLock", 1).getAsBool());
    PowerManager.WakeLock partial = ShadowPowerManager.getLatestWakeLock();
    assertTrue(partial.isHeld());
    // The low 16 bits of mFlags hold the lock type; higher flag bits are masked off.
    assertEquals(PowerManager.PARTIAL_WAKE_LOCK, (int) org.robolectric.util.ReflectionHelpers.getField(partial, "mFlags") & 0xffff);
    // Level 4 takes a full wake lock and releases the partial one, so only one is held.
    assertTrue(call(utils, "setWakeLock", 4).getAsBool());
    PowerManager.WakeLock full = ShadowPowerManager.getLatestWakeLock();
    assertFalse(partial.isHeld());
    assertTrue(full.isHeld());
    assertEquals(PowerManager.FULL_WAKE_LOCK, (int) org.robolectric.util.ReflectionHelpers.getField(full, "mFlags") & 0xffff);
    // Level 0 releases the lock, and a non-int argument fails.
    assertTrue(call(utils, "setWakeLock", 0).getAsBool());
    assertFalse(full.isHeld());
    assertFalse(call(utils, "setWakeLock", "bright").getAsBool());
  }

  @Test
  public void orientationLaunchAndLeave() throws Exception
  {
    // setRequestedOrientation returns nothing, and the value reads back unchanged.
    assertNull(call(utils, "setRequestedOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, call(utils, "getRequestedOrientation").getAsInt());

    // launchApp joins package and class into the component, e.g. com.example.app with Main gives
    // com.example.app.Main, and adds FLAG_ACTIVITY_NEW_TASK.
    assertEquals(0, call(utils, "launchApp", "com.example.app", "Main").getAsInt());
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("com.example.app", started.getComponent().getPackageName());
    assertEquals("com.example.app.Main", started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // A null class name gives -1000.
    assertEquals(-1000, call(utils, "launchApp", "com.example.app", null).getAsInt());

    assertEquals(0, call(utils, "leaveApp").getAsInt());
    // With no activity set, leaveApp gives -1000.
    FREContext.setActivity(null);
    assertEquals(-1000, call(utils, "leaveApp").getAsInt());
  }
}
