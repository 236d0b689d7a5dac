/*
 * JNI entry points of the scribble-segment engine. Each one takes the per-context
 * ECScribbleSegmentDataRef, whose private long field only native code can read or set, and returns
 * an int result code.
 */
package com.adobe.ttpixel.extension.ss;

import java.nio.ByteBuffer;

public class ECScribbleSegment {
	
	static public native int getProgress(ECScribbleSegmentDataRef contextRef);
	static public native int getResult(ECScribbleSegmentDataRef contextRef);
	static public native int init(ECScribbleSegmentDataRef contextRef);
	static public native int release(ECScribbleSegmentDataRef contextRef);
	static public native int run(ECScribbleSegmentDataRef contextRef, int x, int y, ByteBuffer maskBits, ByteBuffer sourceBits, ByteBuffer destBufBits, int lineStride32);

}
