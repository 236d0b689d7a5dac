/*
 * Declares the native entry points that the am functions call. Each takes an
 * ECAlphaMattingDataRef, whose ptr field the native code uses, and returns an int code.
 */
package com.adobe.ttpixel.extension.am;

import java.nio.ByteBuffer;

public class ECAlphaMatting {
	
	static public native int getProgress(ECAlphaMattingDataRef contextRef);
	static public native int getResult(ECAlphaMattingDataRef contextRef);
	static public native int init(ECAlphaMattingDataRef contextRef);
	static public native int release(ECAlphaMattingDataRef contextRef);
	static public native int run(ECAlphaMattingDataRef contextRef, int x, int y, ByteBuffer maskBits, ByteBuffer sourceBits, ByteBuffer destBufBits, int lineStride32);

}
