/*
 * Drives the camera context's functions by name under Robolectric against two shadow cameras, and
 * checks their results and the events the context posts. Each test opens a device through open.
 * open waits for the open state event, then reaches the context's private camera task by
 * reflection so the test can act as the device by firing frame, focus and picture callbacks.
 * Commands such as setParameters return a boolean at once and report completion later. That report
 * is a command event whose code joins the function name, a number and the tag passed in, and await
 * polls for it while running the main looper.
 */
package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.bitmap;
import static com.adobe.ttpixel.extension.Host.call;
import static com.adobe.ttpixel.extension.Host.object;
import static com.adobe.ttpixel.extension.Host.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.adobe.ttpixel.extension.camera.CameraTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CameraTest
{
  /**
   * The context under test, created fresh in setUp and disposed in tearDown; its events list is
   * where posted events collect for await to scan.
   */
  private FREContext camera;

  @Before
  public void setUp()
  {
    Host.activity();
    // Registers camera 0 facing back at 90 degrees and camera 1 facing front at 270;
    // enumeratesCameras reads exactly these values back.
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    back.orientation = 90;
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    front.orientation = 270;
    ShadowCamera.addCameraInfo(0, back);
    ShadowCamera.addCameraInfo(1, front);
    camera = Host.context("camera");
  }

  @After
  public void tearDown()
  {
    // Runs after every test, including the ones that leave a camera open.
    camera.dispose();
  }

  /** Waits for the event with this code and level. */
  private void await(String code, String level) throws Exception
  {
    // Polls for up to ten seconds. Idling the main looper each round delivers what was posted to
    // it, and the scan holds the list's monitor while it reads.
    long end = System.currentTimeMillis() + 10000;
    while (System.currentTimeMillis() < end)
    {
      ShadowLooper.idleMainLooper();
      synchronized (camera.events)
      {
        for (String[] event : camera.events)
          if (event[0].equals(code) && event[1].equals(level))
            return;
      }
      Thread.sleep(10);
    }
    throw new AssertionError("no event " + code + " " + level);
  }

  private CameraTask open(String deviceId) throws Exception
  {
    // Clearing first means await can only match the open event of this call, never one left over
    // from an earlier open.
    camera.events.clear();
    assertTrue(call(camera, "open", object("com.adobe.ttpixel.extension.TTCamera", "deviceId", deviceId), 4, 2).getAsBool());
    await("open", "state");
    // The task is read from the private field only after the open state event, so the test gets
    // the task that opened the device.
    return ReflectionHelpers.getField(camera, "iCameraTask");
  }

  @Test
  public void enumeratesCameras() throws Exception
  {
    // The static context lists cameras without opening one. Each entry carries id, facing and
    // orientation as constructor arguments, so the first reads "0", "back", 90 per setUp.
    FREArray cameras = (FREArray) call(Host.context("camera[static]"), "enumerateCameras");
    assertEquals(2, cameras.getLength());
    FREObject[] first = cameras.getObjectAt(0).getConstructorArguments();
    assertEquals("0", first[0].getAsString());
    assertEquals("back", first[1].getAsString());
    assertEquals(90, first[2].getAsInt());
    assertEquals("front", cameras.getObjectAt(1).getConstructorArguments()[1].getAsString());
  }

  @Test
  public void opensCancelsAndOpensAgain() throws Exception
  {
    // With no camera open, startPreview and cancel return false and getParameters returns null.
    assertFalse(call(camera, "startPreview", null, "p0").getAsBool());
    assertFalse(call(camera, "cancel").getAsBool());
    assertNull(call(camera, "getParameters"));
    // An empty device id opens camera 0, the back one, as getLastOpenedCameraId confirms.
    CameraTask task = open("");
    assertEquals("started", camera.events.get(0)[0]);
    assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    // A second open while a task is running is refused with false.
    assertFalse(call(camera, "open", object("TTCamera", "deviceId", "1"), 4, 2).getAsBool());
    assertTrue(call(camera, "cancel").getAsBool());
    await("finished", "state");
    assertNotNull(task);
    // After cancel the finish code reads 1000 and the device is released before camera 1 is
    // opened.
    assertEquals(1000, call(camera, "getFinishCode").getAsInt());
    assertTrue(shadowOf(task.getCamera()).isReleased());
    open("1");
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());
  }

  @Test
  public void parametersAndPreview() throws Exception
  {
    CameraTask task = open("0");
    // Only the class and the count of eight constructor arguments are checked for capabilities.
    FREObject capabilities = call(camera, "getCapabilities");
    assertEquals("com.adobe.ttpixel.extension.TTCameraCapabilities", capabilities.getClassName());
    assertEquals(8, capabilities.getConstructorArguments().length);
    FREObject parameters = call(camera, "getParameters");
    assertEquals("com.adobe.ttpixel.extension.TTCameraParameters", parameters.getClassName());

    // Null fields are sent as null properties; the picture size is 4 by 2 and the frame rate range
    // 10 to 30.
    FREObject wanted = object("TTCameraParameters", "flashMode", null, "focusMode", "fixed", "previewSize", null,
        "pictureSize", object("flash.geom.Rectangle", "width", 4, "height", 2), "zoomRatio", null, "evUnits", 0.0,
        "fpsRange", object("TTCameraFpsRange", "fpsMin", 10, "fpsMax", 30));
    // Returns true at once; the change is done only when the command event tagged s1 arrives.
    assertTrue(call(camera, "setParameters", null, wanted, "s1").getAsBool());
    await("setParameters|0|s1", "command");
    FREObject[] now = call(camera, "getParameters").getConstructorArguments();
    // Index 1 is the focus mode, index 3 the picture size whose third argument is its width 4, and
    // index 6 the fps range whose second argument is 30.
    assertEquals("fixed", now[1].getAsString());
    assertEquals(4, now[3].getConstructorArguments()[2].getAsInt());
    assertEquals(30, now[6].getConstructorArguments()[1].getAsInt());
    // A device range of no whole frames reads as whole frames and goes back as the device's range.
    Camera.Parameters device = task.getCamera().getParameters();
    device.set("preview-fps-range-values", "(7500,30000)");
    device.setPreviewFpsRange(7500, 30000);
    // The device's 7500 reads as 7 in the first field of the fps range.
    assertEquals(7, call(camera, "getParameters").getConstructorArguments()[6].getConstructorArguments()[0].getAsInt());
    wanted.setProperty("fpsRange", object("TTCameraFpsRange", "fpsMin", 7, "fpsMax", 30));
    assertTrue(call(camera, "setParameters", null, wanted, "s2").getAsBool());
    await("setParameters|0|s2", "command");
    int[] range = new int[2];
    task.getCamera().getParameters().getPreviewFpsRange(range);
    // Asking for 7 to 30 puts 7500 to 30000 on the device, not 7000 to 30000.
    assertArrayEquals(new int[] { 7500, 30000 }, range);

    assertTrue(call(camera, "startPreview", null, "p1").getAsBool());
    await("startPreview|0|p1", "command");
    assertTrue(shadowOf(task.getCamera()).isPreviewing());
    // Before any frame arrives there is nothing to copy, so the call returns false.
    assertFalse(call(camera, "getNextPreviewFrame", null, bitmap(4, 2)).getAsBool());
    // The device has a new frame; GL draws nothing here, so the frame is the render buffer as is.
    task.onFrameAvailable(null);
    // The frame may not be ready at once, so this polls for up to five seconds.
    long end = System.currentTimeMillis() + 5000;
    boolean frame = false;
    while (!frame && System.currentTimeMillis() < end)
      frame = call(camera, "getNextPreviewFrame", null, bitmap(4, 2)).getAsBool();
    assertTrue(frame);
    // A frame is handed out once; asking again without a new frame gives false.
    assertFalse(call(camera, "getNextPreviewFrame", null, bitmap(4, 2)).getAsBool());
    task.onFrameAvailable(null);
    Thread.sleep(200);
    // The sleep gives the new frame time to be ready, so the false here comes from the 2 by 2
    // bitmap not matching the 4 by 2 size.
    assertFalse(call(camera, "getNextPreviewFrame", null, bitmap(2, 2)).getAsBool());
    assertTrue(call(camera, "stopPreview", null, "p2").getAsBool());
    await("stopPreview|0|p2", "command");
  }

  @Test
  public void takesAPicture() throws Exception
  {
    CameraTask task = open("0");
    FREObject wanted = object("TTCameraParameters", "flashMode", null, "focusMode", "auto", "previewSize", null,
        "pictureSize", object("flash.geom.Rectangle", "width", 4, "height", 2), "zoomRatio", null, "evUnits", 0.0,
        "fpsRange", object("TTCameraFpsRange", "fpsMin", 10, "fpsMax", 30));
    // This run sets focus mode auto; the picture only proceeds once the test fires the autofocus
    // callback below.
    call(camera, "setParameters", null, wanted, "s1");
    await("setParameters|0|s1", "command");
    assertTrue(call(camera, "takePicture", null, "t1").getAsBool());
    await("takePicture|0|t1", "command");
    // The device focuses, then fires the shutter (its picture callback gets no bytes here).
    shadowOf(task.getCamera()).invokeAutoFocusCallback(true, task.getCamera());
    await("pictureTaken", "state");

    // A 4 by 2 JPEG filled with 0xf01010 plays the device's picture, matching the picture size set
    // above.
    BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 4; x++)
      for (int y = 0; y < 2; y++)
        image.setRGB(x, y, 0xf01010);
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    ImageIO.write(image, "jpg", jpeg);
    task.onPictureTaken(jpeg.toByteArray(), task.getCamera());
    await("pictureReady", "state");
    // A bitmap of the wrong size gets false and leaves the picture waiting, so the 4 by 2 call
    // right after still succeeds.
    assertFalse(call(camera, "getPictureData", null, bitmap(2, 2)).getAsBool());
    com.adobe.fre.FREBitmapData picture = bitmap(4, 2);
    assertTrue(call(camera, "getPictureData", null, picture).getAsBool());
    // Red and blue stand in the host's order (B, G, R, A from Skia) or a device's.
    int pixel = pixels(picture)[0];
    int red = Math.max((pixel >> 16) & 0xff, pixel & 0xff), blue = Math.min((pixel >> 16) & 0xff, pixel & 0xff);
    // JPEG is lossy, so red and blue are checked within 8 of 0xf0 and 0x10, while alpha must be
    // fully opaque.
    assertEquals(0xff, pixel >>> 24);
    assertEquals(0xf0, red, 8);
    assertEquals(0x10, blue, 8);
    // Once copied, the picture is not handed out again.
    assertFalse(call(camera, "getPictureData", null, picture).getAsBool());
    // A second picture of the same size is delivered too.
    task.onPictureTaken(jpeg.toByteArray(), task.getCamera());
    assertTrue(call(camera, "getPictureData", null, picture).getAsBool());
  }
}
