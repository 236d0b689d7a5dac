/*
 * Writes the bytes of an ActionScript ByteArray to a file in "PSTouch-temp" under the app's
 * external files directory. It returns the file's absolute path, or a string starting with
 * "error". The arguments are the byte array, MIME type, file name and a no-clear flag. The
 * extension comes first from a local table, then from TTPixelExtensionContextEmail, and is empty
 * if neither knows the type. The byte array is acquired only around the write and released in the
 * finally block.
 */
package com.adobe.ttpixel.extension.mail;

import android.app.Activity;
import android.os.Environment;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextEmail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.util.UUID;

public class FnSaveFile implements FREFunction 
{
	/**
	 * Knows a single MIME type, compared in lower case, mapped to ".psdx"; every other type gives
	 * null so the caller falls back to the shared lookup.
	 */
	private String getExtensionForMimeTypePrivate(String mimeType)
	{
		String  extension = null;
		
		mimeType = mimeType.toLowerCase();
		
		if ("application/vnd.adobe.pstouch".equals(mimeType))
		{
			extension = ".psdx";
		}
		
		return extension;
	}	
	// ____________________________________________________________________________________
	//
	// FREFunction implementation
	//
	// ____________________________________________________________________________________
	//
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		TTPixelExtensionContextEmail email = (TTPixelExtensionContextEmail)context;
		
		// Stays "error" when an exception is thrown before a path or the mount message is set.
		String tempPath = "error";
		{
			// Set only after acquire succeeds, so the finally block never releases an array that
			// was not acquired.
			boolean releaseByteBuffer = false;
			FREByteArray byteArray = null;
			
			try 
			{
				byteArray = (FREByteArray)args[0];
				String mimeType = args[1].getAsString();
				String fileName = args[2].getAsString();
				boolean noClear = args[3].getAsInt() != 0;
				
				Activity activity = context.getActivity();
				
				String extStorageState = Environment.getExternalStorageState();
				
				if(Environment.MEDIA_MOUNTED.equals(extStorageState))
				{
					String extension = getExtensionForMimeTypePrivate(mimeType);
					
					if (null == extension)
					{
						extension = TTPixelExtensionContextEmail.getExtensionForMimeType(mimeType);
						
						if (null == extension)
						{
							extension = "";
						}
					}
				
					File externalFilesDir = activity.getExternalFilesDir(null);
					
					File psTouchDir = new File(externalFilesDir, "PSTouch-temp");
					
					// A zero flag wipes earlier temp files before this one is written.
					if (!noClear)
					{
						TTPixelExtensionContextEmail.deleteDirectory(psTouchDir);
					}
					psTouchDir.mkdirs();
					
					String tempName = (fileName == null || fileName.isEmpty() ? UUID.randomUUID().toString() : fileName) + extension;
					
			        File targetFile = new File(psTouchDir, tempName);
			        
					 // An existing file of the same name is kept and then overwritten by the
					 // stream below.
					 if (!targetFile.exists())
						{
							targetFile.createNewFile(); 
						}
					
					try (FileOutputStream os = new FileOutputStream(targetFile))
					{
						// acquire must come before getBytes; the ByteBuffer is only usable until
						// release in the finally block.
						byteArray.acquire();
						releaseByteBuffer = true;
						
						ByteBuffer byteBuffer = byteArray.getBytes();
						
						WritableByteChannel channel = Channels.newChannel(os);
						channel.write(byteBuffer);
						channel.close();
						os.close();
					}
	
					tempPath = targetFile.getAbsolutePath();
				}
				else
				{
					tempPath = "error: Media not mounted";
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				if (releaseByteBuffer)
				{
				    try
					{
						byteArray.release();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
	    // Wraps whichever result string was set, including the error strings.
	    try 
		{
			return FREObject.newObject(tempPath);
		} 
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
			
			return null;
		}
	}
}
