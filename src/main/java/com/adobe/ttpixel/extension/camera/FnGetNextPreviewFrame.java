package com.adobe.ttpixel.extension.camera;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCamera;

/**
 * Get next camera preview frame (if exists) into the provided internal
 * Bitmap data.
 */
public class FnGetNextPreviewFrame implements FREFunction {
    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        // Delegate
        return ((TTPixelExtensionContextCamera) context).fnGetNextPreviewFrame(context, args);
    }
}
