/*
 * Compresses an AIR ByteArray in place with LZ4 and returns true on success, false otherwise.
 * lz4Compress gets a null destination and true and returns a buffer that is later handed to
 * lz4Free. The array is unlocked, resized to the compressed length, relocked, and the compressed
 * bytes are copied into it. The ECUtils buffer is freed in finally whether or not the copy
 * succeeded.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.ByteBufferFactory;

public class FnLz4Deflate implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		boolean result = false;
		FREByteArray inOutByteArray = (FREByteArray)freObjects[0];
		Lz4CompressResult compressResult = null;

		if (inOutByteArray != null) {
			boolean isInOutByteArrayAcquired = false;

			try {
				inOutByteArray.acquire();
				isInOutByteArrayAcquired = true;

				compressResult = ECUtils.lz4Compress(inOutByteArray.getBytes(), null, true);
				if (compressResult != null) {
					inOutByteArray.release();
					isInOutByteArrayAcquired = false;

					inOutByteArray.setProperty("length", FREObject.newObject(compressResult.getCompressedLength()));
					// Position is set to the end of the data; for example, 1200 compressed bytes
					// give length 1200 and position 1200.
					inOutByteArray.setProperty("position", FREObject.newObject(compressResult.getCompressedLength()));
					
					// Relocked after resizing so getBytes returns the buffer at its new length
					// before the copy.
					inOutByteArray.acquire();
					isInOutByteArrayAcquired = true;

					ByteBufferFactory.copyDirect(inOutByteArray.getBytes(), compressResult.getCompressed());
					
					result = true;
				} else {
					throw new RuntimeException("ECUtils.lz4Compress() returned null");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (isInOutByteArrayAcquired) {
					try {
						inOutByteArray.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Freed on every path once lz4Compress has returned a buffer, including when the
				// copy-back fails.
				if ((compressResult != null) && (compressResult.getCompressed() != null))
					ECUtils.lz4Free(compressResult.getCompressed());
			}
		}
		
        try {
            return FREObject.newObject(result);
        } catch (Exception e) {
        	e.printStackTrace();
        }

        return null;
	}
}
