// Stand-in for the Android host's media store (the system's MediaProvider, authority "media"),
// which Robolectric lacks. The host side (the example, the tests) registers it, as Android would
// have it: Robolectric.setupContentProvider(MediaProvider.class, "media"). It keeps the images
// table of external storage (rows that point at image files on disk) and an empty thumbnails table
// in an in-memory SQLite database, and answers queries, inserts and file opens on them.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                + " title TEXT, description TEXT, mime_type TEXT, _size INTEGER, orientation INTEGER, datetaken INTEGER,"
                + " date_added INTEGER, date_modified INTEGER)");
        database.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT, image_id INTEGER, kind INTEGER, _data TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        if (uri.getPath().startsWith(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI.getPath()))
            return "thumbnails";
        if (uri.getPath().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.getPath()))
            return "images";
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getLastPathSegment().matches("\\d+"))
            return database.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        return database.query(table(uri), projection, "_id=?", new String[] { uri.getLastPathSegment() }, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor row = query(uri, new String[] { "_data" }, null, null, null)) {
            if (!row.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(row.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /**
     * Changes no row and gives 0, unlike Android's MediaProvider, which applies the values and
     * counts the rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete(table(uri), selection, selectionArgs);
    }

    /**
     * Gives null for every uri, unlike Android, which names the MIME type of the rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
