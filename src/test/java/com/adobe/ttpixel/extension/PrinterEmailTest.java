/*
 * Checks the printer and email contexts against Robolectric's package manager, activity and
 * external storage. The printer reports whether an activity handles a print intent for a MIME
 * type. It writes the bytes under the external files dir's .printer folder and starts that
 * activity on the file, which cleanup or dispose later deletes. The email context saves ByteArrays
 * or copies files into PSTouch-temp, naming the extension from the MIME type, and sends files
 * through a chooser. releaseFile deletes them. With storage removed, both contexts report failure.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bytes;
import static com.adobe.ttpixel.extension.Host.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PrinterEmailTest
{
  /**
   * Five bytes whose round trip shows each file is written whole.
   */
  private static final byte[] CONTENT = { 1, 2, 3, 4, 5 };
  private Activity activity;

  @Before
  public void setUp()
  {
    activity = Host.activity();
  }

  @Test
  public void printerWritesStartsAndCleansUp() throws Exception
  {
    FREContext printer = Host.context("printer");
    // With no print activity registered, printing is unavailable.
    assertFalse(call(printer, "isPrintingAvailable", "image/png").getAsBool());

    // Registers a fake activity whose filter takes the PRINT action, the default category and only
    // image/png, so PDF stays unavailable.
    ComponentName printActivity = new ComponentName("org.androidprinting", "org.androidprinting.Print");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(printActivity);
    IntentFilter filter = new IntentFilter("org.androidprinting.intent.action.PRINT");
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addDataType("image/png");
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(printActivity, filter);
    assertTrue(call(printer, "isPrintingAvailable", "image/png").getAsBool());
    assertFalse(call(printer, "isPrintingAvailable", "application/pdf").getAsBool());

    assertTrue(call(printer, "print", bytes(CONTENT), "image/png").getAsBool());
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals("org.androidprinting.intent.action.PRINT", started.getAction());
    // The intent's data is a file URI whose path names the written copy.
    File written = new File(started.getData().getPath());
    assertEquals(new File(activity.getExternalFilesDir(null), ".printer"), written.getParentFile());
    assertTrue(written.getName().endsWith(".png"));
    assertArrayEquals(CONTENT, Files.readAllBytes(written.toPath()));
    // cleanup returns nothing and deletes the file.
    assertNull(call(printer, "cleanup"));
    assertFalse(written.exists());

    assertTrue(call(printer, "print", bytes(CONTENT), "image/png").getAsBool());
    written = new File(shadowOf(activity).getNextStartedActivity().getData().getPath());
    // Disposing the context also deletes the file of a print that was never cleaned up.
    printer.dispose();
    assertFalse(written.exists());

    // With storage removed, print fails instead of writing.
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    assertFalse(call(printer, "print", bytes(CONTENT), "image/png").getAsBool());
  }

  @Test
  public void emailSavesCopiesSendsAndReleases() throws Exception
  {
    FREContext email = Host.context("email");
    // Arguments are bytes, MIME type, base name and a flag; the result is the saved path, e.g.
    // picture with image/png gives PSTouch-temp/picture.png.
    File saved = new File(call(email, "saveFile", bytes(CONTENT), "image/png", "picture", 0).getAsString());
    assertEquals(new File(activity.getExternalFilesDir(null), "PSTouch-temp/picture.png"), saved);
    assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));
    // application/vnd.adobe.pstouch maps to .psdx, and flag 1 keeps picture.png in the folder.
    String psdx = call(email, "saveFile", bytes(CONTENT), "application/vnd.adobe.pstouch", "doc", 1).getAsString();
    assertTrue(psdx.endsWith("PSTouch-temp/doc.psdx"));
    assertTrue(saved.exists());

    File copied = new File(call(email, "copyFile", saved.getPath(), "image/png", "copy", 1).getAsString());
    assertArrayEquals(CONTENT, Files.readAllBytes(copied.toPath()));
    // Without noClear the folder is wiped first.
    File other = new File(call(email, "copyFile", saved.getPath(), "image/jpeg", "", 1).getAsString());
    // image/jpeg maps to .jpg, and an empty base name still yields a file.
    assertTrue(other.getName().endsWith(".jpg"));
    FREByteArray content = bytes(CONTENT);
    // Flag 0 wipes the folder first, removing saved and copied before fresh is written.
    File fresh = new File(call(email, "saveFile", content, "image/png", "fresh", 0).getAsString());
    assertFalse(copied.exists());
    assertFalse(saved.exists());

    // The nonexistent path is skipped; with one real file left, sendMail uses ACTION_SEND with a
    // single stream inside a chooser.
    assertTrue(call(email, "sendMail", "Subject", "Text", "image/png", new Object[] { fresh.getPath(), "/no/such/file" }).getAsBool());
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    // The chooser carries the real send intent under EXTRA_INTENT.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals(Uri.fromFile(fresh), send.getParcelableExtra(Intent.EXTRA_STREAM));
    assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT));

    // One ByteArray saved twice is written whole both times.
    File second = new File(call(email, "saveFile", content, "image/png", "second", 1).getAsString());
    assertArrayEquals(CONTENT, Files.readAllBytes(second.toPath()));
    assertTrue(call(email, "sendMail", "S", "T", "image/png", new Object[] { fresh.getPath(), second.getPath() }).getAsBool());
    send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    // Two real files switch to ACTION_SEND_MULTIPLE with both URIs in a list.
    assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
    ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    assertEquals(2, streams.size());

    // releaseFile returns nothing and deletes the files the context saved.
    assertNull(call(email, "releaseFile"));
    assertFalse(fresh.exists());
    assertFalse(second.exists());
    // With no existing file left there is nothing to send, so sendMail fails.
    assertFalse(call(email, "sendMail", "S", "T", "image/png", new Object[] { "/no/such/file" }).getAsBool());

    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
    // Unmounted storage gives an error text instead of a path.
    assertEquals("error: Media not mounted", call(email, "saveFile", bytes(CONTENT), "image/png", "x", 0).getAsString());
    assertEquals("error: Media not mounted", call(email, "copyFile", "/a", "image/png", "x", 0).getAsString());
    // A MIME type that is not a string gives plain error even with storage removed, so the
    // argument check comes before the storage check.
    assertEquals("error", call(email, "saveFile", bytes(CONTENT), 5, "x", 0).getAsString());
  }
}
