/*
 * Decompresses an AIR ByteArray in place with LZ4 and returns true on success, false otherwise.
 * lz4Uncompress returns a buffer whose capacity is the output size. The array is unlocked, resized
 * to that capacity with position 0, relocked, and the bytes are copied in. The ECUtils buffer is
 * passed to lz4Free in finally on every path once it exists.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.ByteBufferFactory;

import java.nio.ByteBuffer;

public class FnLz4Inflate implements FREFunction {

	@Override
	public FREObject call(FREContext freContext, FREObject[] freObjects) {
		boolean result = false;
		FREByteArray inOutByteArray = (FREByteArray)freObjects[0];
		ByteBuffer uncompressed = null;

		if (inOutByteArray != null) {
			boolean isInOutByteArrayAcquired = false;

			try {
				inOutByteArray.acquire();
				isInOutByteArrayAcquired = true;

				uncompressed = ECUtils.lz4Uncompress(inOutByteArray.getBytes(), null);
				if (uncompressed != null) {
					inOutByteArray.release();
					isInOutByteArrayAcquired = false;

					// The whole capacity is taken as the output size; for example, a 4096-byte
					// result sets length 4096.
					inOutByteArray.setProperty("length", FREObject.newObject(uncompressed.capacity()));
					// Position 0 lets the caller read the decompressed data from the start.
					inOutByteArray.setProperty("position", FREObject.newObject(0));
					
					inOutByteArray.acquire();
					isInOutByteArrayAcquired = true;

					// Copied only after relocking, because the resize above may have moved the
					// array's storage.
					ByteBufferFactory.copyDirect(inOutByteArray.getBytes(), uncompressed);
					
					result = true;
				} else {
					throw new RuntimeException("ECUtils.lz4Uncompress() returned null");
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

				// Freed even when the copy fails, since lz4Uncompress allocated it outside the
				// ByteArray.
				if (uncompressed != null)
					ECUtils.lz4Free(uncompressed);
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
