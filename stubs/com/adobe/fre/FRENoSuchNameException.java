// Stand-in for the AIR runtime's exception of this name (host side of the native extension API).
package com.adobe.fre;

public class FRENoSuchNameException extends Exception
{
  public FRENoSuchNameException() { super(); }

  public FRENoSuchNameException(String message) { super(message); }
}
