/*
 * Creates a new bitmap from a file at the path given as the first argument: it reads a six-int
 * header to size the bitmap, then has ECUtils fill the pixels from the same path. The bitmap is
 * held acquired only while its bits are filled, and the finally block releases it whatever
 * happens. On any exception, including bad dimensions, the method returns null rather than a
 * half-filled bitmap.
 */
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
		// Only a bitmap whose pixels were read is returned; any failure returns null.
		boolean loaded = false;
		FREObject arg0 = args[0];
		if (arg0 != null) {
			boolean acquired = false;
			try {
				String fullPath = arg0.getAsString();
				File file = new File(fullPath);
				int width, height, colorType, premultiplied, compression, hasAlpha;
				// The stream is closed right after the header, before ECUtils opens the file again
				// by its path.
				try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
					// header: six little-endian ints
					width = Integer.reverseBytes(in.readInt());
					height = Integer.reverseBytes(in.readInt());
					colorType = Integer.reverseBytes(in.readInt());
					premultiplied = Integer.reverseBytes(in.readInt());
					compression = Integer.reverseBytes(in.readInt());
					hasAlpha = Integer.reverseBytes(in.readInt());
				}
				
				if (width <= 0 || height <= 0) {
					throw new IOException("Invalid bitmap dimensions: " + width + "x" + height);
				}
				
				bitmapData = FREBitmapData.newBitmapData(width, height, true, new Byte[]{0, 0, 0, 0});
				if (bitmapData != null) {
					bitmapData.acquire();
					acquired = true;
					if (!ECUtils.bitmapDataFromFileEx(fullPath, bitmapData.getBits(), bitmapData.getLineStride32(), 
							width, height, colorType, premultiplied, compression, hasAlpha)) {
						throw new IOException("Cannot read the pixels of " + fullPath);
					}
				}
				bitmapData.invalidateRect(0, 0, width, height);
				loaded = true;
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
		return loaded ? bitmapData : null;
	}

}
