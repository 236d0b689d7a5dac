package com.adobe.ttpixel.extension;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.mail.FnCopyFile;
import com.adobe.ttpixel.extension.mail.FnReleaseFile;
import com.adobe.ttpixel.extension.mail.FnSaveFile;
import com.adobe.ttpixel.extension.mail.FnSendMail;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * FRE context that writes files to attach and shares them by mail. The files that sendMail
 * attaches are recorded in files until releaseFile or dispose deletes them.
 */
public class TTPixelExtensionContextEmail extends com.adobe.fre.FREContext
{
	/**
	 * Only sendMail adds here. Both releaseFile and dispose empty the list after deleting.
	 */
	public List<Uri> files = new ArrayList<Uri>();

	/**
	 * The extension with its dot for a MIME type, e.g. ".png" for "image/png"; null when unknown.
	 */
	public static String getExtensionForMimeType(String mimeType)
	{
		// MimeTypeMap returns the extension without its dot, e.g. "png".
		String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
		return extension == null ? null : "." + extension;
	}

	/**
	 * Deletes the directory with everything below it; true when it is gone.
	 */
	public static boolean deleteDirectory(File directory)
	{
		// listFiles returns null for a non-directory or on an I/O error. Then only the delete of
		// the path itself is tried.
		File[] children = directory.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				// A child that fails to delete is not reported here; it shows up as the final
				// delete failing on a non-empty directory.
				if (child.isDirectory())
					deleteDirectory(child);
				else
					child.delete();
			}
		}
		// True also when the directory did not exist to begin with.
		return directory.delete() || !directory.exists();
	}

	private void deleteFiles()
	{
		for (Uri uri : files)
		{
			// The URI's path is used as a file path. A failed delete is ignored, and the entry is
			// cleared anyway.
			new File(uri.getPath()).delete();
		}
		files.clear();
	}

	@Override
	public void dispose()
	{
		deleteFiles();
	}

	@Override
	public Map<String, FREFunction> getFunctions()
	{
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put("sendMail", new FnSendMail());
		functionMap.put("saveFile", new FnSaveFile());
		functionMap.put("copyFile", new FnCopyFile());
		functionMap.put("releaseFile", new FnReleaseFile());
		return functionMap;
	}

	/**
	 * Ignores its arguments and always returns null.
	 */
	public FREObject releaseFile(FREObject[] args)
	{
		deleteFiles();
		return null;
	}
}
