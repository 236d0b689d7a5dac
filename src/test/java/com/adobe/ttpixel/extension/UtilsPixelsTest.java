/*
 * Checks the pixel functions of the "utils" context on small bitmaps in which every word can be
 * traced: copying rectangles out to bytes and back, bitmap-to-bitmap copies (overlapping ones on a
 * single bitmap among them), scaling and resampling, masked alpha blending, and marking pixels
 * near a colour. HALF, whose alpha is 0x80, shows where colour is un-premultiplied and where the
 * words are kept as they are. Each test also passes a rectangle or target that does not fit and
 * expects null, false or 0 in place of a result.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bitmap;
import static com.adobe.ttpixel.extension.Host.call;
import static com.adobe.ttpixel.extension.Host.content;
import static com.adobe.ttpixel.extension.Host.object;
import static com.adobe.ttpixel.extension.Host.pixels;
import static com.adobe.ttpixel.extension.Host.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsPixelsTest
{
  /**
   * HALF has alpha 0x80 and premultiplied colour 0x40, 0x20, 0x10, so un-premultiplied it becomes
   * about 0x80, 0x40, 0x20.
   */
  private static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, HALF = 0x80402010;
  private FREContext utils;

  @Before
  public void setUp()
  {
    Host.activity();
    utils = Host.context("utils");
  }

  @Test
  public void getAndSetPixelsRoundTrip() throws Exception
  {
    FREBitmapData source = bitmap(3, 2, RED, GREEN, BLUE, HALF, RED, GREEN);
    // The result holds 24 bytes (3*2*4) even though the rect covers four pixels. The pixels come
    // as A, R, G, B bytes, packed row by row through the rect: bytes 0-3 are RED, and bytes 8-11
    // are the rect's third pixel, HALF at (0,1).
    FREByteArray bytes = (FREByteArray) call(utils, "getPixelsEx", source, rect(0, 0, 2, 2), null, false);
    byte[] argb = content(bytes);
    assertEquals(3 * 2 * 4, argb.length);
    assertArrayEquals(new byte[] { -1, -1, 0, 0 }, java.util.Arrays.copyOfRange(argb, 0, 4));
    // The half-transparent pixel comes out un-premultiplied.
    assertArrayEquals(new byte[] { (byte) 0x80, (byte) 0x80, 0x40, 0x20 }, java.util.Arrays.copyOfRange(argb, 8, 12));
    // With the last flag true the premultiplied word is kept as it is, so HALF gives 0x80, 0x40,
    // 0x20, 0x10.
    FREByteArray kept = (FREByteArray) call(utils, "getPixelsEx", source, rect(0, 1, 1, 1), null, true);
    assertArrayEquals(new byte[] { (byte) 0x80, 0x40, 0x20, 0x10 }, java.util.Arrays.copyOfRange(content(kept), 0, 4));

    FREBitmapData target = bitmap(3, 2);
    // Writing the four pixels back fills the 2x2 rect and leaves column 2 at 0, and the read
    // leaves the array's position at 16.
    assertTrue(call(utils, "setPixelsEx", target, rect(0, 0, 2, 2), bytes, false).getAsBool());
    assertArrayEquals(new int[] { RED, GREEN, 0, HALF, RED, 0 }, pixels(target));
    assertEquals(16, bytes.getProperty("position").getAsInt());
    // Only 8 bytes are left after position 16.
    assertFalse(call(utils, "setPixelsEx", target, rect(0, 0, 2, 2), bytes, false).getAsBool());
    // A failed write leaves the position where it was.
    assertEquals(16, bytes.getProperty("position").getAsInt());

    // A rect from x=2 with width 2 leaves the 3-wide source, so the result is null; a 1x2 rect
    // from y=1 leaves the 2-high target, so the write fails.
    assertNull(call(utils, "getPixelsEx", source, rect(2, 0, 2, 2), null, false));
    assertFalse(call(utils, "setPixelsEx", target, rect(0, 1, 1, 2), Host.bytes(new byte[8]), false).getAsBool());
  }

  @Test
  public void copiesBitmapRectsIncludingOntoItself() throws Exception
  {
    FREBitmapData source = bitmap(2, 2, RED, HALF, BLUE, GREEN);
    FREBitmapData target = bitmap(3, 3);
    // Copies the column at x=1 (HALF over GREEN) to (2,1) of the 3x3 target. The call returns
    // null, and with the flag true the target records {2, 1, 1, 2} as an invalidated rect.
    assertNull(call(utils, "getPixelsBitmapEx", source, rect(1, 0, 1, 2), target, object("flash.geom.Point", "x", 2, "y", 1), true));
    assertArrayEquals(new int[] { 0, 0, 0, 0, 0, HALF, 0, 0, GREEN }, pixels(target));
    assertArrayEquals(new int[] { 2, 1, 1, 2 }, target.invalidatedRects.get(0));
    // With no point the pixel lands at (0,0). With the flag false, HALF arrives un-premultiplied
    // as 0x80804020, while the call above kept it as HALF.
    call(utils, "getPixelsBitmapEx", source, rect(1, 0, 1, 1), target, null, false);
    assertEquals(0x80804020, pixels(target)[0]);

    FREBitmapData strip = bitmap(4, 1, 1, 2, 3, 4);
    // The copy overlaps its own source: shifting 1 2 3 right by one must read each word before
    // overwriting it, which gives 1 1 2 3 and not 1 1 1 1.
    assertTrue(call(utils, "bitmapDataCopy", strip, strip, rect(0, 0, 3, 1), object("flash.geom.Point", "x", 1, "y", 0)).getAsBool());
    assertArrayEquals(new int[] { 1, 1, 2, 3 }, pixels(strip));
    FREBitmapData column = bitmap(1, 3, 1, 2, 3);
    // Shifting the lower two words of the column up by one gives 2 3 3.
    assertTrue(call(utils, "bitmapDataCopy", column, column, rect(0, 1, 1, 2), object("flash.geom.Point", "x", 0, "y", 0)).getAsBool());
    assertArrayEquals(new int[] { 2, 3, 3 }, pixels(column));
    // A 3-wide rect moved to x=2 would end past the 4-wide strip, so the copy fails.
    assertFalse(call(utils, "bitmapDataCopy", strip, strip, rect(0, 0, 3, 1), object("flash.geom.Point", "x", 2, "y", 0)).getAsBool());
  }

  @Test
  public void scalesAndResamples() throws Exception
  {
    FREBitmapData source = bitmap(2, 1, 0xff000000, 0xff0000ff);
    FREBitmapData scaled = bitmap(4, 1);
    // Doubling 2x1 to 4x1 interpolates the blue channel to 0, 0x40, 0xbf, 0xff, with the two outer
    // pixels equal to the source.
    assertNull(call(utils, "getScaledPixelsEx", source, rect(0, 0, 2, 1), scaled, rect(0, 0, 4, 1)));
    assertArrayEquals(new int[] { 0xff000000, 0xff000040, 0xff0000bf, 0xff0000ff }, pixels(scaled));

    FREBitmapData blocks = bitmap(4, 2, RED, RED, BLUE, BLUE, RED, RED, BLUE, BLUE);
    FREBitmapData target = bitmap(3, 2);
    // Halving the 4x2 red and blue blocks into the 2x1 rect at (1,1) gives one red and one blue
    // pixel and leaves the rest at 0; the same rect at x=2 would run past the 3-wide target.
    assertTrue(call(utils, "bitmapDataResample", blocks, target, rect(0, 0, 4, 2), rect(1, 1, 2, 1)).getAsBool());
    assertArrayEquals(new int[] { 0, 0, 0, 0, RED, BLUE }, pixels(target));
    assertFalse(call(utils, "bitmapDataResample", blocks, target, rect(0, 0, 4, 2), rect(2, 1, 2, 1)).getAsBool());
  }

  @Test
  public void alphaBlendsByTheMask() throws Exception
  {
    // In pixel 0 the mask alpha 0x80 mixes opaque blue and red about half each, giving 0xff80007f;
    // in pixel 1 the mask alpha 0xff takes the foreground red whole.
    FREBitmapData background = bitmap(2, 1, 0xff0000ff, 0x800000ff);
    FREBitmapData foreground = bitmap(2, 1, 0xffff0000, 0xffff0000);
    FREBitmapData mask = bitmap(2, 1, 0x80000000, 0xff000000);
    FREBitmapData destination = bitmap(2, 1);
    assertTrue(call(utils, "alphaBlend", background, foreground, mask, null, destination, true).getAsBool());
    assertArrayEquals(new int[] { 0xff80007f, 0xffff0000 }, pixels(destination));
    // Without useAlpha the background's alpha stays; with no destination the foreground is written.
    assertTrue(call(utils, "alphaBlend", background, foreground, mask, rect(1, 0, 1, 1), null, false).getAsBool());
    // Only pixel 1 is inside the rect, so the foreground's pixel 0 stays red, while pixel 1 gets
    // the background's alpha 0x80 with red at 0x80.
    assertArrayEquals(new int[] { 0xffff0000, 0x80800000 }, pixels(foreground));
    // A 1x1 mask does not match the 2x1 bitmaps, so the blend fails.
    assertFalse(call(utils, "alphaBlend", background, foreground, bitmap(1, 1), null, null, true).getAsBool());
  }

  @Test
  public void isolatesAColour() throws Exception
  {
    // The first two pixels lie within 2 of 0x12 and 0x22 in red and green; they are painted
    // 0xffff8000 and give the returned count of 2. The other two lie further off and stay 0.
    FREBitmapData source = bitmap(2, 2, 0xff102000, 0xff142400, 0xff503000, 0x00000000);
    FREBitmapData result = bitmap(2, 2);
    assertEquals(2, call(utils, "isolateColor", 0x12, 0x22, source, result, 4, 0xff, 0x80).getAsInt());
    assertArrayEquals(new int[] { 0xffff8000, 0xffff8000, 0, 0 }, pixels(result));
    // A 1x2 result does not match the 2x2 source, so nothing is counted.
    assertEquals(0, call(utils, "isolateColor", 0x12, 0x22, source, bitmap(1, 2), 4, 0xff, 0x80).getAsInt());
  }
}
