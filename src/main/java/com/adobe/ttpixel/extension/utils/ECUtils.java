package com.adobe.ttpixel.extension.utils;

import java.nio.ByteBuffer;

public class ECUtils {
	
	public static native int getInstalledCPUCount();
	public static native int getOnlineCPUCount();
	
	public static native Lz4CompressResult lz4Compress(ByteBuffer srcBuf, ByteBuffer dstBuf, boolean useSysMem);
	public static native int lz4GetMaxCompressDestLength(int n);
	public static native ByteBuffer lz4Uncompress(ByteBuffer srcBuf, ByteBuffer dstBuf);
	public static native void lz4Free(ByteBuffer buf);
	
	public static native boolean setPixelsEx(ByteBuffer srcByteBuf, ByteBuffer pixitBuf, int x, int y, int w, int h, int dstWidth, int dstHeight, int format, int padding, boolean hasAlpha);
	public static native boolean getPixelsEx(ByteBuffer pixitBuf, ByteBuffer dstByteBuf, int x, int y, int w, int h, int fWidth, int fHeight, int format, boolean hasAlpha);
	
	public static native boolean getPixelsBitmapEx(ByteBuffer srcBits, int srcBitsLineStride32, int srcX, int srcY, ByteBuffer pixitBuf, int fWidth, int fHeight, int fX, int fY, int fw, int fh, int fPadding, boolean hasAlpha);
	
	public static native boolean moveBitmapDataEx(ByteBuffer bits, int lineStride32, int width, int height, int fx, int fy, int fw, int fh);

	public static native boolean alphaBlend(int dstWidth, int dstHeight, ByteBuffer dst, int dstLineStride32, ByteBuffer srcBackground, int srcBackgroundLineStride32, ByteBuffer mask, int maskLineStride32, ByteBuffer srcForeground, int srcForegroundLineStride32, int x, int y, int w, int h, boolean copyAlpha);
	
	public static native boolean bitmapDataCopy(ByteBuffer srcBits, int srcLineStride32, ByteBuffer dstBits, int dstLineStride32, int srcX, int srcY, int width, int height, int newDstX, int newDstY);
	
	public static native void getScaledPixelsEx(ByteBuffer srcBits, int srcLineStride32, int srcWidth, int srcHeight, int srcX, int srcY, int srcFWidth, int srcFHeight, ByteBuffer pixitBuf, int dstFWidth, int dstFHeight, int dstFX, int dstFY);
	
	public static native boolean bitmapFileResample(String path, ByteBuffer pixitBuf, int fWidth, int fHeight, int fX, int fY, int fw, int fh, int srcWidth, int srcHeight, int interpolationType);
	public static native boolean bitmapDataResample(ByteBuffer srcBits, int srcLineStride32, ByteBuffer dstBits, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY, int dstWidth, int dstHeight, int interpolationType);
	
	public static native boolean bitmapFileWrite(String path, ByteBuffer pixitBuf, int fWidth, int fHeight, int fX, int fY, int fw, int fh, int format);
	
	public static native boolean bitmapDataToFileEx(String path, ByteBuffer pixitBuf, int fWidth, int fHeight, int fX, int fY, int fw, int fh, int format);
	
	public static native boolean uncompressBitmapDataEx(ByteBuffer srcBitmapData, int srcBitmapDataLineStride32, ByteBuffer destBufBits, int width, int height);
	
	public static native boolean copyBitmapData(ByteBuffer srcBitmapData, int srcBitmapDataLineStride32, ByteBuffer dstBitmapData, int dstBitmapDataLineStride32, int width, int height);
	
	public static native boolean bitmapFileCreateEmpty(String path, int x, int y, int format);
	public static native boolean bitmapFileCreateFromBitmapData(String path, int x, int y, int format, ByteBuffer pixitBuf);
	public static native boolean bitmapFileRead(String path, ByteBuffer pixitBuf, int fWidth, int fHeight, int fX, int fY, int fw, int fh, int format);
	public static native boolean bitmapDataFromFileEx(String path, ByteBuffer pixitBuf, int pixitWidth, int pixitHeight, int fx, int fy, int fw, int fh, int format);
	
	public static native int isolateColor(int color, int threshold, ByteBuffer maskBuf, ByteBuffer srcBuf, int maskBufLineStride32, int srcBitsLineStride32, int maskValue);
	
	public static native double getTimestamp();
	
}
