/*
 * Exposes picture retrieval to AS by casting the context to the camera extension context and
 * forwarding to fnGetPictureData.
 */
package com.adobe.ttpixel.extension.camera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCamera;

/**
 * Get latest taken picture data
 */
public class FnGetPictureData implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Delegate
        return ((TTPixelExtensionContextCamera) context).fnGetPictureData(context, args);
    }
}
