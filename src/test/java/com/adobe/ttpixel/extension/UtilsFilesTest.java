/*
 * Exercises the file and compression functions of the "utils" context under Robolectric: LZ4
 * compression of bitmaps and of byte arrays in place, run-length encoding of raw ARGB blocks
 * decoded into a rectangle, whole-bitmap files, and bitmap files that are read, written and
 * resampled by region. Each test builds its inputs with the Host helpers, calls a function by its
 * name, and checks the result. It also checks the failing cases: targets of the wrong size,
 * rectangles that leave the bitmap, and truncated or missing files. setUp calls Host.activity()
 * before Host.context, and each test then works on the context it yields.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bitmap;
import static com.adobe.ttpixel.extension.Host.bytes;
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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsFilesTest
{
  /**
   * JUnit makes a fresh temporary directory for each test and deletes it afterwards, so the file
   * names used below never clash between tests.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private FREContext utils;

  @Before
  public void setUp()
  {
    Host.activity();
    utils = Host.context("utils");
  }

  /**
   * Builds 3000 bytes that are mostly 42, with every seventh index holding its own low byte (index
   * 7 gives 7, index 259 gives 3 after the byte cast), so the data has long repeats to shrink but
   * is not uniform.
   */
  private static byte[] sample()
  {
    byte[] data = new byte[3000];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (i % 7 == 0 ? i : 42);
    return data;
  }

  @Test
  public void lz4RoundTrips() throws Exception
  {
    // 128 words for a 16x8 bitmap: the first 40 are one opaque colour and the other 88 all differ,
    // each with alpha 0x80 and its index in the low bits, so only part of the data repeats.
    int[] expected = new int[16 * 8];
    for (int i = 0; i < expected.length; i++)
      expected[i] = i < 40 ? 0xff102030 : 0x80000000 | i;
    FREBitmapData source = bitmap(16, 8, expected);
    FREByteArray compressed = (FREByteArray) call(utils, "lz4Compress", source);
    int length = compressed.getProperty("length").getAsInt();
    // The compressed form must be longer than 4 bytes and shorter than the 512 raw bytes (16*8*4).
    assertTrue(length > 4 && length < 16 * 8 * 4);
    FREBitmapData target = bitmap(16, 8);
    assertTrue(call(utils, "lz4Uncompress", compressed, target).getAsBool());
    assertArrayEquals(expected, pixels(target));
    // A 4x4 target does not match the 16x8 source, so decompressing into it reports false.
    assertFalse(call(utils, "lz4Uncompress", compressed, bitmap(4, 4)).getAsBool());

    byte[] data = sample();
    FREByteArray inOut = bytes(data);
    // lz4Deflate replaces the array's content in place: afterwards its length is the compressed
    // size and its position sits at that end, while lz4Inflate restores the 3000 bytes and sets
    // the position back to 0.
    assertTrue(call(utils, "lz4Deflate", inOut).getAsBool());
    int deflated = inOut.getProperty("length").getAsInt();
    assertTrue(deflated < data.length);
    assertEquals(deflated, inOut.getProperty("position").getAsInt());
    assertTrue(call(utils, "lz4Inflate", inOut).getAsBool());
    assertArrayEquals(data, content(inOut));
    assertEquals(0, inOut.getProperty("position").getAsInt());
    // An empty array survives both directions and stays empty.
    FREByteArray empty = bytes(new byte[0]);
    assertTrue(call(utils, "lz4Deflate", empty).getAsBool());
    assertTrue(call(utils, "lz4Inflate", empty).getAsBool());
    assertEquals(0, content(empty).length);

    // These seven bytes are not a valid compressed stream: inflating them fails, and the array
    // must keep its original bytes unchanged.
    byte[] corrupt = { 10, 0, 0, 0, (byte) 0xff, 1, 2 };
    FREByteArray bad = bytes(corrupt);
    assertFalse(call(utils, "lz4Inflate", bad).getAsBool());
    assertArrayEquals(corrupt, content(bad));
  }

  @Test
  public void rleRoundTripsIntoARect() throws Exception
  {
    // A 2x2 block given as A, R, G, B bytes: three equal pixels, then another.
    byte[] block = { -1, 1, 2, 3, -1, 1, 2, 3, -1, 1, 2, 3, 0x40, 4, 5, 6 };
    // compressBitmapRLE returns the encoded length, 10 for this 2x2 block. It returns -1 when the
    // output limit of 9 is too small, or when 3x2 asks for 24 bytes of pixels but only 16 are
    // given.
    FREByteArray encoded = bytes(new byte[64]);
    int length = call(utils, "compressBitmapRLE", bytes(block), 2, 2, encoded, 64).getAsInt();
    assertEquals(10, length);
    assertEquals(-1, call(utils, "compressBitmapRLE", bytes(block), 2, 2, encoded, 9).getAsInt());
    assertEquals(-1, call(utils, "compressBitmapRLE", bytes(block), 3, 2, encoded, 64).getAsInt());

    // Only the first 10 bytes of the 64-byte buffer are passed on, so the decoder sees just the
    // encoded stream.
    byte[] trimmed = java.util.Arrays.copyOf(content(encoded), length);
    // Decodes into a new 3x3 bitmap through the 2x2 rect at (1,1), so row 0 and column 0 stay 0.
    // The three equal pixels fill (1,1), (2,1) and (1,2), and the last lands at (2,2); the bytes
    // -1, 1, 2, 3 become 0xff010203.
    FREBitmapData decoded = (FREBitmapData) call(utils, "uncompressBitmapDataEx", bytes(trimmed), 3, 3, rect(1, 1, 2, 2));
    int p = 0xff010203;
    assertArrayEquals(new int[] { 0, 0, 0, 0, p, p, 0, p, 0x40040506 }, pixels(decoded));
  }

  @Test
  public void bitmapDataFileRoundTrips() throws Exception
  {
    String path = new File(folder.getRoot(), "clip.bmd").getPath();
    // A 3x2 bitmap holding the words 1 to 6 row by row: row 0 is 1 2 3, row 1 is 4 5 6.
    FREBitmapData source = bitmap(3, 2, 1, 2, 3, 4, 5, 6);
    // Saving the 2x2 rect from x=1 keeps columns 1 and 2, that is the words 2 3 5 6. The file is
    // 40 bytes: 16 for the four pixels plus 24 more.
    assertTrue(call(utils, "bitmapDataToFileEx", source, rect(1, 0, 2, 2), path).getAsBool());
    assertEquals(24 + 16, new File(path).length());
    FREBitmapData read = (FREBitmapData) call(utils, "bitmapDataFromFileEx", path);
    assertEquals(2, read.getProperty("width").getAsInt());
    assertArrayEquals(new int[] { 2, 3, 5, 6 }, pixels(read));
    // A file that ends inside its pixels gives no bitmap.
    Files.write(Paths.get(path), Arrays.copyOf(Files.readAllBytes(Paths.get(path)), 30));
    assertNull(call(utils, "bitmapDataFromFileEx", path));

    // A rect from x=2 with width 2 reaches past the 3-wide bitmap, so saving fails; a file that
    // does not exist reads as null.
    assertFalse(call(utils, "bitmapDataToFileEx", source, rect(2, 0, 2, 2), path).getAsBool());
    assertNull(call(utils, "bitmapDataFromFileEx", new File(folder.getRoot(), "missing").getPath()));
  }

  @Test
  public void bitmapFileCreateWriteReadResample() throws Exception
  {
    String path = new File(folder.getRoot(), "canvas.bin").getPath();
    // Creates a 4x2 file filled with opaque blue, then reads all of it into a bitmap of the same
    // size at point (0,0).
    assertTrue(call(utils, "bitmapFileCreateEmpty", path, 4, 2, 0xff0000ff).getAsBool());
    FREBitmapData target = bitmap(4, 2);
    assertTrue(call(utils, "bitmapFileRead", path, target, rect(0, 0, 4, 2), object("flash.geom.Point", "x", 0, "y", 0)).getAsBool());
    int blue = 0xff0000ff, red = 0xffff0000;
    assertArrayEquals(new int[] { blue, blue, blue, blue, blue, blue, blue, blue }, pixels(target));

    FREBitmapData patch = bitmap(2, 1, red, red);
    // Writes the 2x1 red patch at (2,1), the right half of the lower row. Reading the 2x2 rect
    // from x=2 then gives blue, blue on top and red, red below.
    assertTrue(call(utils, "bitmapFileWrite", path, patch, rect(0, 0, 2, 1), object("flash.geom.Point", "x", 2, "y", 1)).getAsBool());
    FREBitmapData small = bitmap(2, 2);
    assertTrue(call(utils, "bitmapFileRead", path, small, rect(2, 0, 2, 2), object("flash.geom.Point", "x", 0, "y", 0)).getAsBool());
    assertArrayEquals(new int[] { blue, blue, red, red }, pixels(small));

    FREBitmapData resampled = bitmap(2, 1);
    // Shrinks the whole 4x2 file to 2x1. The left half is all blue; the right half holds two blue
    // and two red pixels, whose average is 0xff800080, red and blue each near half of 255.
    assertTrue(call(utils, "bitmapFileResample", path, resampled, rect(0, 0, 4, 2), rect(0, 0, 2, 1)).getAsBool());
    assertArrayEquals(new int[] { blue, 0xff800080 }, pixels(resampled));

    String copy = new File(folder.getRoot(), "copy.bin").getPath();
    // Saves the 2x2 bitmap as a new file; reading it back must give the same words.
    assertTrue(call(utils, "bitmapFileCreateFromBitmapData", copy, small).getAsBool());
    FREBitmapData back = bitmap(2, 2);
    assertTrue(call(utils, "bitmapFileRead", copy, back, rect(0, 0, 2, 2), object("flash.geom.Point", "x", 0, "y", 0)).getAsBool());
    assertArrayEquals(pixels(small), pixels(back));

    // Each of these fails: a rect from x=3 leaves the 4-wide file, a patch at x=3 overruns it by
    // one column, and a missing file cannot be read.
    assertFalse(call(utils, "bitmapFileRead", path, small, rect(3, 0, 2, 2), object("flash.geom.Point", "x", 0, "y", 0)).getAsBool());
    assertFalse(call(utils, "bitmapFileWrite", path, patch, rect(0, 0, 2, 1), object("flash.geom.Point", "x", 3, "y", 1)).getAsBool());
    assertFalse(call(utils, "bitmapFileRead", new File(folder.getRoot(), "missing").getPath(), small, rect(0, 0, 1, 1), object("flash.geom.Point", "x", 0, "y", 0)).getAsBool());
  }
}
