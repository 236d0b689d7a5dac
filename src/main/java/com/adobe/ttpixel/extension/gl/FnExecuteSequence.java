/*
 * Runs a byte sequence held in the ByteArray in args[0] through the context's filter and returns
 * the status of ECGLFilter.executeSequence as an int. The array is acquired only around that call
 * so its bytes can be read, then released in a finally block. Any exception inside the try becomes
 * kECGLResultErrorFRE.
 */
package com.adobe.ttpixel.extension.gl;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextGL;

public class FnExecuteSequence implements FREFunction {
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		int r;
		boolean acquired = false;
		// The cast happens outside the try, so a non-ByteArray argument throws to the caller
		// instead of yielding kECGLResultErrorFRE.
		FREByteArray sequence = (FREByteArray) args[0];
		try {
			ECGLContextRef ecglContext = ((TTPixelExtensionContextGL) context)
					.getEcglContextRef();
			ECGLFilterRef ecglFilter = ((TTPixelExtensionContextGL) context)
					.getEcglFilterRef();
			try {
				sequence.acquire();
				// The flag is set only after acquire returns, so the finally block releases only
				// an array that was actually acquired.
				acquired = true;
				r = ECGLFilter.executeSequence(ecglFilter, ecglContext,
						sequence.getBytes());
			} finally {
				if (acquired) {
					try {
						sequence.release();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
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
