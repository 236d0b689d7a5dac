// Stand-in for the AIR runtime's FREArray (host side of the native extension API): an
// ActionScript Array or Vector of FREObjects.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;

public class FREArray extends FREObject
{
  private final List<FREObject> elements = new ArrayList<FREObject>();
  private final boolean fixed;

  protected FREArray(String className, int numElements, boolean fixed)
  {
    super(null, className, null);
    for (int i = 0; i < numElements; i++)
      elements.add(null);
    this.fixed = fixed;
  }

  public static FREArray newArray(String classname, int numElements, boolean fixed)
      throws FREASErrorException, FREInvalidObjectException, FRENoSuchNameException, FRETypeMismatchException, FREWrongThreadException, IllegalStateException
  {
    return new FREArray("Vector.<" + classname + ">", numElements, fixed);
  }

  public static FREArray newArray(int numElements) throws FREASErrorException, FREWrongThreadException, IllegalStateException
  {
    return new FREArray("Array", numElements, false);
  }

  public synchronized long getLength() throws FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    return elements.size();
  }

  public synchronized FREObject getObjectAt(long index) throws FREInvalidObjectException, IllegalArgumentException, FREWrongThreadException, IllegalStateException
  {
    if (index < 0 || index >= elements.size())
      throw new IllegalArgumentException("index " + index);
    return elements.get((int) index);
  }

  /**
   * This stub never checks a value against a Vector's element type, so unlike the runtime it never
   * throws FRETypeMismatchException.
   */
  public synchronized void setObjectAt(long index, FREObject value)
      throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException, IllegalStateException
  {
    if (index < 0 || (fixed && index >= elements.size()))
      throw new IllegalArgumentException("index " + index);
    while (elements.size() <= index)
      elements.add(null);
    elements.set((int) index, value);
  }
}
