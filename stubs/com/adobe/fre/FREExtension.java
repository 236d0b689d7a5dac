// Stand-in for the AIR runtime's FREExtension: the class the runtime instantiates first.
package com.adobe.fre;

public interface FREExtension
{
  void initialize();

  FREContext createContext(String contextType);

  void dispose();
}
