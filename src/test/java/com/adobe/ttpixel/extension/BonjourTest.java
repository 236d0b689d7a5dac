/*
 * Exercises the bonjour context on a real JmDNS stack under Robolectric. The first test walks
 * through open, publish, unpublish and close, checking each call's boolean and the events that
 * follow. The second registers a peer on loopback and checks discovery and resolution. Events
 * arrive after the calls return, so await polls the recorded list until a match appears or time
 * runs out.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

@RunWith(RobolectricTestRunner.class)
public class BonjourTest
{
  private FREContext bonjour;

  @Before
  public void setUp()
  {
    Host.activity();
    bonjour = Host.context("bonjour");
  }

  @After
  public void tearDown()
  {
    // This runs after each test, failed or not, so every test starts with a fresh context.
    bonjour.dispose();
  }

  /** Waits for the event with this code whose level holds `level`; its level. */
  private String await(String code, String level) throws Exception
  {
    // Gives up after 8 seconds and checks again every 20 ms.
    long end = System.currentTimeMillis() + 8000;
    while (System.currentTimeMillis() < end)
    {
      // The list is scanned under its own monitor, since events can be added while this loop
      // reads.
      synchronized (bonjour.events)
      {
        for (String[] event : bonjour.events)
          if (event[0].equals(code) && event[1].contains(level))
            return event[1];
      }
      Thread.sleep(20);
    }
    // Reaching the deadline fails the test, naming the code and level it waited for.
    throw new AssertionError("no event " + code + " " + level);
  }

  @Test
  public void opensPublishesAndCloses() throws Exception
  {
    // Publishing before open fails with false.
    assertFalse(call(bonjour, "publishService", "Ours", "_ttp._tcp.", 4000, null, null).getAsBool());
    assertTrue(call(bonjour, "open").getAsBool());
    await("bonjourState", "started");
    assertTrue(call(bonjour, "isOpen").getAsBool());
    assertTrue(call(bonjour, "publishService", "Ours", "_ttp._tcp.", 4000, null, new Object[] { "k", "v" }).getAsBool());
    await("servicePublished", "Ours._ttp._tcp.local.");
    // Unpublishing a name that was never published still returns true, but the loop below shows it
    // produces no event.
    assertTrue(call(bonjour, "unpublishService", "Never._ttp._tcp.local.").getAsBool());
    assertTrue(call(bonjour, "unpublishService", "Ours._ttp._tcp.local.").getAsBool());
    await("serviceUnpublished", "Ours._ttp._tcp.local.");
    for (String[] event : bonjour.events)
      assertFalse(event[1].startsWith("Never"));

    // close(true) reports finishing before stopped. Once it is closed, isOpen and startBrowse both
    // return false.
    assertTrue(call(bonjour, "close", true).getAsBool());
    await("bonjourState", "finishing");
    await("bonjourState", "stopped");
    assertFalse(call(bonjour, "isOpen").getAsBool());
    assertFalse(call(bonjour, "startBrowse", "_ttp._tcp.", null).getAsBool());
  }

  @Test
  public void browsesAPeerOnLoopback() throws Exception
  {
    JmDNS peer = JmDNS.create(InetAddress.getByName("127.0.0.1"), "peer");
    try
    {
      peer.registerService(ServiceInfo.create("_peer._tcp.local.", "Other", 5000, 0, 0, Collections.singletonMap("color", "blue")));
      assertTrue(call(bonjour, "open").getAsBool());
      assertTrue(call(bonjour, "startBrowse", "_peer._tcp.", null).getAsBool());
      // An empty level matches any event with that code, since every string contains the empty
      // string.
      assertEquals("Other._peer._tcp.local.", await("serviceDiscovered", ""));
      // jmdns resolves the address and port first, then the TXT record.
      JSONObject resolved = new JSONObject(await("serviceResolved", "\"color\""));
      assertEquals("Other", resolved.getString("name"));
      assertEquals("_peer._tcp.", resolved.getString("type"));
      assertEquals("local.", resolved.getString("domain"));
      assertEquals(5000, resolved.getInt("port"));
      assertEquals("blue", resolved.getJSONObject("txt").getString("color"));
      // The resolved record must list at least one address.
      assertTrue(resolved.getJSONArray("addresses").length() > 0);
      assertTrue(call(bonjour, "stopBrowse", "_peer._tcp.", null).getAsBool());
    }
    finally
    {
      peer.close();
    }
  }
}
