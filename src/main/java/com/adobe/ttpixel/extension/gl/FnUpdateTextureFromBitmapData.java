/*
 * Copies a rectangle of an AIR BitmapData into an existing texture. args[2] supplies the source
 * rectangle (x, y, width, height) and args[3] the destination offset (x, y). The bitmap must be
 * acquired before its bits and 32-bit line stride are read, and released afterwards. The inner
 * finally does that release whether or not the upload throws.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnUpdateTextureFromBitmapData implements FREFunction {

	public FnUpdateTextureFromBitmapData() {
		super();
	}

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject retObj = null;
		int ret = 0;
		try {
			ECGLContextRef ecglContextRef = ((TTPixelExtensionContextGL)context).getEcglContextRef();
			ECGLFilterRef ecglFilterRef = ((TTPixelExtensionContextGL)context).getEcglFilterRef();
			int texId = args[0].getAsInt();
			FREBitmapData dataObj = (FREBitmapData) args[1];
			// Properties are read by name, so any object with x, y, width and height properties
			// works. A missing property makes the call return kECGLResultErrorFRE.
			int srcRectX = args[2].getProperty("x").getAsInt();
			int srcRectY = args[2].getProperty("y").getAsInt();
			int srcRectWidth = args[2].getProperty("width").getAsInt();
			int srcRectHeight = args[2].getProperty("height").getAsInt();
			int offsetX = args[3].getProperty("x").getAsInt();
			int offsetY = args[3].getProperty("y").getAsInt();
			// release only once the bitmap was actually acquired
			boolean acquired = false;
			try {
				dataObj.acquire();
				acquired = true;
		        // getBits and getLineStride32 are only usable while the bitmap is acquired, which
		        // is why they are read inside this block.
		        ret = ECGLFilter.textureUploadData(ecglFilterRef, ecglContextRef, texId, srcRectX, srcRectY, srcRectWidth, srcRectHeight, dataObj.getLineStride32(), dataObj.getBits(), offsetX, offsetY, false);
	        } catch (Exception e) {
				e.printStackTrace();
				ret = ECGLResultCodes.kECGLResultErrorFRE;
			} finally {
				if (acquired) {
					try {
						dataObj.release();
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ret = ECGLResultCodes.kECGLResultErrorFRE;
		}
		
		try
		{
			retObj = FREObject.newObject(ret);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		return retObj;
	}

}
