package com.adobe.ttpixel.extension.cameraroll;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

/**
 * FnRequestThumbnail is Flash AIR Native Extension interface to
 * request a Thumbnail to device
 **/
public class FnRequestThumbnail
    implements FREFunction
{
    private static final String TAG_REQUEST_THUMBNAIL = "requestThumbnail" ;

   //-------------------------------------
   //    Method(s)
   //-------------------------------------
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Which can be assumed to have a reference to the instance
        //  of tTPixelExtensionContext as an argument
        final TTPixelExtensionContextCameraRoll fwdContext = (TTPixelExtensionContextCameraRoll)context ;
        
        try
        {
            String requestId = args[ 0 ].getAsString() ;
            // Only the request id is passed, unlike the image request, which also takes a path.
            CameraRollCommand command = new CommandRequestThumbnail( fwdContext, requestId ) ;
            // Schedule the command
            fwdContext.getController().scheduleCommand( command ) ;
        }
        catch (Exception e)
        {
            Log.e( TAG_REQUEST_THUMBNAIL, e.getMessage() + "\n" + e.getStackTrace() ) ;
        }
        
        return null ;
    }
}
