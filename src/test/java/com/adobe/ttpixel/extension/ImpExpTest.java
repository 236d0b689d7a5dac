/*
 * Exercises the impexp context's background encoders end to end. Each test starts an LZ4, zlib,
 * PNG or JPEG encoding; encoded() then waits for it, checks the finished and progress events and
 * the size query, and copies the bytes out. The bytes are decoded with Inflater, ImageIO or the
 * utils context's lz4Inflate. Only one encoding runs at a time, so a start or clear during a run
 * is refused, and a cancel ends the run with no data kept.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bitmap;
import static com.adobe.ttpixel.extension.Host.bytes;
import static com.adobe.ttpixel.extension.Host.call;
import static com.adobe.ttpixel.extension.Host.content;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.zip.Inflater;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImpExpTest
{
  /**
   * JUnit deletes this folder after each test, so the JPEG copy written in pngAndJpegDecodeBack
   * does not outlive it.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private FREContext impexp;

  @Before
  public void setUp()
  {
    Host.activity();
    impexp = Host.context("impexp");
  }

  /** Waits for the run, checks its events and returns the encoded bytes. */
  private byte[] encoded() throws Exception
  {
    // Zero marks a normal finish; after a cancel the same call gives -2, as
    // oneEncodingAtATimeAndCancel shows.
    assertEquals(0, call(impexp, "waitFinishedEncoding").getAsInt());
    assertTrue(call(impexp, "hasFinishedEncoding").getAsBool());
    assertEquals(100, call(impexp, "getEncodingProgress").getAsInt());
    String[] finished = Host.event(impexp, "finished", 5000);
    assertNotNull(finished);
    assertNotNull(Host.event(impexp, "progress", 0));
    // Clearing the recorded events keeps a later encoded() call from finding this run's finished
    // and progress events.
    impexp.events.clear();
    int size = call(impexp, "getEncodedDataSize").getAsInt();
    // A buffer one byte short is refused, so the caller must size the array from
    // getEncodedDataSize; e.g. for 1234 encoded bytes a 1233-byte array gives false.
    assertFalse(call(impexp, "getEncodedData", bytes(new byte[size - 1])).getAsBool());
    FREByteArray out = bytes(new byte[size]);
    assertTrue(call(impexp, "getEncodedData", out).getAsBool());
    return content(out);
  }

  private static byte[] sample()
  {
    // Builds 200000 bytes in runs of 100 equal values. The byte cast wraps i / 100 past 127, e.g.
    // i = 12800 gives 128, stored as -128.
    byte[] data = new byte[200000];
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) (i / 100);
    return data;
  }

  @Test
  public void lz4AndZlibDecodeBack() throws Exception
  {
    byte[] data = sample();
    assertTrue(call(impexp, "startEncodeLz4", bytes(data)).getAsBool());
    FREByteArray lz4 = bytes(encoded());
    // lz4Inflate decodes the ByteArray in place, so the same lz4 object afterwards holds the
    // original bytes.
    assertTrue(call(Host.context("utils"), "lz4Inflate", lz4).getAsBool());
    assertArrayEquals(data, content(lz4));

    assertTrue(call(impexp, "startEncodeZLib", bytes(data)).getAsBool());
    byte[] zlib = encoded();
    Inflater inflater = new Inflater();
    inflater.setInput(zlib);
    // Exactly data.length bytes of room: inflate must fill it and finished() must then be true, so
    // the stream ends right there.
    byte[] inflated = new byte[data.length];
    assertEquals(data.length, inflater.inflate(inflated));
    assertTrue(inflater.finished());
    assertArrayEquals(data, inflated);
    // Clearing is allowed once the run has finished and drops the size to zero.
    assertTrue(call(impexp, "clearEncodedData").getAsBool());
    assertEquals(0, call(impexp, "getEncodedDataSize").getAsInt());
  }

  @Test
  public void pngAndJpegDecodeBack() throws Exception
  {
    FREBitmapData image = bitmap(3, 2, 0xffff0000, 0x80400000, 0x00000000, 0xff00ff00, 0xff0000ff, 0xffffffff);
    assertTrue(call(impexp, "startEncodePNG", image).getAsBool());
    BufferedImage png = ImageIO.read(new ByteArrayInputStream(encoded()));
    assertEquals(3, png.getWidth());
    assertTrue(png.getColorModel().hasAlpha());
    // The half-transparent 0x80400000 comes back as 0x80800000: red 0x40 at alpha 0x80 reads as
    // about 0x40 * 255 / 128 = 0x80, so the bitmap's colour is taken as premultiplied.
    int[] expected = { 0xffff0000, 0x80800000, 0x00000000, 0xff00ff00, 0xff0000ff, 0xffffffff };
    for (int i = 0; i < 6; i++)
      assertEquals(Integer.toHexString(expected[i]), Integer.toHexString(png.getRGB(i % 3, i / 3)));

    // The four bytes are A, R, G, B, as the JPEG checks below confirm; a bitmap made without
    // transparency must give a PNG with no alpha.
    FREBitmapData opaque = FREBitmapData.newBitmapData(16, 16, false, new Byte[] { -1, 0x20, (byte) 0xc0, 0x40 });
    assertTrue(call(impexp, "startEncodePNG", opaque).getAsBool());
    assertFalse(ImageIO.read(new ByteArrayInputStream(encoded())).getColorModel().hasAlpha());

    File file = new File(folder.getRoot(), "out.jpg");
    // The encoder also writes its output to the given path, and the file must match the returned
    // bytes.
    assertTrue(call(impexp, "startEncodeJPEG", opaque, 90, file.getPath()).getAsBool());
    byte[] jpeg = encoded();
    assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(file.toPath()));
    int rgb = ImageIO.read(new ByteArrayInputStream(jpeg)).getRGB(8, 8);
    // JPEG is lossy, so each channel of the centre pixel may differ from the fill by up to 4.
    assertEquals(0x20, (rgb >> 16) & 0xff, 4);
    assertEquals(0xc0, (rgb >> 8) & 0xff, 4);
    assertEquals(0x40, rgb & 0xff, 4);
  }

  @Test
  public void oneEncodingAtATimeAndCancel() throws Exception
  {
    FREBitmapData big = FREBitmapData.newBitmapData(3000, 3000, true, new Byte[] { 0, 0, 0, 0 });
    big.acquire();
    java.util.Random random = new java.util.Random(1);
    // Random opaque pixels compress poorly, keeping the 3000x3000 PNG encoding busy while the next
    // calls land.
    for (int i = 0; i < 3000 * 3000; i++)
      big.getBits().putInt(i * 4, random.nextInt() | 0xff000000);
    big.release();
    assertTrue(call(impexp, "startEncodePNG", big).getAsBool());
    // While the run is active, a second start and a clear are both refused.
    assertFalse(call(impexp, "startEncodeLz4", bytes(new byte[10])).getAsBool());
    assertFalse(call(impexp, "clearEncodedData").getAsBool());
    // requestCancel returns nothing; the wait then reports -2, and no encoded data is kept.
    assertNull(call(impexp, "requestCancel"));
    assertEquals(-2, call(impexp, "waitFinishedEncoding").getAsInt());
    assertEquals(0, call(impexp, "getEncodedDataSize").getAsInt());
    assertFalse(call(impexp, "getEncodedData", bytes(new byte[100])).getAsBool());
    // Even a cancelled run sends finished.
    assertNotNull(Host.event(impexp, "finished", 5000));

    // A finished encoding makes room for the next at once.
    for (int i = 0; i < 300; i++)
    {
      // Each start must succeed as soon as hasFinishedEncoding turns true, with no
      // waitFinishedEncoding call in between.
      assertTrue(call(impexp, "startEncodeZLib", bytes(new byte[64])).getAsBool());
      while (!call(impexp, "hasFinishedEncoding").getAsBool())
        Thread.yield();
    }
  }
}
