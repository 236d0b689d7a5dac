/*
 * Drives the push-registration context and its broadcast receiver on Robolectric. register and
 * unregister are called through Host, and the service intents they start are read from the shadow
 * activity. The registration service's replies are simulated as broadcasts sent straight into
 * C2DMReceiver, and each broadcast must yield exactly one C2DMEvent whose JSON payload is checked.
 */
package air.com.adobe.cc.notifications.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.PowerManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class C2DMTest
{
  private Activity activity;
  private FREContext c2dm;

  @Before
  public void setUp()
  {
    activity = Host.activity();
    // createContext ignores the context type, so an empty string is enough.
    c2dm = new C2DMExtension().createContext("");
  }

  private static int code(String name)
  {
    // Reads the receiver's event constants by name, so the test follows their values instead of
    // copying them.
    return ReflectionHelpers.getStaticField(C2DMReceiver.class, name);
  }

  /** Google's part: a broadcast to the receiver; the event it dispatches, as JSON. */
  private JSONObject deliver(Intent intent) throws Exception
  {
    // The events are cleared first so that the count below covers only this broadcast.
    c2dm.events.clear();
    new C2DMReceiver().onReceive(activity, intent);
    // The receiver keeps a static wake lock. It must carry this tag and must be released by the
    // time onReceive returns.
    PowerManager.WakeLock wakeLock = ReflectionHelpers.getStaticField(C2DMReceiver.class, "mWakeLock");
    assertEquals("ADOBE_C2DM_WAKELOCK", shadowOf(wakeLock).getTag());
    assertFalse(wakeLock.isHeld());
    assertEquals(1, c2dm.events.size());
    assertEquals("C2DMEvent", c2dm.events.get(0)[0]);
    return new JSONObject(c2dm.events.get(0)[1]);
  }

  private static Intent registration(String extra, String value)
  {
    return new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra(extra, value);
  }

  @Test
  public void registersAndReceives() throws Exception
  {
    FREObject response = Host.call(c2dm, "register", "sender@example.com");
    // With no registration id stored, register starts a REGISTER service intent and answers with
    // RESPONSE_REGISTER_WITH_GOOGLE.
    assertEquals(C2DMRegister.RESPONSE_REGISTER_WITH_GOOGLE, response.getAsInt());
    Intent register = shadowOf(activity).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
    assertEquals("com.google.android.gsf", register.getPackage());
    assertEquals("sender@example.com", register.getStringExtra("sender"));
    assertTrue(register.getParcelableExtra("app") instanceof PendingIntent);

    JSONObject registered = deliver(registration("registration_id", "abc123"));
    assertEquals(code("EVENT_REGISTERED"), registered.getInt("event"));
    assertEquals("abc123", registered.getString("registrationId"));
    // Once a registration_id has been delivered, register answers RESPONSE_REGISTERED_WITH_GOOGLE
    // and starts no service, so the id is kept between calls.
    assertEquals(C2DMRegister.RESPONSE_REGISTERED_WITH_GOOGLE, Host.call(c2dm, "register", "sender@example.com").getAsInt());
    assertNull(shadowOf(activity).getNextStartedService());

    assertEquals(code("EVENT_ACCOUNT_MISSING"), deliver(registration("error", "ACCOUNT_MISSING")).getInt("event"));
    assertEquals(code("EVENT_INVALID_SENDER"), deliver(registration("error", "INVALID_SENDER")).getInt("event"));
    // An error string the receiver does not recognise still yields an event, EVENT_UNKNOWN_ERROR.
    assertEquals(code("EVENT_UNKNOWN_ERROR"), deliver(registration("error", "SOMETHING_NEW")).getInt("event"));

    // The RECEIVE intent's extras come back under message in the event payload.
    JSONObject notified = deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("text", "hello"));
    assertEquals(code("EVENT_NOTIFIED"), notified.getInt("event"));
    assertEquals("hello", notified.getJSONObject("message").getString("text"));
  }

  @Test
  public void unregisters() throws Exception
  {
    Host.call(c2dm, "register", "sender@example.com");
    // Drains the REGISTER intent so that the next started service is the UNREGISTER one.
    shadowOf(activity).getNextStartedService();
    deliver(registration("registration_id", "abc123"));
    assertTrue(Host.call(c2dm, "unregister").getAsBool());
    Intent unregister = shadowOf(activity).getNextStartedService();
    assertEquals("com.google.android.c2dm.intent.UNREGISTER", unregister.getAction());
    assertNotNull(unregister.getParcelableExtra("app"));
    assertEquals(code("EVENT_UNREGISTERED"), deliver(registration("unregistered", "com.example")).getInt("event"));
    // After the unregistered reply, register starts asking for registration again, so the stored
    // id was dropped.
    assertEquals(C2DMRegister.RESPONSE_REGISTER_WITH_GOOGLE, Host.call(c2dm, "register", "sender@example.com").getAsInt());
  }
}
