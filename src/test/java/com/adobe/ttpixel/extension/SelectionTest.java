/*
 * Covers the selection contexts on tiny images. quickselection grows, adds to and subtracts from a
 * mask by brush hits; ss segments regions from scribble strokes; am fills alpha in the graded band
 * of a trimap; bigdata preflight sums up opaque and transparent boxes and runs. Masks come back as
 * one byte per pixel, 255 for selected and 0 for not, except getMask(1), which gives four bytes
 * per pixel. ss and am answer with status codes, and getResult keeps the last one until release.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bitmap;
import static com.adobe.ttpixel.extension.Host.bytes;
import static com.adobe.ttpixel.extension.Host.call;
import static com.adobe.ttpixel.extension.Host.content;
import static com.adobe.ttpixel.extension.Host.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest
{
  /**
   * 255 as a signed byte, the selected mask value.
   */
  private static final byte X = (byte) 255;
  /**
   * Opaque dark red and dark blue in ARGB.
   */
  private static final int RED = 0xffe00000, BLUE = 0xff0000e0;

  @Before
  public void setUp()
  {
    Host.activity();
  }

  @Test
  public void quickSelectionGrowsAddsAndSubtracts() throws Exception
  {
    FREContext qs = Host.context("quickselection");
    // Before the tool is made, brushHit returns null.
    assertNull(call(qs, "brushHit", 0, 0, 0, 0, true));
    // 4x2, red on the left half, blue on the right, as A, R, G, B bytes.
    byte[] image = new byte[32];
    for (int i = 0; i < 8; i++)
    {
      image[i * 4] = X;
      // Byte 1 is red and byte 3 blue: columns 0-1 get red 0xe0 and columns 2-3 blue 0xe0, e.g. i
      // = 6 is column 2 and sets byte 27.
      image[i * 4 + (i % 4 < 2 ? 1 : 3)] = (byte) 0xe0;
    }
    assertTrue(call(qs, "createQuickSelectTool", bytes(image), 4, 2).getAsBool());
    // The hit selects the whole red left half in both rows and stops at the blue edge.
    assertArrayEquals(new byte[] { X, X, 0, 0, X, X, 0, 0 }, content((FREByteArray) call(qs, "brushHit", 2, 0, 0, 8, true)));
    assertArrayEquals(new byte[] { X }, content((FREByteArray) call(qs, "brushHit", 0, 1, 1, 0, false)));
    byte[] argb = content((FREByteArray) call(qs, "getMask", 1));
    assertEquals(32, argb.length);
    // Pixel 1 is selected and pixel 2 is not: bytes 4-7 are all 255 and bytes 8-11 all 0.
    assertArrayEquals(new byte[] { X, X, X, X, 0, 0, 0, 0 }, java.util.Arrays.copyOfRange(argb, 4, 12));

    // After the hits at the points in the int array, the whole image is selected.
    assertArrayEquals(new byte[] { X }, content((FREByteArray) call(qs, "qsBrushHits", new int[] { 3, 1 }, 10, 1, false)));
    assertArrayEquals(new byte[] { X, X, X, X, X, X, X, X }, content((FREByteArray) call(qs, "getMask", 0)));
    // Mode 1 makes later hits subtract: the red half is removed, leaving the blue columns.
    assertTrue(call(qs, "switchMode", 1).getAsBool());
    assertArrayEquals(new byte[] { 0, 0, X, X, 0, 0, X, X }, content((FREByteArray) call(qs, "brushHits", new int[] { 0, 0 }, 0, 10, true)));
    // mouseUp returns the same mask.
    assertArrayEquals(new byte[] { 0, 0, X, X, 0, 0, X, X }, content((FREByteArray) call(qs, "mouseUp", 0)));
    // An unknown mode is refused.
    assertFalse(call(qs, "switchMode", 7).getAsBool());

    // setMask treats any nonzero byte as selected, so 1 and 9 both read back as 255.
    assertTrue(call(qs, "setMask", bytes(new byte[] { 1, 0, 0, 0, 0, 0, 0, 9 })).getAsBool());
    assertArrayEquals(new byte[] { X, 0, 0, 0, 0, 0, 0, X }, content((FREByteArray) call(qs, "getMask", 0)));
    // A 2x1 ARGB view: opaque left, transparent right, scaled to the 4x2 image.
    assertTrue(call(qs, "setMaskWithARGB", bytes(new byte[] { X, 0, 0, 0, 0, 0, 0, 0 }), 2).getAsBool());
    assertArrayEquals(new byte[] { X, X, 0, 0, X, X, 0, 0 }, content((FREByteArray) call(qs, "getMask", 0)));
    // reset clears every pixel; after dispose, getMask gives null and a second dispose fails.
    assertTrue(call(qs, "reset").getAsBool());
    assertArrayEquals(new byte[8], content((FREByteArray) call(qs, "getMask", 0)));
    assertTrue(call(qs, "disposeQuickSelectTool").getAsBool());
    assertNull(call(qs, "getMask", 0));
    assertFalse(call(qs, "disposeQuickSelectTool").getAsBool());
  }

  @Test
  public void scribbleSegmentationSelectsTheSeedRegion() throws Exception
  {
    FREContext ss = Host.context("ss");
    // Row 0 is red then blue halves; row 1 has a lone red pixel at (3,1).
    FREBitmapData source = bitmap(4, 2, RED, RED, BLUE, BLUE, RED, RED, BLUE, RED);
    // Only pixel (3,1) carries a stroke.
    FREBitmapData strokes = bitmap(4, 2, 0, 0, 0, 0, 0, 0, 0, 0xff000000);
    FREByteArray dest = bytes(new byte[8]);
    // A run before init fails with -1004, the same code getResult gives after release.
    assertEquals(-1004, call(ss, "run", 0, 0, strokes, source, dest, 4).getAsInt());
    assertEquals(0, call(ss, "init").getAsInt());
    assertEquals(0, call(ss, "run", 0, 0, strokes, source, dest, 4).getAsInt());
    // The stroke on the lone red pixel at (3,1) selects it too.
    assertArrayEquals(new byte[] { X, X, 0, 0, X, X, 0, X }, content(dest));
    // After a good run, progress is 100 and getResult gives 1000 even though run returned 0.
    assertEquals(100, call(ss, "getProgress").getAsInt());
    assertEquals(1000, call(ss, "getResult").getAsInt());
    // A first argument of 4 is refused with -1005, and getResult then keeps that code.
    assertEquals(-1005, call(ss, "run", 4, 0, strokes, source, dest, 4).getAsInt());
    assertEquals(-1005, call(ss, "getResult").getAsInt());
    // A null destination gives -3000.
    assertEquals(-3000, call(ss, "run", 0, 0, strokes, source, null, 4).getAsInt());
    assertEquals(0, call(ss, "release").getAsInt());
    assertEquals(-1004, call(ss, "getResult").getAsInt());
  }

  @Test
  public void alphaMattingGradesTheUnknown() throws Exception
  {
    FREContext am = Host.context("am");
    FREBitmapData source = bitmap(4, 1, 0xffffffff, 0xffc0c0c0, 0xff404040, 0xff000000);
    // Pixels opaque in the trimap come out 255, transparent ones 0, and the two half-alpha ones
    // are graded.
    FREBitmapData trimap = bitmap(4, 1, 0xff000000, 0x80000000, 0x80000000, 0);
    FREByteArray dest = bytes(new byte[4]);
    assertEquals(0, call(am, "init").getAsInt());
    assertEquals(0, call(am, "run", 0, 0, trimap, source, dest, 4).getAsInt());
    byte[] alpha = content(dest);
    assertEquals(255, alpha[0] & 0xff);
    // The graded pixels take alpha from their grey between the white and black ends: 0xc0 = 192
    // and 0x40 = 64, within 1.
    assertEquals(192, alpha[1] & 0xff, 1);
    assertEquals(64, alpha[2] & 0xff, 1);
    assertEquals(0, alpha[3]);
    assertEquals(1000, call(am, "getResult").getAsInt());
    // A 3-byte destination for 4 pixels fails with -1005.
    assertEquals(-1005, call(am, "run", 0, 0, trimap, source, bytes(new byte[3]), 4).getAsInt());
    assertEquals(0, call(am, "release").getAsInt());
  }

  @Test
  public void preflightFindsRectanglesAndRuns() throws Exception
  {
    FREContext bigdata = Host.context("bigdata");
    // Row 0 holds two opaque pixels, one half-alpha and one clear pixel; row 1 is all clear.
    FREBitmapData image = bitmap(4, 2, 0xff000000, 0xff000000, 0x80000000, 0, 0, 0, 0, 0);
    FREObject result = call(bigdata, "preflight", image, rect(0, 0, 4, 2));
    assertEquals("com.adobe.ttpixel.extension.TTPreflightResult", result.getClassName());
    assertEquals("setFromString", result.calls.get(0)[0]);
    // Each rect is the bounding box x,y,w,h of the pixels with that property, e.g. the two opaque
    // pixels give 0,0,2,1 and the three that are not clear give 0,0,3,1.
    assertEquals("rectFullyOpaque=0,0,2,1;rectFullyTransparent=0,0,4,2;rectNotFullyOpaque=0,0,4,2;"
        + "rectNotFullyTransparent=0,0,3,1;longestRunLength=4;numRuns=4",
        ((FREObject[]) result.calls.get(0)[1])[0].getAsString());
    String inner = ((FREObject[]) call(bigdata, "preflight", image, rect(1, 1, 2, 1)).calls.get(0)[1])[0].getAsString();
    // Inside rect (1,1,2,1) every pixel is clear, so both the opaque and the not-clear boxes are
    // empty, 0,0,0,0.
    assertEquals("rectFullyOpaque=0,0,0,0;rectFullyTransparent=1,1,2,1;rectNotFullyOpaque=1,1,2,1;"
        + "rectNotFullyTransparent=0,0,0,0;longestRunLength=2;numRuns=1", inner);
    // A rect reaching 2 + 3 = 5 columns, past the 4-pixel width, gives null.
    assertNull(call(bigdata, "preflight", image, rect(2, 0, 3, 2)));
  }
}
