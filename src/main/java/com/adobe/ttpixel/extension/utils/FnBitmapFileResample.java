package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnBitmapFileResample implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREObject targetFile1 = args[0];
		FREBitmapData targetMemory2 = (FREBitmapData)args[1];
		FREObject clipSourceRect1 = args[2];
		FREObject destRect2 = args[3];
		
		FREObject result = null;
		boolean success = false;
		boolean acquired = false;
		try {
			int clipSourceX1 = clipSourceRect1.getProperty("x").getAsInt();
			int clipSourceY1 = clipSourceRect1.getProperty("y").getAsInt();
			int clipSourceWidth1 = clipSourceRect1.getProperty("width").getAsInt();
			int clipSourceHeight1 = clipSourceRect1.getProperty("height").getAsInt();
			
			int destX2		= (int)destRect2.getProperty("x").getAsDouble();
			int destY2		= (int)destRect2.getProperty("y").getAsDouble();
			int destWidth2	= (int)destRect2.getProperty("width").getAsDouble();
			int destHeight2	= (int)destRect2.getProperty("height").getAsDouble();
			
			targetMemory2.acquire();
			acquired = true;
			String fullPath1 = targetFile1.getAsString();
			success = ECUtils.bitmapFileResample(fullPath1, targetMemory2.getBits(), targetMemory2.getLineStride32(), 
					clipSourceX1, clipSourceY1, clipSourceWidth1, clipSourceHeight1, 
					destX2, destY2, destWidth2, destHeight2);
			
			if (success == true) {
				targetMemory2.invalidateRect(destX2, destY2, destWidth2, destHeight2);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (acquired == true) {
				try {
					targetMemory2.release();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		try {
			result = FREObject.newObject(success);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}

}
