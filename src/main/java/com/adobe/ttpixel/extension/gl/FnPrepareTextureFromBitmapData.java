/*
 * Creates a texture slot sized from a BitmapData and fills it with that bitmap's pixels. The
 * bitmap is acquired, and its width and height go to ECGLFilter.texturePrepare along with the
 * index and offsets. Only when that succeeds are its bits uploaded with
 * ECGLFilter.textureUploadData, and the bitmap is then released in a finally block. The last
 * status, or kECGLResultErrorFRE on any Java-side exception, is returned as an int.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnPrepareTextureFromBitmapData implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
        int r;
        boolean acquired = false;
        FREBitmapData bitmap = null;
        try {
            ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
                    .getEcglContextRef();

            ECGLFilterRef ecglFilter = ((TTPixelExtensionContextGL) context)
                    .getEcglFilterRef();

            int index = args[0].getAsInt();
            // The cast sits inside the try, so a wrong argument type returns kECGLResultErrorFRE.
            bitmap = (FREBitmapData)args[1];
            int offsetX = args[2].getAsInt();
            int offsetY = args[3].getAsInt();

            try {
                bitmap.acquire();
                acquired = true;

                r = ECGLFilter.texturePrepare(ecglFilter,
                        ecglContext, index, bitmap.getWidth(), bitmap.getHeight(), offsetX, offsetY, false);

                // Upload runs only after a successful prepare and covers the whole bitmap from 0,0
                // using the stride from getLineStride32. A 256 by 128 bitmap uploads 256 by 128
                // pixels whatever offsets were given.
                if(r == ECGLResultCodes.kECGLResultSuccess){
                    r = ECGLFilter.textureUploadData(ecglFilter,ecglContext,
                                index,0,0,bitmap.getWidth(), bitmap.getHeight(),bitmap.getLineStride32(),bitmap.getBits(),0,0,true);
                }
            } finally {
                if (acquired)
                    try{bitmap.release();} catch (Exception e) {e.printStackTrace();}
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = ECGLResultCodes.kECGLResultErrorFRE;
        }

        FREObject retValue = null;
        try {
            retValue = FREObject.newObject(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retValue;
	}
}
