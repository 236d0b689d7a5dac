package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TTPixelExtension implements FREExtension
{
  public static final String AS_FLASH_DISPLAY_BITMAPDATA_WIDTH  = "width";
  public static final String AS_FLASH_DISPLAY_BITMAPDATA_HEIGHT = "height";

  public static final String AS_FLASH_GEOM_POINT_X = "x";
  public static final String AS_FLASH_GEOM_POINT_Y = "y";
  
  public static final String AS_FLASH_GEOM_RECTANGLE_X      = "x";
  public static final String AS_FLASH_GEOM_RECTANGLE_Y      = "y";
  public static final String AS_FLASH_GEOM_RECTANGLE_WIDTH  = "width";
  public static final String AS_FLASH_GEOM_RECTANGLE_HEIGHT = "height";

  public static final String AS_FLASH_UTILS_BYTEARRAY          = "flash.utils.ByteArray";
  public static final String AS_FLASH_UTILS_BYTEARRAY_POSITION = "position";
  public static final String AS_FLASH_UTILS_BYTEARRAY_LENGTH   = "length";
  public static final String AS_FLASH_UTILS_BYTEARRAY_CLEAR    = "clear";
  
  public FREContext createContext(String contextType)
  {
    FREContext ctx = null;

    // Matching ignores case. An unknown type returns null and no context is created.
    if( contextType.toLowerCase().equals("gl") )
    {
      ctx = new TTPixelExtensionContextGL();
    }
    else if( contextType.toLowerCase().equals("am") )
    {
      ctx = new TTPixelExtensionContextAM();
    }
    else if( contextType.toLowerCase().equals("ss") )
    {
      ctx = new TTPixelExtensionContextSS();
    }
    else if( contextType.toLowerCase().equals("cameraroll") )
    {
      ctx = new TTPixelExtensionContextCameraRoll();
    }
    else if( contextType.toLowerCase().equals("email") )
    {
      ctx = new TTPixelExtensionContextEmail();
    }
    else if( contextType.toLowerCase().equals("impexp") )
    {
      ctx = new TTPixelExtensionContextImpExp();
    }
    else if( contextType.toLowerCase().equals("utils") )
    {
      ctx = new TTPixelExtensionContextUtils();
    }
    else if( contextType.toLowerCase().equals("camera[static]") )
    {
      ctx = new TTPixelExtensionContextCameraStatic();
    }
    else if( contextType.toLowerCase().equals("camera") )
    {
      ctx = new TTPixelExtensionContextCamera();
    }
    else if( contextType.toLowerCase().equals("printer") )
    {
      ctx = new TTPixelExtensionContextPrinter();
    }
    else if( contextType.toLowerCase().equals("bigdata") )
    {
      ctx = new TTPixelExtensionContextBigData();
    }
    else if( contextType.toLowerCase().equals("httpd") )
    {
      ctx = new TTPixelExtensionContextHttpd();
    }
    else if( contextType.toLowerCase().equals("activityui") )
    {
    	ctx = new TTPixelExtensionContextActivityUI();
    }
    else if( contextType.toLowerCase().equals("bonjour") )
    {
        ctx = new TTPixelExtensionContextBonjour();
    }
    else if( contextType.toLowerCase().equals("pressure.jaja") )
    {
        ctx = new TTPixelExtensionContextPressureJaJa();
    }
    else if( contextType.toLowerCase().equals("quickselection") )
    {
    	ctx = new TTPixelExtensionContextQuickSelection();
    }
    
    return ctx;
  }

  public void initialize()
  {
  }
 
  public void dispose()
  {
  }
  
  private static native void initIDs();
  
  
  /**
   * Load failures are only printed, so a missing library shows up later as an UnsatisfiedLinkError
   * when a native method is called, or when initIDs runs.
   */
  static
	{
	    loadLibrary("sibsynclib");
	    loadLibrary("air.com.adobe.cc.sync.SyncEngine");

        // Must be loaded before initIDs, which is native code in this library.
        loadLibrary("TTPixelExtensionAndroid");
        initIDs();
	}

    private static void loadLibrary(String name)
    {
        try
        {
            // Try to load the library.
            System.loadLibrary(name);
        }
        catch (java.lang.UnsatisfiedLinkError e)
        {
            e.printStackTrace();
        }
    }
}
