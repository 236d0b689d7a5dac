/*
 * Opens the system chooser to share files along with subject and body text. It returns true only
 * if at least one listed path exists and the chooser was started, otherwise false. Paths that do
 * not exist are skipped. One remaining file is sent with ACTION_SEND and a single stream, several
 * with ACTION_SEND_MULTIPLE and a list. The shared URIs are also appended to the context's files
 * list, which outlives this call.
 */
package com.adobe.ttpixel.extension.mail;

import android.content.Intent;
import android.net.Uri;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.adobe.ttpixel.extension.TTPixelExtensionContextEmail;

import java.io.File;
import java.util.ArrayList;

public class FnSendMail implements FREFunction 
{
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
		
		Boolean fileExists = false;
		
	    try 
		{
	    	String subject = args[0].getAsString();
			String description = args[1].getAsString();
			String mimeType = args[2].getAsString();
			FREArray pathsArray = (FREArray) args[3];
			
			// An empty path array leaves the result false and starts no chooser.
			if (0 < pathsArray.getLength())
			{
				ArrayList<Uri> uris = new ArrayList<Uri>();
				
				File file;
				
				for (int i = 0; i < pathsArray.getLength(); ++ i)
				{
					String filePath = pathsArray.getObjectAt(i).getAsString();
					
						file = new File(filePath); 
						
						if ( file.exists() ) 
						{ 
							uris.add(Uri.fromFile(file));
						}
				}
				
			int size = uris.size();
			
			if (0 < size)
			{
				// For example, three paths of which two exist give size 2 and a multiple send.
				boolean singlePart = 1 == size;
				Intent i = new Intent(singlePart ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
				
				i.setType(mimeType);
				
				i.putExtra(Intent.EXTRA_TEXT, description);
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				
				if (singlePart) 
				{
					i.putExtra(Intent.EXTRA_STREAM, uris.get(0));
				}
				else
				{
					i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				}
				
				email.files.addAll(uris);
				
				// A null title lets the system use its default chooser heading.
				context.getActivity().startActivity(Intent.createChooser(i, null));
				
				fileExists = true;
			}
			}
		} 
	    catch (Exception e) 
	    {
			e.printStackTrace();
		}
	    
	    // Also returns false when any exception was thrown above.
	    try 
		{
			return FREObject.newObject(fileExists);
		} 
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
		}
	    
		return null;
	}
}
