/*
 * Returns a thumbnail that was requested earlier, looked up by its request id. It releases that
 * request's command output from the controller and converts the command's Bitmap into
 * FREBitmapData. After the conversion it recycles the native Bitmap. A missing command, a missing
 * bitmap or any exception gives a null result.
 */
package com.adobe.ttpixel.extension.cameraroll;

import android.graphics.Bitmap;
import android.util.Log;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

/**
 * FnGetThumbnail is Flash AIR Native Extension interface to
 * get a thumbnail image
 **/
public class FnGetThumbnail
    implements FREFunction
{
    private static final String TAG_GET_THUMBNAIL = "getThumbnail" ;

   //-------------------------------------
   //    Method(s)
   //-------------------------------------
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREBitmapData  thumbnail = null ;

        // Which can be assumed to have a reference to the instance
        //  of tTPixelExtensionContext as an argument
        final TTPixelExtensionContextCameraRoll  fwdContext = (TTPixelExtensionContextCameraRoll)context ;

        try
        {
            String requestId      = args[ 0 ].getAsString() ;
            // When no command output is found for the id, command is null and thumbnail stays
            // null.
            CameraRollCommand command = fwdContext.getController().releaseCommandOutput(requestId) ;
            
            if (command != null)
            {
                Bitmap bitmap = command.getBitmap() ;
                if (bitmap != null)
                {
                    thumbnail = fwdContext.toBitmapData(bitmap) ;
                    // The native Bitmap is recycled only once the AIR copy exists, so it is not
                    // touched again on this path.
                    bitmap.recycle() ;
                }
            }
        }
        catch (Exception e)
        {
            // Errors are logged at debug level and swallowed, so the caller sees only a null
            // thumbnail.
            Log.d(TAG_GET_THUMBNAIL, e.getMessage() + "\n" + e.getStackTrace()) ;
        }
        
        return thumbnail ;
    }
}
