/*
 * Checks the cameraroll and utils contexts against a media provider seeded in setUp with two
 * images in two DCIM folders: a 3x2 red PNG in Camera and a 4x4 blue JPEG in Trip. The tests cover
 * browsing albums, image and thumbnail requests with their completion events, adding an image to
 * the store, and resolving or copying content URIs. assertColour accepts either channel order in
 * decoded pixels, so the same checks hold on the host and on a device.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bytes;
import static com.adobe.ttpixel.extension.Host.call;
import static com.adobe.ttpixel.extension.Host.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.android.providers.media.MediaProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraRollTest
{
  private Activity activity;
  private FREContext roll;
  private File png;
  private Uri pngUri;

  /** A file of one colour, and its media-store row, as the device's media scanner would make it. */
  private Uri store(File file, String format, int rgb, int width, int height, long taken) throws Exception
  {
    // Every pixel gets the one colour, so any pixel index can be checked later.
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < width; x++)
      for (int y = 0; y < height; y++)
        image.setRGB(x, y, rgb);
    // Creates the album folder, such as DCIM/Camera, before the file is written.
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file))
    {
      ImageIO.write(image, format, out);
    }
    // Only these columns are filled, and browsesAlbums reads them back.
    ContentValues row = new ContentValues();
    row.put("_data", file.getPath());
    row.put("_display_name", file.getName());
    // Cuts the name at its first dot, so red.png becomes red.
    row.put("title", file.getName().replaceAll("\\..*", ""));
    // The value is fixed at 90 so that browsesAlbums can assert it on every photo.
    row.put("orientation", 90);
    row.put("datetaken", taken);
    return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
  }

  @Before
  public void setUp() throws Exception
  {
    activity = Host.activity();
    // Registers the provider under the media authority, so the inserts in store and the contexts'
    // queries reach it.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    roll = Host.context("cameraroll");
    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    png = new File(dcim, "Camera/red.png");
    // This keeps the red PNG's row URI, whose id later serves as the thumbnail id.
    pngUri = store(png, "png", 0xf01010, 3, 2, 2000);
    store(new File(dcim, "Trip/blue.jpg"), "jpg", 0x1010f0, 4, 4, 1000);
  }

  private static void assertColour(int red, int blue, int pixel)
  {
    // The host decodes to B, G, R, A (Skia) where a device gives R, G, B, A.
    int high = (pixel >> 16) & 0xff, low = pixel & 0xff;
    // Alpha must be fully opaque.
    assertEquals(0xff, pixel >>> 24);
    // Red and blue may sit in either outer byte, each within 8. For example, 0xfff01010 passes
    // with high 0xf0 and low 0x10, and 0xff1010f0 passes with the two swapped.
    assertTrue(Integer.toHexString(pixel), Math.abs(high - red) <= 8 && Math.abs(low - blue) <= 8
        || Math.abs(high - blue) <= 8 && Math.abs(low - red) <= 8);
  }

  @Test
  public void browsesAlbums() throws Exception
  {
    // browseImages returns null at once. The albums arrive in a browseImages event whose first
    // field is a JSON array.
    assertNull(call(roll, "browseImages"));
    String[] event = Host.event(roll, "browseImages", 5000);
    assertNotNull(event);
    JSONArray albums = new JSONArray(event[0]);
    // There is one album per folder: Camera and Trip.
    assertEquals(2, albums.length());
    for (int i = 0; i < 2; i++)
    {
      JSONObject album = albums.getJSONObject(i);
      assertEquals("album", album.getString("type"));
      JSONObject photo = album.getJSONArray("photos").getJSONObject(0);
      // An album's id is the folder that holds its photos, and its title is that folder's last
      // name.
      assertEquals(album.getString("id"), new File(photo.getString("url")).getParent());
      assertEquals(new File(album.getString("id")).getName(), album.getString("title"));
      assertEquals("photo", photo.getString("type"));
      assertEquals(90, photo.getInt("orientation"));
      if (album.getString("title").equals("Camera"))
      {
        // A photo's id is the media row id returned by the insert.
        assertEquals(Long.toString(ContentUris.parseId(pngUri)), photo.getString("id"));
        assertEquals("red.png", photo.getString("displayName"));
        assertEquals("red", photo.getString("title"));
      }
    }
  }

  @Test
  public void requestsImagesAndThumbnails() throws Exception
  {
    call(roll, "requestImage", "r1", png.getPath());
    String[] loaded = Host.event(roll, "imageLoadingComplete", 5000);
    JSONObject info = new JSONObject(loaded[0]);
    assertEquals("r1", info.getString("id"));
    // The width arrives as a string: 3 for the red PNG.
    assertEquals("3", info.getString("width"));
    FREBitmapData image = (FREBitmapData) call(roll, "getImage", "r1");
    assertEquals(2, image.getProperty("height").getAsInt());
    // Index 5 is the last pixel of the 3x2 image, at row 1, column 2.
    assertColour(0xf0, 0x10, pixels(image)[5]);
    // A loaded image can be fetched only once; a second getImage returns null.
    assertNull(call(roll, "getImage", "r1"));

    String id = Long.toString(ContentUris.parseId(pngUri));
    call(roll, "requestThumbnail", id);
    assertEquals(id, new JSONObject(Host.event(roll, "thumbnailLoadingComplete", 5000)[0]).getString("id"));
    FREBitmapData thumbnail = (FREBitmapData) call(roll, "getThumbnail", id);
    assertColour(0xf0, 0x10, pixels(thumbnail)[0]);

    // Cleared so that the wait below cannot match the earlier thumbnail event.
    roll.events.clear();
    call(roll, "requestThumbnail", "999");
    // An unknown id still sends the completion event, with an empty payload, and has no thumbnail
    // to fetch.
    assertEquals("", Host.event(roll, "thumbnailLoadingComplete", 5000)[0]);
    assertNull(call(roll, "getThumbnail", "999"));
    call(roll, "requestImage", "r2", png.getPath());
    // cancelPendingRequests returns null, and afterwards getImage finds nothing for r2.
    assertNull(call(roll, "cancelPendingRequests"));
    assertNull(call(roll, "getImage", "r2"));
  }

  @Test
  public void addsImagesAndResolvesUris() throws Exception
  {
    byte[] content = Files.readAllBytes(png.toPath());
    // The arguments are a request id, the encoded bytes, a flag, a title and a description. The
    // query below finds the row by its title.
    assertTrue(call(roll, "addImage", "a1", bytes(content), true, "Sunset", "A nice one").getAsBool());
    try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        new String[] { "_data", "title", "description", "mime_type" }, "title=?", new String[] { "Sunset" }, null))
    {
      assertTrue(row.moveToFirst());
      File added = new File(row.getString(0));
      // The new file lands in a folder directly inside Pictures, so its grandparent is Pictures.
      assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), added.getParentFile().getParentFile());
      assertArrayEquals(content, Files.readAllBytes(added.toPath()));
      assertEquals("A nice one", row.getString(2));
      assertEquals("image/png", row.getString(3));
    }

    // resolveImageContentURI maps a content URI to the row's _data path.
    assertEquals(png.getPath(), call(Host.context("utils"), "resolveImageContentURI", pngUri.toString()).getAsString());
    File copy = new File(activity.getCacheDir(), "copy.png");
    assertTrue(call(Host.context("utils"), "copyURIContentToFile", pngUri.toString(), copy.getPath()).getAsBool());
    assertArrayEquals(content, Files.readAllBytes(copy.toPath()));
    File second = new File(activity.getCacheDir(), "second.png");
    // copyURIContentToFile takes a file URI as well as a content URI.
    assertTrue(call(Host.context("utils"), "copyURIContentToFile", Uri.fromFile(png).toString(), second.getPath()).getAsBool());
    assertArrayEquals(content, Files.readAllBytes(second.toPath()));
    // A content URI with no matching row yields false.
    assertFalse(call(Host.context("utils"), "copyURIContentToFile", "content://media/external/images/media/999", second.getPath()).getAsBool());

    // With external storage removed, addImage returns false.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    assertFalse(call(roll, "addImage", "a2", bytes(content), true, "Other", null).getAsBool());
  }

  @Test
  public void anEmptyStoreSendsNoAlbums() throws Exception
  {
    // Empties the store, so browsing finds no albums and sends no event at all.
    activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
    call(roll, "browseImages");
    assertNull(Host.event(roll, "browseImages", 1000));
  }
}
