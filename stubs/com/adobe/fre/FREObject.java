// Stand-in for the AIR runtime's FREObject (host side of the native extension API): an int,
// double, boolean or String value, or an ActionScript object with a class name, constructor
// arguments and named properties that records the methods called on it.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FREObject
{
  private final Object value;
  private final String className;
  private final FREObject[] constructorArguments;
  protected final Map<String, FREObject> properties = new LinkedHashMap<String, FREObject>();

  /** Each method called on this object as { name, arguments }, in call order. */
  public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

  protected FREObject(Object value, String className, FREObject[] constructorArguments)
  {
    this.value = value;
    this.className = className;
    this.constructorArguments = constructorArguments;
  }

  public static FREObject newObject(int value) throws FREWrongThreadException
  {
    return new FREObject(Integer.valueOf(value), "int", null);
  }

  public static FREObject newObject(double value) throws FREWrongThreadException
  {
    return new FREObject(Double.valueOf(value), "Number", null);
  }

  public static FREObject newObject(boolean value) throws FREWrongThreadException
  {
    return new FREObject(Boolean.valueOf(value), "Boolean", null);
  }

  public static FREObject newObject(String value) throws FREWrongThreadException
  {
    return new FREObject(value, "String", null);
  }

  public static FREObject newObject(String className, FREObject[] constructorArgs)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException, IllegalStateException
  {
    if ("flash.utils.ByteArray".equals(className))
      return new FREByteArray();
    return new FREObject(null, className, constructorArgs);
  }

  public String getClassName()
  {
    return className;
  }

  public FREObject[] getConstructorArguments()
  {
    return constructorArguments;
  }

  public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (value instanceof Integer)
      return ((Integer) value).intValue();
    // ActionScript keeps a whole Number as an int.
    if (value instanceof Double && ((Double) value).doubleValue() == (int) ((Double) value).doubleValue())
      return (int) ((Double) value).doubleValue();
    throw new FRETypeMismatchException("not an int: " + this);
  }

  public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (value instanceof Integer || value instanceof Double)
      return ((Number) value).doubleValue();
    throw new FRETypeMismatchException("not a Number: " + this);
  }

  public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue();
    throw new FRETypeMismatchException("not a Boolean: " + this);
  }

  public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException
  {
    if (value instanceof String)
      return (String) value;
    throw new FRETypeMismatchException("not a String: " + this);
  }

  public FREObject getProperty(String propertyName)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException, IllegalStateException
  {
    synchronized (properties)
    {
      if (!properties.containsKey(propertyName))
        throw new FRENoSuchNameException(propertyName);
      return properties.get(propertyName);
    }
  }

  public void setProperty(String propertyName, FREObject propertyValue)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREReadOnlyException, FREWrongThreadException, IllegalStateException
  {
    if (value != null)
      throw new FREReadOnlyException(propertyName);
    synchronized (properties)
    {
      properties.put(propertyName, propertyValue);
    }
  }

  public FREObject callMethod(String methodName, FREObject[] methodArgs)
      throws FRETypeMismatchException, FREInvalidObjectException, FREASErrorException, FRENoSuchNameException, FREWrongThreadException, IllegalStateException
  {
    // Only records the call and returns null, unlike AIR, which runs the ActionScript method on
    // the object and returns its result.
    calls.add(new Object[] { methodName, methodArgs });
    return null;
  }

  @Override
  public String toString()
  {
    return value != null ? String.valueOf(value) : "[object " + className + "]";
  }
}
