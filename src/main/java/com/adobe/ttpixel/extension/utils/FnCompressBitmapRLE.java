/*
 * Passes a source byte array, its pixel width and height, a destination byte array and a length
 * argument to a native run-length routine, then returns that routine's int result to the caller.
 * Both byte arrays are acquired before their buffers are read, so the native code works on pinned
 * memory. They are released in the finally block. Any failure while reading the arguments,
 * acquiring or calling yields -1 instead.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.nio.ByteBuffer;

public class FnCompressBitmapRLE implements FREFunction
{

	/**
	 * Implemented in native code; the int it returns goes back to the caller unchanged.
	 */
	private native static int nativeCompressBitmapRLE(ByteBuffer sourceBuffer,
			int width, int height,
			ByteBuffer destinationBuffer, int directLength);

	@Override
	public FREObject call(FREContext context,
			FREObject[] objects)
	{
		FREByteArray byteArrayExSource = null;
		FREByteArray byteArrayExDestination = null;
		
		// These flags record which arrays were actually acquired, so finally releases only those;
		// if the destination acquire throws, the source is still released.
		boolean sourceAcquired = false;
		boolean destinationAcquired = false;
		
		int sourceLength = -1;
		
		try
		{
			byteArrayExSource = (FREByteArray)objects[0];
			
			int sourceWidth = objects[1].getAsInt();
			int sourceHeight = objects[2].getAsInt();
			
			byteArrayExDestination = (FREByteArray)objects[3];
			
			int directLength = objects[4].getAsInt(); 
			
			byteArrayExSource.acquire();
			sourceAcquired = true;
			byteArrayExDestination.acquire();
			destinationAcquired = true;
			
			sourceLength = FnCompressBitmapRLE
					.nativeCompressBitmapRLE(byteArrayExSource.getBytes(), sourceWidth, sourceHeight, byteArrayExDestination.getBytes(), directLength);
			
		}
		catch (Exception e)
		{
			sourceLength = -1;
			
		}
		finally
		{
			if (sourceAcquired)
				try
				{
					byteArrayExSource.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			if (destinationAcquired)
				try
				{
					byteArrayExDestination.release();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
		}
		
		FREObject result = null;
		try
		{
			result = FREObject.newObject(sourceLength);
		}
		catch (FREWrongThreadException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
