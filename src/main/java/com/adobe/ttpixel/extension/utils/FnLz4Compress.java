/*
 * Compresses an AIR bitmap's pixels with LZ4 into a new ByteArray and returns it, or null. The
 * bitmap is first locked only to read its size and stride. It is compressed only when rows have no
 * padding, so the pixels form one contiguous span. The ByteArray is sized to the worst-case bound,
 * both objects are locked for lz4Compress and unlocked, and then the length is cut to the
 * compressed size. On failure the ByteArray is cleared and null is returned.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnLz4Compress implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		FREBitmapData freBitmapData = (FREBitmapData)freObjects[0];
		FREByteArray result = null;

		if (freBitmapData != null) {
			boolean isFreBitmapDataAcquired = false;
			boolean isResultAcquired = false;
			
			try {
				freBitmapData.acquire();
				isFreBitmapDataAcquired = true;

				int width = freBitmapData.getWidth();
				int height = freBitmapData.getHeight();
				int lineStride32 = freBitmapData.getLineStride32();

				// Released here so that newObject and setProperty below run while no object is
				// locked; the same order is kept throughout.
				freBitmapData.release();
				isFreBitmapDataAcquired = false;

				// For example, width 100 and stride 100 get compressed, while stride 104 means
				// padded rows and returns null.
				if (width == lineStride32) {
					int bytesPerPixel = 4;
					// Input size assumes 4 bytes per pixel, so a 100x100 bitmap gives 40000 bytes
					// and the ByteArray is sized to the worst case for that.
					int maxCompressDestLength = ECUtils.lz4GetMaxCompressDestLength(width * height * bytesPerPixel);

					result = (FREByteArray)FREObject.newObject("flash.utils.ByteArray", null);
					result.setProperty("length", FREObject.newObject(maxCompressDestLength));

					freBitmapData.acquire();
					isFreBitmapDataAcquired = true;
					result.acquire();
					isResultAcquired = true;

					Lz4CompressResult compressResult = ECUtils.lz4Compress(freBitmapData.getBits(), result.getBytes(), false);
					
					if (compressResult != null) {
						result.release();
						isResultAcquired = false;
						
						freBitmapData.release();
						isFreBitmapDataAcquired = false;
						
						// Shrinks the array from the worst-case size to the bytes actually
						// written, after both locks are dropped.
						result.setProperty("length", FREObject.newObject(compressResult.getCompressedLength()));
					} else {
						// Turning a null result into an exception routes it through the catch
						// block, which discards the half-built array.
						throw new RuntimeException("ECUtils.lz4Compress() returned null");
					}
				} else {
					result = null;
				}
			} catch (Exception e) {
				e.printStackTrace();

				// The array is unlocked before clear is called, and each step has its own try so
				// one failure does not skip the other.
				if (result != null) {
					try {
						if (isResultAcquired) {
							isResultAcquired = false;
							result.release();
						}
					} catch(Exception e2) {
						e.printStackTrace();
					}
	
					try {
						result.callMethod("clear", null);
					} catch(Exception e2) {
						e.printStackTrace();
					}
					
					result = null;
				}
			} finally {
				// Releases whatever is still locked after a failure partway through.
				try {
					if (isFreBitmapDataAcquired)
						freBitmapData.release();
				} catch(Exception e) {
					e.printStackTrace();
				}

				try {
					if (isResultAcquired)
						result.release();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

}
