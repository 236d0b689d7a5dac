/*
 * Entry point of the native extension. createContext maps a case-insensitive context type name to
 * a new context object, or returns null when no name matches. The static initializer loads three
 * native libraries and then calls initIDs. The string constants hold runtime class and property
 * names.
 */
package com.adobe.ttpixel.extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class TTPixelExtension implements FREExtension
{
  /**
   * Property names of runtime objects: bitmap size, point and rectangle coordinates, and byte
   * array members.
   */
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

    // Each call builds a new context. A null contextType throws NullPointerException at this first
    // comparison.
    if( contextType.equalsIgnoreCase("gl") )
    {
      ctx = new TTPixelExtensionContextGL();
    }
    else if( contextType.equalsIgnoreCase("am") )
    {
      ctx = new TTPixelExtensionContextAM();
    }
    else if( contextType.equalsIgnoreCase("ss") )
    {
      ctx = new TTPixelExtensionContextSS();
    }
    else if( contextType.equalsIgnoreCase("cameraroll") )
    {
      ctx = new TTPixelExtensionContextCameraRoll();
    }
    else if( contextType.equalsIgnoreCase("email") )
    {
      ctx = new TTPixelExtensionContextEmail();
    }
    else if( contextType.equalsIgnoreCase("impexp") )
    {
      ctx = new TTPixelExtensionContextImpExp();
    }
    else if( contextType.equalsIgnoreCase("utils") )
    {
      ctx = new TTPixelExtensionContextUtils();
    }
    else if( contextType.equalsIgnoreCase("camera[static]") )
    {
      ctx = new TTPixelExtensionContextCameraStatic();
    }
    else if( contextType.equalsIgnoreCase("camera") )
    {
      ctx = new TTPixelExtensionContextCamera();
    }
    else if( contextType.equalsIgnoreCase("printer") )
    {
      ctx = new TTPixelExtensionContextPrinter();
    }
    else if( contextType.equalsIgnoreCase("bigdata") )
    {
      ctx = new TTPixelExtensionContextBigData();
    }
    else if( contextType.equalsIgnoreCase("httpd") )
    {
      ctx = new TTPixelExtensionContextHttpd();
    }
    else if( contextType.equalsIgnoreCase("activityui") )
    {
    	ctx = new TTPixelExtensionContextActivityUI();
    }
    else if( contextType.equalsIgnoreCase("bonjour") )
    {
        ctx = new TTPixelExtensionContextBonjour();
    }
    else if( contextType.equalsIgnoreCase("pressure.jaja") )
    {
        ctx = new TTPixelExtensionContextPressureJaJa();
    }
    else if( contextType.equalsIgnoreCase("quickselection") )
    {
    	ctx = new TTPixelExtensionContextQuickSelection();
    }
    
    // Unknown names such as "cam" fall through every branch and yield null.
    return ctx;
  }

  /**
   * No extension-wide setup or teardown happens here; native loading is done once in the static
   * initializer.
   */
  public void initialize()
  {
  }
 
  public void dispose()
  {
  }
  
  private static native void initIDs();
  
  
  /**
   * Runs once when the class is initialized. The libraries load in this order, and initIDs comes
   * last because it needs its native library.
   */
  static
	{
	    loadLibrary("sibsynclib");
	    loadLibrary("air.com.adobe.cc.sync.SyncEngine");

        loadLibrary("TTPixelExtensionAndroid");
        initIDs();
	}

    /**
     * Only UnsatisfiedLinkError is caught and printed, so one missing library does not stop the
     * others from loading. initIDs then throws if its own library is absent.
     */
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
