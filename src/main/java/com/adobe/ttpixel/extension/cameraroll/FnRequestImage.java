package com.adobe.ttpixel.extension.cameraroll;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

/**
 * FnRequestImage is Flash AIR Native Extension interface to
 * request an image to device
 **/
public class FnRequestImage
    implements FREFunction
{
    private static final String TAG_REQUEST_IMAGE = "requestImage" ;
    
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
            // The request id lets the caller later collect the result with the image getter.
            String requestId = args[ 0 ].getAsString() ;
            String path = args[ 1 ].getAsString() ;
            // The command is only scheduled here; this call returns null at once and the image is
            // loaded later by the controller.
            CameraRollCommand command = new CommandRequestImage( fwdContext , requestId, path ) ;
            // Schedule the command
            fwdContext.getController().scheduleCommand( command ) ;
        }
        catch (Exception e)
        {
            Log.e( TAG_REQUEST_IMAGE, e.getMessage() + "\n" + e.getStackTrace() ) ;
        }
        
        return null ;
    }
}
