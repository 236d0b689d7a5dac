// Stand-in for the AIR runtime's FREBitmapData (host side of the native extension API): a
// flash.display.BitmapData whose bits are 32-bit premultiplied ARGB words in the host's byte order,
// rows top-down, reachable only while acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FREBitmapData extends FREObject
{
  private final int width;
  private final int height;
  private final boolean transparent;
  private final ByteBuffer bits;
  /** Acquires held; one object may be acquired again (as a copy's source and destination). */
  private int acquired;

  /** Each rectangle passed to invalidateRect as { x, y, width, height }. */
  public final List<int[]> invalidatedRects = Collections.synchronizedList(new ArrayList<int[]>());

  protected FREBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
  {
    super(null, "flash.display.BitmapData", null);
    this.width = width;
    this.height = height;
    this.transparent = transparent;
    bits = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    // fillColor holds the bytes A, R, G, B; the words are premultiplied.
    int a = transparent ? fillColor[0] & 0xff : 0xff;
    int r = (fillColor[1] & 0xff) * a / 255, g = (fillColor[2] & 0xff) * a / 255, b = (fillColor[3] & 0xff) * a / 255;
    int word = (a << 24) | (r << 16) | (g << 8) | b;
    for (int i = 0; i < width * height; i++)
      bits.putInt(i * 4, word);
    properties.put("width", new FREObject(Integer.valueOf(width), "int", null));
    properties.put("height", new FREObject(Integer.valueOf(height), "int", null));
  }

  public static FREBitmapData newBitmapData(int width, int height, boolean transparent, Byte[] fillColor)
      throws FREASErrorException, FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException, IllegalArgumentException
  {
    if (width <= 0 || height <= 0 || fillColor == null || fillColor.length != 4)
      throw new IllegalArgumentException("bad bitmap size or fill colour");
    return new FREBitmapData(width, height, transparent, fillColor);
  }

  /**
   * This stub makes no thread check. The runtime throws FREWrongThreadException when called off
   * the thread running the extension function.
   */
  public synchronized void acquire() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    acquired++;
  }

  public synchronized void release() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (acquired == 0)
      throw new IllegalStateException("not acquired");
    acquired--;
  }

  private void checkAcquired()
  {
    if (acquired == 0)
      throw new IllegalStateException("not acquired");
  }

  public synchronized int getWidth() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    return width;
  }

  public synchronized int getHeight() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    return height;
  }

  public synchronized int getLineStride32() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    return width;
  }

  public synchronized boolean hasAlpha() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    return transparent;
  }

  public synchronized boolean isPremultiplied() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    return true;
  }

  public synchronized boolean isInvertedY() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    return false;
  }

  public synchronized ByteBuffer getBits() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    // A new buffer over the same words at position 0 each time, as the runtime hands out.
    return bits.duplicate().order(bits.order());
  }

  public synchronized void invalidateRect(int x, int y, int width, int height)
      throws IllegalArgumentException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    checkAcquired();
    if (x < 0 || y < 0 || width < 0 || height < 0 || x + width > this.width || y + height > this.height)
      throw new IllegalArgumentException("rectangle outside the bitmap");
    invalidatedRects.add(new int[] { x, y, width, height });
  }
}
