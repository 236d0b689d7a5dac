/*
 * Decompresses LZ4 data from a caller's byte array into a bitmap's pixel buffer and returns a
 * boolean saying whether ECUtils.lz4Uncompress gave a non-null result. Both objects are locked
 * only around the native call and released in finally, even if it throws.
 */
package com.adobe.ttpixel.extension.utils;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class FnLz4Uncompress implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREByteArray	srcData		= null;
		FREBitmapData	dest		= null;
		FREObject		result		= null;
		boolean			bResult		= false;
		// These flags record which objects were actually locked, so finally releases only those;
		// if srcData.acquire throws, nothing is released.
		boolean			isSrcAcquired	= false;
		boolean			isDestAcquired	= false;
		
		srcData = (FREByteArray) args[0];
		dest = (FREBitmapData) args[1];
		
		try
		{
			if ((srcData != null) && (dest != null))
			{
				srcData.acquire();
				isSrcAcquired = true;
				
				dest.acquire();
				isDestAcquired = true;
				
				// Only a non-null return counts as success; the returned value itself is not used.
				if (ECUtils.lz4Uncompress(srcData.getBytes(), dest.getBits()) != null)
					bResult = true;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (isSrcAcquired)
					srcData.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			try
			{
				if (isDestAcquired)
					dest.release();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		try 
		{
			result = FREObject.newObject(bResult);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
