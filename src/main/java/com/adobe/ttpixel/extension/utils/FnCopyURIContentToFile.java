/*
 * Copies the content behind a URI string into a file path. It reads through the activity's content
 * resolver in 128 KiB chunks. It returns a Boolean that is true only when opening, copying and
 * closing all succeed.
 */
package com.adobe.ttpixel.extension.utils;

import android.net.Uri;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FnCopyURIContentToFile implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] objects)
	{
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		boolean result = true;

		try
		{
			String srcPath = objects[0].getAsString();
			String destinationFilePath = objects[1].getAsString();

			Uri uri = Uri.parse(srcPath);
			inputStream = context.getActivity().getContentResolver().openInputStream(uri);
			outputStream = new FileOutputStream(destinationFilePath);

			byte[] buffer = new byte[128 * 1024];
			int len;
			// read returns -1 at end of stream, which ends the loop; each write copies only the
			// len bytes actually read.
			while ((len = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, len);
			}
			
			
			// Closing and nulling here leaves finally to close streams only on the error path; a
			// close that throws here lands in the catch and yields false.
			inputStream.close();
			inputStream = null;
			outputStream.close();
			outputStream = null;
		}
		catch (Exception e)
		{
			result = false;
			e.printStackTrace();
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{

				}
			}
			// Unlike a failing input close, which is ignored, a failing output close turns the
			// result false.
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					result = false;
				}
			}
		}

		FREObject freObject = null;
		try
		{
			freObject = FREObject.newObject(result);
		}
		catch (Exception e)
		{

		}
		
		return freObject;
	}
}
