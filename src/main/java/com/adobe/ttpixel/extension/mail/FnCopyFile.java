/*
 * Copies a file named by the caller into a "PSTouch-temp" folder under the app's external files
 * directory. It returns the copy's absolute path, or a string starting with "error:". call reads
 * four arguments: source path, MIME type, file name and a no-clear flag. Unless the flag is set,
 * it first deletes the temp folder, then recreates it, and names the copy from the file name plus
 * an extension looked up from the MIME type. copyFile streams the bytes across and closes both
 * streams on success or failure.
 */
package com.adobe.ttpixel.extension.mail;

import android.app.Activity;
import android.os.Environment;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextEmail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class FnCopyFile implements FREFunction 
{
	// _________________________________________________________________________________________________
	//
	// Constants 
	// 
	// _________________________________________________________________________________________________
	//
	private static final int BUFFER_SIZE = 64 * 1024; // 64 kB 
	// _________________________________________________________________________________________________
	//
	// Helper functions 
	// 
	// _________________________________________________________________________________________________
	//
	protected static void copyFile(File src, File dst) throws FileNotFoundException, IOException 
	{
	    // Both streams start as null so the finally block closes only those that were opened; if
	    // opening src throws, dst is never created.
	    FileInputStream inStream = null;
	    FileOutputStream outStream = null;
	    
	    try 
	    {
			inStream = new FileInputStream(src);
			outStream = new FileOutputStream(dst);
			byte[] buffer = new byte[BUFFER_SIZE];
		    
		    int bytesRead;
		    // read returns -1 only at end of stream, and each pass writes just bytesRead bytes; a
		    // 150 kB file goes out as 64, 64 and 22 kB chunks.
		    while ((bytesRead = inStream.read(buffer)) != -1) 
		    {
		          outStream.write(buffer, 0, bytesRead);
		    }
		}
	    finally 
	    {
	    	// Close failures are only printed, so they cannot replace an exception thrown by the
	    	// copy loop.
	    	if (null != inStream)
	    	{
	    		try
		    	{
		    		inStream.close();
		    	}
		    	catch (IOException e)
		    	{
		    		e.printStackTrace();
		    	}
	    	}
	    	
	    	if (null != outStream)
	    	{
	    		try
		    	{
		    		outStream.close();
		    	}
		    	catch (IOException e)
		    	{
		    		e.printStackTrace();
		    	}
	    	}
		}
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
		try 
		{
			String srcFilePath = args[0].getAsString();
			String mimeType = args[1].getAsString();
			String fileName = args[2].getAsString();
			// Any non-zero int keeps files already in the temp folder.
			boolean noClear = args[3].getAsInt() != 0;
			
			Activity activity = context.getActivity();
			
			String extStorageState = Environment.getExternalStorageState();
			
			if(Environment.MEDIA_MOUNTED.equals(extStorageState))
			{
				String extension = TTPixelExtensionContextEmail.getExtensionForMimeType(mimeType);
			
				File externalFilesDir = activity.getExternalFilesDir(null);
				
				File psTouchDir = new File(externalFilesDir, "PSTouch-temp");
				
				if (!noClear)
				{
					TTPixelExtensionContextEmail.deleteDirectory(psTouchDir);
				}
				psTouchDir.mkdirs();
				
				// A null or empty name becomes a random UUID; for example "photo" with ".jpg"
				// gives "photo.jpg".
				String tempName = (fileName == null || fileName.isEmpty() ? UUID.randomUUID().toString() : fileName).concat(extension);
				
				File srcFile = new File(srcFilePath);
			    File dstFile = new File(psTouchDir, tempName);
			    
				copyFile(srcFile, dstFile);
				
				return FREObject.newObject(dstFile.getAbsolutePath());
			}
			else
			{
				return FREObject.newObject("error: Media not mounted");
			}
		}
		catch (Exception e) 
		{
			// Any exception, including a bad argument or a failed copy, falls through to the
			// generic error string below.
			e.printStackTrace();
		}
		
		try 
		{
			return FREObject.newObject("error: Unhandled Exception");
			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			
			// Reached only if even the error string cannot be wrapped.
			return null;
		}
	}
}
