/*
 * Turns a content URI into a file path by taking its trailing numeric ID, querying the external
 * images table for that ID and reading the data column of the first row. The path is returned, or
 * a null value when there are no arguments, no row, or any step throws. The cursor is closed in
 * every case.
 */
package com.adobe.ttpixel.extension.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.MediaColumns;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

public class FnResolveImageContentURI implements FREFunction
{
	@Override
	public FREObject call(FREContext context, FREObject[] args) 
	{
		FREObject 		result 	= null;
		String 			url 	= null;
		Cursor 			cursor 	= null;
		ContentResolver cr 		= null;
		
		String[] filePathColumn = { MediaColumns.DATA };
		
		try
		{
			if (args.length > 0)
			{
				// parseId reads the last path segment as a number, so ".../media/42" gives "_id =
				// 42"; a non-numeric tail throws and ends in a null result.
				String selection = MediaColumns._ID + " = " + ContentUris.parseId(Uri.parse(args[0].getAsString()));
				
				if ((cr = context.getActivity().getContentResolver()) != null)
				{
					cursor = cr.query(Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, selection, null, null);
				
					if ((cursor != null) && (cursor.getCount() > 0))
					{
						int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
						
						cursor.moveToFirst();
						url = cursor.getString(columnIndex);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		try
		{
			result = FREObject.newObject(url);
		} 
		catch (FREWrongThreadException e) 
		{
			e.printStackTrace();
		}

		return result;
	}
}
