/*
 * Writes an image into the device media store for the AIR side. It reads a temporary path, a byte
 * array of image data, a PNG flag and an optional title and description from the call's arguments.
 * While the byte array is acquired, it wraps the bytes in a CommandAddImage together with the
 * activity's ContentResolver and runs that command synchronously. It then releases the byte array
 * and returns the command's boolean result as an FREObject, which is false when no byte array is
 * passed or any step throws.
 */
package com.adobe.ttpixel.extension.cameraroll;

import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

import java.nio.ByteBuffer;

//*****************************************************************************

/**
 * FnAddImage is Flash AIR Native Extension interface to 
 * write an image to media database
 **/
public class FnAddImage
    implements FREFunction
{
    private static final String TAG_ADD_IMAGE = "addImage" ;
    
   //-------------------------------------
   //    Method(s)
   //-------------------------------------
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        final TTPixelExtensionContextCameraRoll fwdContext = (TTPixelExtensionContextCameraRoll)context ;
        FREObject retObj = null ;
        boolean isSuccessful = false ;
        FREByteArray freByteArray = null ;
        // This flag is set only after acquire() returns, so the finally block releases the byte
        // array only when it is actually held.
        boolean isByteArrayAcquired = false ;
        try
        {
            //  Which gets data as arguments
            String tempPath = args[ 0 ].getAsString() ;
            freByteArray = (FREByteArray)args[ 1 ] ;
            boolean isPng = args[ 2 ].getAsBool() ;
            String title = null ;
            String description = null ;
            // The title and description arguments are optional; a null argument leaves them null
            // for CommandAddImage.
            if (args[ 3 ] != null) title = args[ 3 ].getAsString() ;
            if (args[ 4 ] != null) description = args[ 4 ].getAsString() ;
            
            if (freByteArray != null)
            {
                //  Acquire the byte array while its contents are read
                freByteArray.acquire() ;
                isByteArrayAcquired = true ;
                // The ByteBuffer is only valid while the byte array stays acquired, so the command
                // must run before the release in the finally block.
                ByteBuffer imageData = freByteArray.getBytes() ;
                
                CommandAddImage command = new CommandAddImage
                (fwdContext, tempPath , imageData, isPng , title, description
                            , context.getActivity().getContentResolver()
                ) ;
                // execute(null) runs on the calling thread, so the image is written before call()
                // returns, and its result becomes the returned value.
                isSuccessful = command.execute(null) ;
            }
        }
        catch (Exception e)
        {
            Log.e( TAG_ADD_IMAGE, e.getMessage() + "\n" + e.getStackTrace() ) ;
        }
        finally
        {
            if (isByteArrayAcquired)
            {
                try { freByteArray.release() ; }
                catch (Exception e)
                {
                    Log.e( TAG_ADD_IMAGE, e.getMessage() + "\n" + e.getStackTrace() ) ;
                }
            }
        }
        
        // The return object is built outside the main try, so a failed add still reports false; if
        // newObject itself throws, null is returned.
        try { retObj = FREObject.newObject(isSuccessful) ; }
        catch (Exception e)
        {
            Log.e( TAG_ADD_IMAGE, e.getMessage() + "\n" + e.getStackTrace() ) ;
        }
        return retObj ;
    }
}
