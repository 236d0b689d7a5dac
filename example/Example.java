import android.app.Activity;
import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtension;
import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the AIR runtime on the Robolectric host: builds an activity, mounts external storage,
 * registers the media store stand-in, creates the context of the given type and calls one function
 * by name with scalar arguments (i:5, d:1.5, b:true, s:text, null), printing the result and every
 * status event. Run it with example/example.sh TYPE FUNCTION [ARGS...]; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
  /**
   * Each argument is a two-character prefix and its value, e.g. "i:5" gives the int 5 and "s:text"
   * the string "text". Only the bare word null gives a null slot. Text shorter than two characters
   * throws StringIndexOutOfBoundsException.
   */
  private static FREObject argument(String text) throws Exception
  {
    if (text.equals("null"))
      return null;
    String value = text.substring(2);
    switch (text.substring(0, 2))
    {
      case "i:": return FREObject.newObject(Integer.parseInt(value));
      case "d:": return FREObject.newObject(Double.parseDouble(value));
      case "b:": return FREObject.newObject(Boolean.parseBoolean(value));
      case "s:": return FREObject.newObject(value);
      default: throw new IllegalArgumentException("argument " + text + ": use i:, d:, b:, s: or null");
    }
  }

  @Test
  public void run() throws Exception
  {
    // words[0] is the context type, words[1] the function name, and the rest are its arguments.
    // Without the property it calls getTimestamp on the utils context.
    String[] words = System.getProperty("example.args", "utils getTimestamp").trim().split("\\s+");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Storage is mounted and the media provider registered before the context exists, so every
    // function sees both from its first call.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    FREContext.setActivity(activity);
    Robolectric.setupContentProvider(MediaProvider.class, "media");

    TTPixelExtension extension = new TTPixelExtension();
    extension.initialize();
    FREContext context = extension.createContext(words[0]);
    if (context == null)
      throw new IllegalArgumentException("unknown context type " + words[0]);
    // A single word leaves the size at -1 and throws NegativeArraySizeException.
    FREObject[] args = new FREObject[words.length - 2];
    for (int i = 0; i < args.length; i++)
      args[i] = argument(words[i + 2]);
    // An unknown function name makes get return null, and the call then throws
    // NullPointerException.
    FREObject result = context.getFunctions().get(words[1]).call(context, args);
    System.out.println("result " + result);

    // Events that workers dispatch a little later are printed as they come.
    Thread.sleep(500);
    // Runs the tasks that workers posted to the main looper, so their events print before dispose.
    ShadowLooper.idleMainLooper();
    context.dispose();
    extension.dispose();
  }
}
