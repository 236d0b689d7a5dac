// Stand-in for the AIR runtime's exception of this name (host side of the native extension API).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception
{
  public FREInvalidObjectException() { super(); }

  public FREInvalidObjectException(String message) { super(message); }
}
