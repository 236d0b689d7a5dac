package com.adobe.ttpixel.extension.cameraroll;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

/**
 * FnCancelPendingRequests is Flash AIR Native Extension interface to
 * cancel pending requests and release their outputs
 **/
public class FnCancelPendingRequests
    implements FREFunction
{
   //-------------------------------------
   //    Method(s)
   //-------------------------------------
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // Which can be assumed to have a reference to the instance
        //  of tTPixelExtensionContext as an argument
        final TTPixelExtensionContextCameraRoll fwdContext = (TTPixelExtensionContextCameraRoll)context ;

        // Pending commands are removed first so none can finish and add new output after the
        // outputs are released.
        fwdContext.getController().clearCommandQueue() ;
        fwdContext.getController().releaseCommandOutputs() ;
        
        return null ;
    }
}
