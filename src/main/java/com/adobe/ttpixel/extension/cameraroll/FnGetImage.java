/*
 * Hands a full image that was loaded earlier back to the AIR side. It takes a request id and
 * releases that request's command output from the controller. If that output holds a Bitmap, it
 * converts the Bitmap to FREBitmapData and then recycles the native Bitmap. It returns null when
 * no command is found for the id, when the command has no bitmap, or when any step throws.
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
 * FnGetImage is Flash AIR Native Extension interface to
 * get a raw image
 **/
public class FnGetImage
    implements FREFunction
{
    private static final String TAG_GET_IMAGE = "getImage" ;

   //-------------------------------------
   //    Method(s)
   //-------------------------------------
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        FREBitmapData  rawImage = null ;

        // Which can be assumed to have a reference to the instance
        //  of tTPixelExtensionContext as an argument
        final TTPixelExtensionContextCameraRoll  fwdContext = (TTPixelExtensionContextCameraRoll)context ;
        
        try
        {
            String requestId               = args[ 0 ].getAsString() ;
            // A null result for this id, for example an id with no stored output, leaves rawImage
            // null.
            CameraRollCommand command      = fwdContext.getController().releaseCommandOutput(requestId)
            ;
            if (command != null)
            {
                Bitmap bitmap = command.getBitmap() ;
                if (bitmap != null)
                {
                    rawImage = fwdContext.toBitmapData(bitmap) ;
                    // Recycling happens only after toBitmapData has returned; if that conversion
                    // throws, this line is skipped and the Bitmap is not recycled.
                    bitmap.recycle() ;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(TAG_GET_IMAGE, e.getMessage() + "\n" + e.getStackTrace()) ;
        }
        
        return rawImage ;
    }
}
