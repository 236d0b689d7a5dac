// Stand-in for the AIR runtime's exception of this name (host side of the native extension API).
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
  public FREWrongThreadException() { super(); }

  public FREWrongThreadException(String message) { super(message); }
}
