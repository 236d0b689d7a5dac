// Stand-in for the AIR runtime's exception of this name (host side of the native extension API).
package com.adobe.fre;

public class FREReadOnlyException extends Exception
{
  public FREReadOnlyException() { super(); }

  public FREReadOnlyException(String message) { super(message); }
}
