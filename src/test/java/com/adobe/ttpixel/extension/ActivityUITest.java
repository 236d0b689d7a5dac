package com.adobe.ttpixel.extension;

import static com.adobe.ttpixel.extension.Host.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.adobe.fre.FREContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ActivityUITest
{
  private Activity activity;
  private FREContext ui;

  @Before
  public void setUp()
  {
    activity = Host.activity();
    ui = Host.context("activityui");
  }

  private ViewGroup content()
  {
    return activity.findViewById(android.R.id.content);
  }

  /**
   * The first ActivitySurfaceView among the content children, or null when none is shown.
   */
  private ActivitySurfaceView indicator()
  {
    ViewGroup content = content();
    for (int i = 0; i < content.getChildCount(); i++)
      if (content.getChildAt(i) instanceof ActivitySurfaceView)
        return (ActivitySurfaceView) content.getChildAt(i);
    return null;
  }

  /**
   * The host plays the compositor and GL thread: GLSurfaceView's own thread can't get a GL under
   * Robolectric (javax EGL and GL come from two class loaders), so the renderer is called as that
   * thread would call it, with a GL10 whose calls do nothing.
   */
  private static void drawFrame(ActivitySurfaceView view)
  {
    // A proxy method with a primitive return type would throw NullPointerException on this null,
    // so the renderer may make only void GL calls here.
    GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, (proxy, method, args) -> null);
    ActivityRenderer renderer = view.getActivityRenderer();
    renderer.onSurfaceCreated(gl, null);
    // 120 by 80 is an arbitrary surface size. The renderer is only required to accept it.
    renderer.onSurfaceChanged(gl, 120, 80);
    renderer.onDrawFrame(gl);
  }

  @Test
  public void showsStacksAndHides() throws Exception
  {
    assertNull(call(ui, "hideActivityUI", 3));
    assertNull(call(ui, "showActivityUI", 1, 32, 0, true, 0.5, 0.5));
    ActivitySurfaceView view = indicator();
    assertNotNull(view);
    // The view event comes from the renderer, so none exists until a frame has been drawn.
    assertNull(Host.event(ui, "activityUIView", 0));
    drawFrame(view);
    String[] first = Host.event(ui, "activityUIView", 5000);
    assertEquals("1", first[0]);

    // Showing it again only updates its settings: no second view, no second event.
    call(ui, "showActivityUI", 1, 48, 0, false, 0.25, 0.75);
    assertSame(view, indicator());
    ActivityInfo info = view.getActivityRenderer().getActivityInfo();
    assertEquals(48, info.mBlockSize);
    assertEquals(0.25f, info.mCenterX, 0);

    // A second id stacks on the same view. The sleep lets worker events arrive before they are
    // counted.
    call(ui, "showActivityUI", 2, 32, 0, true, 0.5, 0.5);
    Thread.sleep(100);
    int stacked = 0, ones = 0;
    for (String[] event : ui.events)
    {
      stacked += event[0].equals("2") ? 1 : 0;
      ones += event[0].equals("1") ? 1 : 0;
    }
    assertEquals(1, stacked);
    assertEquals(1, ones);

    // Hiding an unknown id leaves the view in place. Hiding the shown id hands the view to the
    // next live one, and hiding the last removes it.
    call(ui, "hideActivityUI", 7);
    assertSame(view, indicator());
    call(ui, "hideActivityUI", 1);
    assertSame(view, indicator());
    assertEquals(2, view.getActivityRenderer().getActivityInfo().mActivityId);
    call(ui, "hideActivityUI", 2);
    assertNull(indicator());
    // info belongs to id 1 and records that its callback was made.
    assertTrue(info.mDidCallback);

    // An id shown again after its hide is live again: it takes over when the current one hides.
    call(ui, "showActivityUI", 3, 32, 0, true, 0.5, 0.5);
    call(ui, "showActivityUI", 4, 32, 0, true, 0.5, 0.5);
    call(ui, "hideActivityUI", 4);
    call(ui, "showActivityUI", 4, 32, 0, true, 0.5, 0.5);
    call(ui, "hideActivityUI", 3);
    assertNotNull(indicator());
    assertEquals(4, indicator().getActivityRenderer().getActivityInfo().mActivityId);
  }
}
