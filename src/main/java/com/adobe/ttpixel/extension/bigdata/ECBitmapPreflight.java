/*
 * Declares native calls around a handle: create returns it, which perform, outputToString and
 * dispose then take.
 */
package com.adobe.ttpixel.extension.bigdata;

import java.nio.ByteBuffer;

public class ECBitmapPreflight {
	public static native long create();

	public static native boolean perform(long hprf, int x, int y, int w, int h,
			int stride, ByteBuffer data);

	public static native String outputToString(long hprf);

	public static native void dispose(long hprf);
}
