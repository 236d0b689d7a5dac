/*
 * Declares the native pixel, file, lz4 and timing routines, none of which has a Java body, so a
 * call made before the library is linked throws UnsatisfiedLinkError. FnAlphaBlend and
 * FnBitmapDataCopy pass buffers from FREBitmapData.getBits with strides from getLineStride32, keep
 * the bitmaps acquired across the call, and test the boolean result before invalidating a
 * rectangle.
 */
package com.adobe.ttpixel.extension.utils;

import java.nio.ByteBuffer;

public class ECUtils {
	
	public static native int getInstalledCPUCount();
	public static native int getOnlineCPUCount();
	
	public static native Lz4CompressResult lz4Compress(ByteBuffer srcBuf, ByteBuffer dstBuf, boolean useSysMem);
	public static native int lz4GetMaxCompressDestLength(int n);
	public static native ByteBuffer lz4Uncompress(ByteBuffer srcBuf, ByteBuffer dstBuf);
	public static native void lz4Free(ByteBuffer buf);
	
	/**
	 * setPixelsEx and getPixelsEx mirror each other: each takes a bitmap buffer with its width,
	 * height and stride, a byte buffer, and a sub-rectangle x, y, w, h. Only the setter takes a
	 * position, and the bits buffer comes first in set but second in get.
	 */
	public static native boolean setPixelsEx(ByteBuffer bits, ByteBuffer bytes, int position, int width, int height, int lineStride32, int x, int y, int w, int h, boolean premultiplied);
	public static native boolean getPixelsEx(ByteBuffer bytes, ByteBuffer bits, int width, int height, int lineStride32, int x, int y, int w, int h, boolean keepPremultiplied);
	
	/**
	 * Destination buffer, stride and point come before the source here, the reverse of
	 * bitmapDataCopy, so check the argument order when switching between the two.
	 */
	public static native boolean getPixelsBitmapEx(ByteBuffer dstBits, int dstLineStride32, int dstX, int dstY, ByteBuffer srcBits, int srcWidth, int srcHeight, int srcLineStride32, int x, int y, int w, int h, boolean keepPremultiplied);
	
	public static native boolean moveBitmapDataEx(ByteBuffer bits, int lineStride32, int width, int height, int fx, int fy, int fw, int fh);

	/**
	 * FnAlphaBlend passes the destination first, then the background, foreground and mask, each
	 * followed by its stride, then the rectangle, and its useAlpha flag as copyAlpha.
	 */
	public static native boolean alphaBlend(int dstWidth, int dstHeight, ByteBuffer dst, int dstLineStride32, ByteBuffer srcBackground, int srcBackgroundLineStride32, ByteBuffer srcForeground, int srcForegroundLineStride32, ByteBuffer mask, int maskLineStride32, int x, int y, int w, int h, boolean copyAlpha);
	
	public static native boolean bitmapDataCopy(ByteBuffer srcBits, int srcLineStride32, ByteBuffer dstBits, int dstLineStride32, int srcX, int srcY, int width, int height, int dstX, int dstY);
	
	/**
	 * Returns void, so there is no success flag, and the source region is given as top, left,
	 * bottom, right rather than x, y, w, h.
	 */
	public static native void getScaledPixelsEx(ByteBuffer srcBits, int srcWidth, int srcHeight, int srcLineStride32, int top, int left, int bottom, int right, ByteBuffer dstBits, int dstWidth, int dstHeight, int dstLineStride32, int interpolation);
	
	public static native boolean bitmapFileResample(String path, ByteBuffer bits, int lineStride32, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight);
	public static native boolean bitmapDataResample(ByteBuffer srcBits, int srcLineStride32, ByteBuffer dstBits, int dstLineStride32, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight);
	
	public static native boolean bitmapFileWrite(String path, ByteBuffer bits, int lineStride32, int x, int y, int w, int h, int dstX, int dstY);
	
	public static native boolean bitmapDataToFileEx(String path, ByteBuffer bits, int lineStride32, int width, int height, int x, int y, int w, int h);
	
	public static native boolean uncompressBitmapDataEx(ByteBuffer compressed, int compressedLength, ByteBuffer destBufBits, int width, int height);
	
	public static native boolean copyBitmapData(ByteBuffer srcBitmapData, int srcBitmapDataLineStride32, ByteBuffer dstBitmapData, int dstBitmapDataLineStride32, int width, int height);
	
	public static native boolean bitmapFileCreateEmpty(String path, int width, int height, int fillColor);
	public static native boolean bitmapFileCreateFromBitmapData(String path, int width, int height, int lineStride32, ByteBuffer bits);
	public static native boolean bitmapFileRead(String path, ByteBuffer bits, int lineStride32, int x, int y, int w, int h, int dstX, int dstY);
	/**
	 * premultiplied and hasAlpha are ints here, not booleans as in getPixelsEx.
	 */
	public static native boolean bitmapDataFromFileEx(String path, ByteBuffer bits, int lineStride32, int width, int height, int colorType, int premultiplied, int compression, int hasAlpha);
	
	public static native int isolateColor(int red, int green, ByteBuffer srcBits, ByteBuffer resultBits, int tolerance, int fillRed, int fillGreen);
	
	public static native double getTimestamp();
	
}
