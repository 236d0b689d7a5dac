package com.adobe.ttpixel.extension.cameraroll;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.TTPixelExtensionContextCameraRoll;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * FnBrowseImages is giving the list of images in the database
 **/
public class FnBrowseImages
    implements FREFunction
{

    private static final String   TAG_BROWSE_IMAGES = "browseImages" ;

    private static final String[] BROWSE_PROJECTION =
    {
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.TITLE,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.DATE_TAKEN,
    };

   //-------------------------------------
   //    Method(s)
   //-------------------------------------
    @Override
    public FREObject call(FREContext context, FREObject[] args)
    {
        // The query runs on a worker thread, so this call always returns null and the result
        // arrives later as a status event tagged "browseImages".
        final TTPixelExtensionContextCameraRoll fwdContext = (TTPixelExtensionContextCameraRoll)context ;
        final Activity activity = fwdContext.getActivity() ;

        // As Asynchronous process with new thread
        new Thread (new Runnable()
        {
            /**
             * Create a new empty album for this id
             * @param id            id of an album
             * @return JSON object  an album
             */
            protected JSONObject createAlbum( String id )
            {
                // Builds the album object handed back to ActionScript; its photo list starts empty
                // and is filled as images with the same folder are read.
                JSONObject newAlbum = new JSONObject()
                ;
                try
                {
                    newAlbum.put( "id"    , id   ) ;
                    newAlbum.put( "title" , getAlbumNameForID( id ) ) ;
                    newAlbum.put( "type"  , "album" ) ;
                    newAlbum.put( "photos", new JSONArray() ) ;
                }
                catch (Exception e)
                { /*  At this time, Do nothing   */ }
                return newAlbum ;
            }

            /**
             * Get the album corresponding to this id,
             *   creating a new album if none exists
             * @param id            id of an album
             * @param albumMap      album container
             * @return JSON object  an album
             */
            protected JSONObject getAlbumForID ( String id, Map<String, JSONObject> albumMap )
            {
                JSONObject existingAlbum ;
                // One album per folder id, so every image in a folder is added to the same object.
                if (albumMap.containsKey(id))
                {
                    existingAlbum = albumMap.get(id) ;
                }
                else
                {
                    existingAlbum = createAlbum(id) ;
                    albumMap.put(id, existingAlbum) ;
                }
                return existingAlbum ;
            }

            /**
             * @param path      path of the photo
             * @return String   album id of this photo
             */
            protected String getAlbumIDFromPath ( String path )
            {
                // The album id is the folder part of the file path, e.g.
                // "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". A path with no "/"
                // makes lastIndexOf return -1 and substring throws, so run passes such rows over.
                return path.substring( 0, path.lastIndexOf("/") ) ;
            }

            /**
             * @param id        id of an album
             * @return String   album name (last segment of its path)
             */
            protected String getAlbumNameForID ( String id )
            {
                // For "/sdcard/DCIM/Camera" this gives "Camera"; an id with no "/" is returned
                // whole.
                return id.substring( id.lastIndexOf("/") + 1, id.length() ) ;
            }

            @Override
            public void run()
            {
                // Prepare a looper for this worker thread
                Looper.prepare() ;

                Map<String, JSONObject> albums = new HashMap<String, JSONObject> () ;
                Cursor imageCursor = null ;

                try
                {
                    // Images are sorted newest first by date taken, so each album's photo list
                    // keeps that order.
                    imageCursor = activity.getContentResolver().query
                            ( MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            , BROWSE_PROJECTION
                            , null, null, MediaStore.Images.Media.DATE_TAKEN + " desc"
                            ) ;

                    if (imageCursor != null)
                    {
                        // An empty query result dispatches no event at all, so the caller gets no
                        // reply rather than an empty list.
                        if (imageCursor.moveToFirst())
                        {
                            JSONArray photos = new JSONArray() ;
                            do
                            {
                                // A row with no file path, or none in a folder, is in no album.
                                String path = imageCursor.getString(1) ;
                                if (null == path || path.lastIndexOf("/") < 0)
                                {
                                    continue ;
                                }
                                JSONObject photo = new JSONObject() ;

                                // Column 5 of the projection is the orientation
                                String imageOrientation
                                    = imageCursor.getString(5)
                                    ;
                                // A missing or non-numeric orientation is reported as 0 instead of
                                // failing the image.
                                int orientation = 0 ;
                                if (null != imageOrientation)
                                {
                                    try
                                    {
                                        orientation = Integer.valueOf(imageOrientation) ;
                                    }
                                    catch (Exception e)
                                    {
                                        Log.e( TAG_BROWSE_IMAGES, e.getMessage()) ;
                                    }
                                }

                                // Column indexes follow BROWSE_PROJECTION order; changing that
                                // array means changing these numbers.
                                photo.put( "id"         , imageCursor.getString(0) ) ;
                                photo.put( "url"        , path ) ;
                                photo.put( "displayName", imageCursor.getString(2) ) ;
                                photo.put( "title"      , imageCursor.getString(3) ) ;
                                photo.put( "type"       , "photo" ) ;
                                photo.put( "orientation", orientation ) ;

                                JSONObject album = getAlbumForID
                                                    (
                                                        getAlbumIDFromPath
                                                            (path)
                                                        , albums
                                                    ) ;
                                // The same photo object goes into its album and into the flat
                                // list; only the album list is sent back.
                                album.getJSONArray("photos").put( photo ) ;
                                photos.put( photo ) ;
                            } while (imageCursor.moveToNext()) ;

                            JSONArray albumList = new JSONArray() ;

                            // HashMap iteration order is unspecified, so albums are not returned
                            // in any set order.
                            for (Map.Entry<String, JSONObject> item : albums.entrySet())
                            {
                                albumList.put(item.getValue()) ;
                            }

                            String responseData = albumList.toString() ;
                            fwdContext.dispatchStatusEventAsync( responseData, TAG_BROWSE_IMAGES ) ;
                        }
                    }
                }
                catch (Exception e)
                {
                    Log.e( TAG_BROWSE_IMAGES, e.getMessage()) ;
                }
                finally
                {
                    // Closing in finally frees the cursor even when building the JSON fails
                    // partway.
                    if (imageCursor != null) imageCursor.close() ;
                }
            }
        }).start() ;
        
        return null ;
    }
}
