/*
 * Native-extension context whose only function, "preflight", is bound under that name. The
 * constants hold the ActionScript result class name and its member names, so native code can build
 * and fill that object. It keeps no state of its own, so dispose has nothing to release.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.ttpixel.extension.bigdata.FnPreflight;

import java.util.HashMap;
import java.util.Map;

public class TTPixelExtensionContextBigData extends FREContext
{


  public final static String AS_TTPREFLIGHTRESULT= "com.adobe.ttpixel.extension.TTPreflightResult";
  public final static String AS_TTPREFLIGHTRESULT_SET_FROM_STRING= "setFromString";
  public final static String AS_TTPREFLIGHTRESULT_RECT_FULLY_OPAQUE= "rectFullyOpaque";
  public final static String AS_TTPREFLIGHTRESULT_RECT_FULLY_TRANSPARENT= "rectFullyTransparent";
  public final static String AS_TTPREFLIGHTRESULT_RECT_NOT_FULLY_OPAQUE= "rectNotFullyOpaque";
  public final static String AS_TTPREFLIGHTRESULT_RECT_NOT_FULLY_TRANSPARENT= "rectNotFullyTransparent";
  public final static String AS_TTPREFLIGHTRESULT_LONGEST_RUN_LENGTH= "longestRunLength";
  public final static String AS_TTPREFLIGHTRESULT_NUM_RUNS = "numRuns";


  @Override
  public void dispose()
  {
  }


  @Override
  public Map<String, FREFunction> getFunctions()
  {
    Map<String, FREFunction> functions= new HashMap<String, FREFunction>();
    functions.put("preflight", new FnPreflight());
    return functions;
  }


}
