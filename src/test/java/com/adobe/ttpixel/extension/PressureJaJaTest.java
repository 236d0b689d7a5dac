/*
 * Drives the pressure.jaja context with a fake microphone. A ShadowAudioRecord source plays a sine
 * at the shared frequency field, and the tests change that field to make the context report
 * connection, button states and pressure. Each reading is taken at a timestamp from the utils
 * context's getTimestamp. The state is set through setActionScriptData before provider_start or
 * provider_stop, and those calls are checked through the starting, started, connected,
 * disconnected, stopping and stopped events they send. tearDown disposes the context after each
 * test.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import co.elteria.jajasdk.JajaControlConnection;
import co.elteria.jajasdk.JajaControlListener;

import com.adobe.fre.FREContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class PressureJaJaTest
{
  /** The microphone: a sine at `frequency` Hz (0 is silence), 44100 samples a second. */
  private static volatile double frequency;
  private FREContext pressure;
  private FREContext utils;

  @Before
  public void setUp() throws Exception
  {
    Host.activity();
    frequency = 0;
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
    {
      // Running sample count, so the sine stays continuous from one read to the next.
      private long sample;

      @Override
      public int readInShortArray(short[] data, int offset, int size, boolean blocking)
      {
        for (int i = 0; i < size; i++, sample++)
          data[offset + i] = (short) (frequency == 0 ? 0 : 12000 * Math.sin(2 * Math.PI * frequency * sample / 44100));
        try
        {
          // Sleeps a quarter of the time the samples cover, e.g. 4410 samples give 4410 * 1000 /
          // 44100 / 4 = 25 ms, so audio arrives about four times faster than real time.
          Thread.sleep(size * 1000L / 44100 / 4);
        }
        catch (InterruptedException e)
        {
          // Restores the interrupt flag so the reading thread still sees it.
          Thread.currentThread().interrupt();
        }
        return size;
      }
    });
    pressure = Host.context("pressure.jaja");
    utils = Host.context("utils");
  }

  @After
  public void tearDown()
  {
    pressure.dispose();
  }

  /**
   * Sets the ActionScript data to an Object whose state field decides whether provider_start and
   * provider_stop act.
   */
  private void state(String state) throws Exception
  {
    pressure.setActionScriptData(Host.object("Object", "state", state));
  }

  /**
   * Current time from the utils context, the clock the provider queries are given.
   */
  private double now() throws Exception
  {
    return call(utils, "getTimestamp").getAsDouble();
  }

  /**
   * Fails, naming the event, if Host.event finds none within the 5000 it is given.
   */
  private void await(String level) throws Exception
  {
    assertTrue("no event " + level, Host.event(pressure, level, 5000) != null);
  }

  @Test
  public void recognisesTheStylusTones() throws Exception
  {
    assertEquals(0.0, call(pressure, "provider_getPressure", now()).getAsDouble(), 0);
    // With the state already started, provider_start sends no event.
    state("started");
    assertEquals(null, call(pressure, "provider_start"));
    assertTrue(pressure.events.isEmpty());

    state("stopped");
    // A start from stopped sends starting, then started, before any tone plays.
    call(pressure, "provider_start");
    assertEquals("starting", pressure.events.get(0)[1]);
    assertEquals("started", pressure.events.get(1)[1]);
    Thread.sleep(300);
    // 300 ms of silence must not connect.
    assertEquals(null, Host.event(pressure, "connected", 0));

    // This tone connects with a source id starting pressureSource-, and while it is held the
    // button state reads 1.
    frequency = 17486;
    await("connected");
    assertTrue(Host.event(pressure, "connected", 0)[0].startsWith("pressureSource-"));
    Thread.sleep(200);
    assertEquals(1, call(pressure, "provider_getButtonState", now()).getAsInt());
    double pressed = now();
    frequency = 17641;
    // Polls for up to 5 s because state 2 shows only after enough audio has been read.
    long end = System.currentTimeMillis() + 5000;
    while (call(pressure, "provider_getButtonState", now()).getAsInt() != 2 && System.currentTimeMillis() < end)
      Thread.sleep(20);
    assertEquals(2, call(pressure, "provider_getButtonState", now()).getAsInt());
    // Button state is kept by time: asking at the earlier timestamp still gives 1.
    assertEquals(1, call(pressure, "provider_getButtonState", pressed).getAsInt());

    // Halfway between 17796 and 20729 Hz, i.e. 19262.5 Hz, must read as pressure 0.5 with button
    // state 0.
    frequency = 17796 + 0.5 * (20729 - 17796);
    end = System.currentTimeMillis() + 5000;
    while (Math.abs(call(pressure, "provider_getPressure", now()).getAsDouble() - 0.5) > 0.01 && System.currentTimeMillis() < end)
      Thread.sleep(20);
    assertEquals(0.5, call(pressure, "provider_getPressure", now()).getAsDouble(), 0.01);
    assertEquals(0, call(pressure, "provider_getButtonState", now()).getAsInt());

    // Silence disconnects; a stop from started then sends stopping and stopped, and pressure falls
    // back to 0.
    frequency = 0;
    await("disconnected");
    state("started");
    call(pressure, "provider_stop");
    await("stopping");
    await("stopped");
    assertEquals(0.0, call(pressure, "provider_getPressure", now()).getAsDouble(), 0);

    // A second session recognises the tone again.
    pressure.events.clear();
    state("stopped");
    frequency = 17486;
    call(pressure, "provider_start");
    await("connected");
    state("started");
    call(pressure, "provider_stop");
    await("stopped");
  }

  @Test
  public void aStopRightAfterStartEndsTheConnection() throws Exception
  {
    // Connections made straight from the SDK with the context as listener: stopping one that was
    // never started must not throw, and a stop right after start must leave that connection
    // stopped while a later one still starts.
    JajaControlConnection never = new JajaControlConnection();
    never.setJajaControlListener((JajaControlListener) pressure);
    never.stop();
    JajaControlConnection first = new JajaControlConnection();
    first.setJajaControlListener((JajaControlListener) pressure);
    first.start();
    first.stop();
    JajaControlConnection second = new JajaControlConnection();
    second.setJajaControlListener((JajaControlListener) pressure);
    second.start();
    long end = System.currentTimeMillis() + 5000;
    // Polls for up to 5 s because the start completes asynchronously.
    while (!second.isStarted() && System.currentTimeMillis() < end)
      Thread.sleep(10);
    assertTrue(second.isStarted());
    assertFalse(first.isStarted());
    second.stop();
  }

  @Test
  public void aRestartUnderTheToneAnnouncesTheNewSource() throws Exception
  {
    state("stopped");
    frequency = 17641;
    call(pressure, "provider_start");
    await("connected");
    String first = Host.event(pressure, "connected", 0)[0];
    state("started");
    call(pressure, "provider_stop");
    await("stopped");

    pressure.events.clear();
    state("stopped");
    call(pressure, "provider_start");
    await("connected");
    // Each session names its source afresh, so the second connected id differs from the first.
    assertNotEquals(first, Host.event(pressure, "connected", 0)[0]);
  }
}
