/*
 * Plays the AIR runtime's side for the tests: it sets up a Robolectric activity, creates extension
 * contexts, turns plain Java values into ActionScript objects and calls context functions by name.
 * The byte array and bitmap helpers wrap every buffer access between acquire and release. event
 * polls a context's posted events while idling the main looper. Each helper is static and keeps no
 * state of its own.
 */
package com.adobe.ttpixel.extension;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;

/** The AIR runtime's part in the tests: an activity, contexts, calls by name, ActionScript values. */
public final class Host
{
  private Host() {}

  public static Activity activity()
  {
    // Builds and sets up a fresh activity, reports external storage as mounted and hands the
    // activity to FREContext; the tests call this before creating any context.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    FREContext.setActivity(activity);
    return activity;
  }

  public static FREContext context(String type)
  {
    // Each call makes a new extension object, so contexts from separate calls share none.
    return new TTPixelExtension().createContext(type);
  }

  /** Integer, Double, Boolean, String and int[] (an Array of int) become ActionScript values. */
  public static FREObject value(Object value) throws Exception
  {
    // Null and ready-made FREObjects pass through unchanged, which lets tests send null properties
    // and nested objects.
    if (value == null || value instanceof FREObject)
      return (FREObject) value;
    if (value instanceof Integer)
      return FREObject.newObject((Integer) value);
    if (value instanceof Double)
      return FREObject.newObject((Double) value);
    if (value instanceof Boolean)
      return FREObject.newObject((Boolean) value);
    if (value instanceof int[])
    {
      int[] values = (int[]) value;
      FREArray array = FREArray.newArray(values.length);
      for (int i = 0; i < values.length; i++)
        array.setObjectAt(i, FREObject.newObject(values[i]));
      return array;
    }
    // Elements convert through this same method, so arrays can hold nested arrays and objects.
    if (value instanceof Object[])
    {
      Object[] values = (Object[]) value;
      FREArray array = FREArray.newArray(values.length);
      for (int i = 0; i < values.length; i++)
        array.setObjectAt(i, value(values[i]));
      return array;
    }
    // Anything not matched above is cast to String, so a Float or Long throws ClassCastException.
    return FREObject.newObject((String) value);
  }

  public static FREObject call(FREContext context, String name, Object... args) throws Exception
  {
    FREObject[] values = new FREObject[args.length];
    for (int i = 0; i < args.length; i++)
      values[i] = value(args[i]);
    // A missing function fails the test with its name as the message.
    assertNotNull(name, context.getFunctions().get(name));
    return context.getFunctions().get(name).call(context, values);
  }

  /** An ActionScript object of the class with the given properties, as name/value pairs. */
  public static FREObject object(String className, Object... properties) throws Exception
  {
    FREObject object = FREObject.newObject(className, null);
    // Properties are read in pairs, so an odd count throws ArrayIndexOutOfBoundsException at the
    // last name.
    for (int i = 0; i < properties.length; i += 2)
      object.setProperty((String) properties[i], value(properties[i + 1]));
    return object;
  }

  public static FREObject rect(int x, int y, int width, int height) throws Exception
  {
    return object("flash.geom.Rectangle", "x", x, "y", y, "width", width, "height", height);
  }

  public static FREByteArray bytes(byte[] content) throws Exception
  {
    FREByteArray array = FREByteArray.newByteArray();
    // Setting length first sizes the array, so the buffer from getBytes has room for the content.
    array.setProperty("length", FREObject.newObject(content.length));
    array.acquire();
    array.getBytes().put(content);
    array.release();
    return array;
  }

  public static byte[] content(FREByteArray array) throws Exception
  {
    array.acquire();
    ByteBuffer bytes = array.getBytes();
    // Copies the buffer's whole capacity, starting at its current position.
    byte[] content = new byte[bytes.capacity()];
    bytes.get(content);
    array.release();
    return content;
  }

  /** A bitmap of premultiplied ARGB words, row by row. */
  public static FREBitmapData bitmap(int width, int height, int... argb) throws Exception
  {
    // The given words fill the bitmap from its start, row by row; if the list is shorter, the
    // remaining words keep the fill the bitmap was created with.
    FREBitmapData bitmap = FREBitmapData.newBitmapData(width, height, true, new Byte[] { 0, 0, 0, 0 });
    bitmap.acquire();
    for (int i = 0; i < argb.length; i++)
      bitmap.getBits().putInt(i * 4, argb[i]);
    bitmap.release();
    return bitmap;
  }

  public static int[] pixels(FREBitmapData bitmap) throws Exception
  {
    bitmap.acquire();
    // Reads width times height words, so a 2 by 1 bitmap yields two ints.
    int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
    for (int i = 0; i < argb.length; i++)
      argb[i] = bitmap.getBits().getInt(i * 4);
    bitmap.release();
    return argb;
  }

  /** Waits (running the main looper) for an event with this level; null after the timeout. */
  public static String[] event(FREContext context, String level, long timeoutMillis) throws Exception
  {
    long end = System.currentTimeMillis() + timeoutMillis;
    // The do-while polls at least once even with a zero timeout, and returns the first event whose
    // level matches, whatever its code.
    do
    {
      ShadowLooper.idleMainLooper();
      synchronized (context.events)
      {
        for (String[] event : context.events)
          if (event[1].equals(level))
            return event;
      }
      Thread.sleep(10);
    }
    while (System.currentTimeMillis() < end);
    return null;
  }
}
