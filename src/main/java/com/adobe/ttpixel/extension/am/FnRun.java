/*
 * Passes a mask bitmap, a source bitmap and a destination byte array to ECAlphaMatting.run,
 * together with x, y and a stride, and returns its int code. The three objects are acquired in
 * order, and finally releases each one that was acquired, even when a later acquire or the native
 * call throws. Any failure, including a missing argument or a wrong cast, leaves
 * kECSSResultErrorFRE.
 */
package com.adobe.ttpixel.extension.am;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextAM;
import com.adobe.ttpixel.extension.ss.ECSSResultCodes;

import java.nio.ByteBuffer;

public class FnRun implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		// This stays kECSSResultErrorFRE unless the native call returns a value.
		int returnCode = ECSSResultCodes.kECSSResultErrorFRE;
		try {
			int x = args[0].getAsInt();
			int y = args[1].getAsInt();

			FREBitmapData maskBitmap = (FREBitmapData) args[2];
			FREBitmapData sourceBitmap = (FREBitmapData) args[3];
			FREByteArray destBufByteArray = (FREByteArray) args[4];
			int lineStride32 = args[5].getAsInt();

			// These flags record how far acquisition got, so finally releases only what was
			// acquired. For example, if sourceBitmap.acquire throws, only maskBitmap is released.
			boolean maskBitmapAcquired = false;
			boolean sourceBitmapAcquired = false;
			boolean destBufByteArrayAcquired = false;
			try {
				maskBitmap.acquire();
				maskBitmapAcquired = true;
				sourceBitmap.acquire();
				sourceBitmapAcquired = true;
				destBufByteArray.acquire();
				destBufByteArrayAcquired = true;

				ByteBuffer maskBits = maskBitmap.getBits();
				ByteBuffer sourceBits = sourceBitmap.getBits();
				ByteBuffer destBufBits = destBufByteArray.getBytes();

				// Only direct buffers are handed to the native code
				if(maskBits.isDirect() && sourceBits.isDirect()) {
					// rewind sets each pixel buffer's position back to zero before the buffer is
					// passed on.
					maskBits.rewind();
					sourceBits.rewind();
					
					returnCode = ECAlphaMatting.run(((TTPixelExtensionContextAM) context).getDataRef(), x, y, maskBits, sourceBits, destBufBits, lineStride32);
				} else {
					returnCode = ECSSResultCodes.kECSSResultErrorFRE;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (maskBitmapAcquired) {
					// Each release has its own try, so one failing release does not skip the ones
					// after it.
					try {
						maskBitmap.release();
					} catch (Exception ignored) {
					}
				}

				if (sourceBitmapAcquired) {
					try {
						sourceBitmap.release();
					} catch (Exception ignored) {
					}
				}

				if (destBufByteArrayAcquired) {
					try {
						destBufByteArray.release();
					} catch (Exception ignored) {
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		FREObject returnValue = null;
		try {
			returnValue = FREObject.newObject(returnCode);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}

		return returnValue;
	}
}
