/*
 * Backs the printing extension context. isPrintingAvailable asks the package manager whether any
 * activity accepts the print intent for a given MIME type. print copies the image bytes into a
 * uniquely named file in a .printer folder under the app's external files directory, then starts
 * that intent with the file's URI. Each file passed to an intent is recorded in iFiles and stays
 * on disk until cleanup or dispose deletes all of them.
 */
package com.adobe.ttpixel.extension;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.printer.FnCleanup;
import com.adobe.ttpixel.extension.printer.FnIsPrintingAvailable;
import com.adobe.ttpixel.extension.printer.FnPrint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class TTPixelExtensionContextPrinter extends com.adobe.fre.FREContext
{
	private static final String PRINT_FOLDER = ".printer";
	/**
	 * This is a shared template that each call clones before setType or setDataAndType; those
	 * setters change the Intent they are called on, so without the clone the static instance would
	 * keep the last MIME type and file.
	 */
	private static final Intent PRINT_INTENT = new Intent("org.androidprinting.intent.action.PRINT").addCategory(Intent.CATEGORY_DEFAULT);
	
	private Vector<File> iFiles = new Vector<File>();
	
	private void doCleanup()
	{
		while (!iFiles.isEmpty())
		{
			// Files are taken from the front until the list is empty; the result of delete is
			// ignored, so a file that cannot be deleted is still dropped from the list.
			iFiles.remove(0).delete();
		}
	}

	private File saveImage(ByteBuffer src, String type)
	{
		File result = null;

		// External storage not available
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return result;

		// Copy ByteBuffer contents
		byte[] buffer = new byte[src.capacity()];
		src.rewind();
		src.get(buffer);
		
		File dir = new File(getActivity().getExternalFilesDir(null), PRINT_FOLDER);
		dir.mkdirs();

		// Create FileName
		String file = UUID.randomUUID().toString();
		// For example, image/png yields png and a name like <uuid>.png; an unknown type yields
		// null, and the file then gets no extension.
		String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		if (ext != null) {
			file += ".";
			file += ext;
		}
		file = new File(dir, file).getAbsoluteFile().toString();
		
		try (FileOutputStream fo = new FileOutputStream(file))
		{
			fo.write(buffer);
			fo.close();
			// This is set only after the write succeeds, so any failure, including a folder that
			// mkdirs could not create, returns null.
			result = new File(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	@Override
	public void dispose() 
	{
		doCleanup();
	}

	@Override
	public Map<String, FREFunction> getFunctions() 
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("isPrintingAvailable", new FnIsPrintingAvailable());
		functionMap.put("print", new FnPrint());
		functionMap.put("cleanup", new FnCleanup());
		return functionMap;
	}
	
	public FREObject isPrintingAvailable(FREObject[] args) 
	{
		boolean result = false;
		try
		{
			String type = args[0].getAsString();
			Intent intent = ((Intent)PRINT_INTENT.clone()).setType(type);
			// The result is true only if at least one activity resolves; any exception, such as a
			// missing argument, leaves it false.
			result = getActivity().getPackageManager().queryIntentActivities(intent, 0).size() > 0;
		}
		catch (Exception e)
		{
		}
		
		try {
			return FREObject.newObject(result);
		} catch (FREWrongThreadException e) 
		{
		}
		return null;
	}

	public FREObject print(FREObject[] args) 
	{
		FREByteArray image = (FREByteArray)args[0];
		boolean result = false;
		try
		{
			String type = args[1].getAsString();
			// The byte array is acquired before getBytes and released in finally, even if saving
			// or starting the activity throws.
			image.acquire();
			try
			{
				File file = saveImage(image.getBytes(), type);
				if (file != null)
				{
					iFiles.add(file);
					Intent intent = ((Intent)PRINT_INTENT.clone()).setDataAndType(Uri.fromFile(file), type);
					getActivity().startActivity(intent);
					result = true;
				}
			}
			finally
			{
				image.release();
			}
		}
		catch (Exception e)
		{
		}
		
		try {
			return FREObject.newObject(result);
		} catch (FREWrongThreadException e) 
		{
		}
		return null;
	}

	public FREObject cleanup(FREObject[] args) 
	{
		doCleanup();
		return null;
	}
}
