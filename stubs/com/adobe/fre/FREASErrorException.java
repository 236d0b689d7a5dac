// Stand-in for the AIR runtime's exception of this name (host side of the native extension API).
package com.adobe.fre;

public class FREASErrorException extends Exception
{
  public FREASErrorException() { super(); }

  public FREASErrorException(String message) { super(message); }
}
