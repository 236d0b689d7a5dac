// Stand-in for the AIR runtime's FREByteArray (host side of the native extension API): a
// flash.utils.ByteArray whose bytes are a direct ByteBuffer, reachable only while acquired.
package com.adobe.fre;

import java.nio.ByteBuffer;

public class FREByteArray extends FREObject
{
  private ByteBuffer bytes = ByteBuffer.allocateDirect(0);
  private int position;
  /** Acquires held; one object may be acquired again (as a copy's source and destination). */
  private int acquired;

  protected FREByteArray()
  {
    super(null, "flash.utils.ByteArray", null);
  }

  public static FREByteArray newByteArray() throws FREWrongThreadException
  {
    return new FREByteArray();
  }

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

  public synchronized ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (acquired == 0)
      throw new IllegalStateException("not acquired");
    // The runtime wraps the bytes afresh for each acquire: a new buffer at position 0.
    return bytes.duplicate();
  }

  public synchronized long getLength() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (acquired == 0)
      throw new IllegalStateException("not acquired");
    return bytes.capacity();
  }

  @Override
  public synchronized FREObject getProperty(String propertyName)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException, IllegalStateException
  {
    if ("length".equals(propertyName))
      return FREObject.newObject(bytes.capacity());
    if ("position".equals(propertyName))
      return FREObject.newObject(position);
    return super.getProperty(propertyName);
  }

  @Override
  public synchronized void setProperty(String propertyName, FREObject propertyValue)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREReadOnlyException, FREWrongThreadException, IllegalStateException
  {
    if ("length".equals(propertyName))
      resize(propertyValue.getAsInt());
    else if ("position".equals(propertyName))
      position = propertyValue.getAsInt();
    else
      super.setProperty(propertyName, propertyValue);
  }

  @Override
  public synchronized FREObject callMethod(String methodName, FREObject[] methodArgs)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException, IllegalStateException
  {
    // Only clear is answered in this stub; any other method name throws FRENoSuchNameException,
    // unlike a runtime ByteArray, which also has methods such as writeBytes and readInt.
    super.callMethod(methodName, methodArgs);
    if (!"clear".equals(methodName))
      throw new FRENoSuchNameException(methodName);
    resize(0);
    return null;
  }

  private void resize(int length)
  {
    if (acquired > 0)
      throw new IllegalStateException("length set while acquired");
    ByteBuffer resized = ByteBuffer.allocateDirect(length);
    ByteBuffer old = bytes.duplicate();
    old.clear().limit(Math.min(old.capacity(), length));
    resized.put(old).clear();
    bytes = resized;
    position = Math.min(position, length);
  }
}
