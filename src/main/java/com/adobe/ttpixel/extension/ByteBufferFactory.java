/*
 * Static helpers implemented in native code that allocate and free direct byte buffers, copy
 * buffers, swap color channels or flip an image horizontally.
 */
package com.adobe.ttpixel.extension;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferFactory
{
   
    public static native ByteBuffer allocateDirect(int capacity);
    public static native void freeDirect(ByteBuffer aBuffer);

    public static native boolean copySwapColorChannels(Buffer from,Buffer to);
    public static native boolean copyDirect(Buffer src,Buffer dst);
    public static native boolean flipImageHor(Buffer aBuffer,int aWidth,int aHeight,int aChannelsPerPixel);
    
    
}
