/*
 * Draws the ActivityInfo squares animation on a GLSurfaceView. onSurfaceCreated allocates direct
 * native-order buffers for five squares, and onSurfaceChanged stores the size and builds frame 0.
 * After the first delay, each onDrawFrame advances the frame, rebuilds the buffers and draws only
 * the triangles that frame uses. Every draw marks the renderer as working and may send a one-time
 * status event. setUpCallback must run before the surface changes, since changeAnim uses
 * iActivityInfo.
 */
package com.adobe.ttpixel.extension;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class ActivityRenderer implements GLSurfaceView.Renderer
{
    protected TTPixelExtensionContextActivityUI iFREContext = null;

    protected ActivityInfo iActivityInfo = null;
    protected boolean iPrimed = false;

    protected float iWidth = 1.0f;
    protected float iHeight = 1.0f;
    protected int iLastSequence = 0;

    protected boolean iFirstDelay = true;
    protected boolean iWorking = false;

    private FloatBuffer mVertexBuffer;
    protected float[] mVertexData = new float[12*5];
    private FloatBuffer mColorBuffer;
    protected float[] mColorData = new float[16*5];
    private ByteBuffer mIndexBuffer;
    /**
     * Two triangles per square, corners 3-0-1 and 3-1-2, offset by 4 for each square.
     * glDrawElements reads only the leading part needed for the frame.
     */
    protected byte[] mIndexData = new byte[]
    {
        3,0,1,
        3,1,2,
        
        3+4,0+4,1+4,
        3+4,1+4,2+4,

        3+8,0+8,1+8,
        3+8,1+8,2+8,

        3+12,0+12,1+12,
        3+12,1+12,2+12,

        3+16,0+16,1+16,
        3+16,1+16,2+16,
    };
    
    protected void changeAnim(int aSequence)
    {
        iActivityInfo.initVertices(mVertexData,mColorData,iWidth,iHeight,aSequence);

        
        // Each buffer is cleared, refilled and rewound to 0 so that GL reads the new data from the
        // start.
        mVertexBuffer.clear();
        mVertexBuffer.put(mVertexData);
        mVertexBuffer.position(0);

        mColorBuffer.clear();
        mColorBuffer.put(mColorData);
        mColorBuffer.position(0);

        mIndexBuffer.clear();
        mIndexBuffer.put(mIndexData);
        mIndexBuffer.position(0);
    }

    public void fireCallback()
    {
        // Fires at most once per ActivityInfo, because both iPrimed and mDidCallback are consumed
        // here.
        if (iPrimed && iFREContext != null && iActivityInfo != null && !iActivityInfo.mDidCallback)
        {
            iPrimed = false;
            iActivityInfo.mDidCallback = true;
            iFREContext.dispatchStatusEventAsync(Integer.toString(iActivityInfo.mActivityId),"activityUIView");
        }
    }

    public ActivityInfo getActivityInfo() {
        return iActivityInfo;
    }
    
    public float getSurfaceHeight()
    {
        return iHeight;
    }
    
    public float getSurfaceWidth()
    {
        return iWidth;
    }

    public boolean getWorking()
    {
        return iWorking;
    }
    
    @Override
    public void onDrawFrame(GL10 gl)
    {
        // During the first delay only a transparent clear is drawn, yet iWorking and the callback
        // still follow.
        if (iFirstDelay)
        {
            gl.glClear(gl.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
        else
        {
            // The counter is advanced before drawing, so the first drawn frame is 1, and after
            // frame 7 it wraps to 0.
            iLastSequence++;

            if (iLastSequence >= 8)
            {
                iLastSequence = 0;
            }                    
        
            changeAnim(iLastSequence);
            
            gl.glClear(gl.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
     
            gl.glVertexPointer(3,gl.GL_FLOAT,0,mVertexBuffer);
            gl.glColorPointer(4,gl.GL_FLOAT,0,mColorBuffer);
             
            // Frame 0 uses 10 triangles, which is all 30 indices. Frame 3 uses 4 triangles: the
            // background and one square.
            gl.glDrawElements(gl.GL_TRIANGLES,ActivityInfo.getTriangleInSequence(iLastSequence)*3,GL10.GL_UNSIGNED_BYTE,mIndexBuffer);
            
        }
    
        iWorking = true;
        fireCallback();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        gl.glViewport(0,0,width,height);

        iWidth = width;
        iHeight = height;
        
        changeAnim(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Transparent clear color, matching the translucent surface format.
        gl.glClearColor(0.0f,0.0f,0.0f,0.0f);

        gl.glEnableClientState(gl.GL_VERTEX_ARRAY);
        gl.glEnableClientState(gl.GL_COLOR_ARRAY);

        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertexData.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mVertexBuffer = vbb.asFloatBuffer();
        
        vbb = ByteBuffer.allocateDirect(mColorData.length * 4);
        vbb.order(ByteOrder.nativeOrder());
        mColorBuffer = vbb.asFloatBuffer();
        
        mIndexBuffer = ByteBuffer.allocateDirect(mIndexData.length);
    }

    public void onSurfaceDestroyed(GL10 gl)
    {
        
    }

    public void setFirstDelay(boolean aFirstDelay) {
        iFirstDelay = aFirstDelay;
    }

    public void setUpCallback(TTPixelExtensionContextActivityUI ctx,ActivityInfo aActivityInfo)
    {
        iFREContext = ctx;
        iActivityInfo = aActivityInfo;
        // An ActivityInfo that has already sent its event is not primed again.
        iPrimed = !iActivityInfo.mDidCallback;
    }
    
    public void setWorking(boolean aWorking)
    {
        iWorking = aWorking;
    }
}
