/*
 * Hosts an ActivityRenderer on a translucent GL surface drawn above other views and redrawn only
 * on request. Detaching from the window marks the renderer as not working.
 */
package com.adobe.ttpixel.extension;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

class ActivitySurfaceView extends GLSurfaceView
{
    protected ActivityRenderer iActivityRenderer = new ActivityRenderer();

    public ActivitySurfaceView(Context context)
    {
        super(context);
        // RGBA with 8 bits per channel, a 16-bit depth buffer and no stencil. The alpha channel
        // lets transparent pixels show through.
        setEGLConfigChooser(8,8,8,8,16,0);
        setRenderer(iActivityRenderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public ActivityRenderer getActivityRenderer()
    {
        return iActivityRenderer;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        iActivityRenderer.setWorking(false);
        super.onDetachedFromWindow();
    }


    public void onPause()
    {
        super.onPause();
    }

    public void onResume()
    {
        super.onResume();
    }
}
