// Stand-in for the AIR runtime's exception of this name (host side of the native extension API).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception
{
  public FRETypeMismatchException() { super(); }

  public FRETypeMismatchException(String message) { super(message); }
}
