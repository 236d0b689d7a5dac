package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FnBitmapDataFromFileEx implements FREFunction {

	public FREObject call(FREContext context, FREObject[] args) {
		FREBitmapData bitmapData = null;
		FREObject arg0 = args[0];
		if (arg0 != null) {
			boolean acquired = false;
			try {
				String fullPath = arg0.getAsString();
				File file = new File(fullPath);
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				
				// header: six little-endian ints
				int width = Integer.reverseBytes(in.readInt());
				int height = Integer.reverseBytes(in.readInt());
				int colorType = Integer.reverseBytes(in.readInt());
				int premultiplied = Integer.reverseBytes(in.readInt());
				int compression = Integer.reverseBytes(in.readInt());
				int hasAlpha = Integer.reverseBytes(in.readInt());
				in.close();
				
				if (width <= 0 || height <= 0) {
					throw new IOException("Invalid bitmap dimensions: " + width + "x" + height);
				}
				
				bitmapData = FREBitmapData.newBitmapData(width, height, true, new Byte[]{0, 0, 0, 0});
				if (bitmapData != null) {
					bitmapData.acquire();
					acquired = true;
					ECUtils.bitmapDataFromFileEx(fullPath, bitmapData.getBits(), bitmapData.getLineStride32(), 
							width, height, colorType, premultiplied, compression, hasAlpha);
				}
				bitmapData.invalidateRect(0, 0, width, height);
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (acquired == true) {
					try {
						bitmapData.release();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return bitmapData;
	}

}
