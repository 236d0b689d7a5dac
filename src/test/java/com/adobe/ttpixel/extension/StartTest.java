/*
 * Checks the extension's entry points without a host. createContext maps each type string to its
 * context class and function table, and ByteBufferFactory's static helpers copy, swap channels and
 * flip pixel rows in direct buffers. Buffers are built and read as big-endian ints, so each pixel
 * is one int whose bytes are easy to follow.
 */
package com.adobe.ttpixel.extension;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
  @Test
  public void everyContextTypeGivesItsContextAndFunctions()
  {
    TTPixelExtension extension = new TTPixelExtension();
    extension.initialize();
    // Each row holds a type string, the expected class simple name and a comma list of functions;
    // only their presence is checked, not the table's full contents.
    String[][] expected = {
      { "gl", "TTPixelExtensionContextGL", "applyFilter" },
      { "am", "TTPixelExtensionContextAM", "getProgress,getResult,init,release,run" },
      { "ss", "TTPixelExtensionContextSS", "getProgress,getResult,init,release,run" },
      { "cameraroll", "TTPixelExtensionContextCameraRoll", "browseImages" },
      { "email", "TTPixelExtensionContextEmail", "copyFile,releaseFile,saveFile,sendMail" },
      { "impexp", "TTPixelExtensionContextImpExp", "startEncodePNG" },
      { "utils", "TTPixelExtensionContextUtils", "leaveApp" },
      { "camera[static]", "TTPixelExtensionContextCameraStatic", "enumerateCameras" },
      { "camera", "TTPixelExtensionContextCamera", "takePicture" },
      { "printer", "TTPixelExtensionContextPrinter", "cleanup,isPrintingAvailable,print" },
      { "bigdata", "TTPixelExtensionContextBigData", "preflight" },
      { "httpd", "TTPixelExtensionContextHttpd", "modifyPasswdFile,start,stop" },
      { "activityui", "TTPixelExtensionContextActivityUI", "hideActivityUI,showActivityUI" },
      { "bonjour", "TTPixelExtensionContextBonjour", "publishService" },
      { "pressure.jaja", "TTPixelExtensionContextPressureJaJa", "provider_getPressure" },
      { "QuickSelection", "TTPixelExtensionContextQuickSelection", "brushHit" },
    };
    for (String[] row : expected)
    {
      FREContext context = extension.createContext(row[0]);
      assertEquals(row[0], row[1], context.getClass().getSimpleName());
      for (String name : row[2].split(","))
        assertTrue(row[0] + " " + name, context.getFunctions().containsKey(name));
    }
    // An unknown type gives null.
    assertNull(extension.createContext("nosuchtype"));
  }

  private static ByteBuffer pixels(int... words)
  {
    // A direct buffer holding one big-endian int per pixel.
    ByteBuffer buffer = ByteBuffer.allocateDirect(words.length * 4).order(ByteOrder.BIG_ENDIAN);
    for (int word : words)
      buffer.putInt(word);
    return buffer;
  }

  private static int[] words(ByteBuffer buffer)
  {
    // The order is set on each read so the result does not depend on how a helper left the buffer.
    int[] result = new int[buffer.capacity() / 4];
    for (int i = 0; i < result.length; i++)
      result[i] = buffer.order(ByteOrder.BIG_ENDIAN).getInt(i * 4);
    return result;
  }

  @Test
  public void byteBufferFactoryCopiesSwapsAndFlips()
  {
    new TTPixelExtension();
    ByteBuffer source = pixels(0x11223344, 0x55667788, 0x99aabbcc);
    // An 8-byte destination takes only the first two of the source's three pixels, and copyDirect
    // still succeeds.
    ByteBuffer destination = ByteBufferFactory.allocateDirect(8);
    assertTrue(ByteBufferFactory.copyDirect(destination, source));
    assertArrayEquals(new int[] { 0x11223344, 0x55667788 }, words(destination));
    ByteBufferFactory.freeDirect(destination);
    // freeDirect accepts null.
    ByteBufferFactory.freeDirect(null);

    ByteBuffer swapped = ByteBuffer.allocateDirect(12);
    assertTrue(ByteBufferFactory.copySwapColorChannels(swapped, source));
    // The swap exchanges bytes 0 and 2 of each pixel, e.g. 0x11223344 becomes 0x33221144.
    assertArrayEquals(new int[] { 0x33221144, 0x77665588, 0xbbaa99cc }, words(swapped));
    // Swapping in place a second time restores the source order.
    assertTrue(ByteBufferFactory.copySwapColorChannels(swapped, swapped));
    assertArrayEquals(words(source), words(swapped));

    // Two rows of two pixels in a stride of three: the padding pixel stays.
    ByteBuffer image = pixels(1, 2, 9, 3, 4, 9);
    assertTrue(ByteBufferFactory.flipImageHor(image, 2, 2, 3));
    assertArrayEquals(new int[] { 2, 1, 9, 4, 3, 9 }, words(image));
    // Changing the 2 to 3 makes the flip fail and leaves the buffer untouched.
    assertEquals(false, ByteBufferFactory.flipImageHor(image, 2, 3, 3));
    assertArrayEquals(new int[] { 2, 1, 9, 4, 3, 9 }, words(image));
  }
}
