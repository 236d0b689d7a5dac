/*
 * Builds vertex and color arrays for an activity indicator made of one background square and up to
 * four small squares in a two-by-two grid. cAnimSequence holds eight frames of four entries each:
 * 0 hides a square, and 1 or 2 picks the white or blue color. initVertices derives all sizes from
 * mBlockSize and the surface size. It then fills the vertices with 12 floats per square (four
 * corners of x, y, z) and the colors with 16 (four RGBA corners), background first.
 * getTriangleInSequence tells the renderer how many of those triangles a frame uses.
 */
package com.adobe.ttpixel.extension;

class ActivityInfo
{
    protected int mActivityId;
    protected int mBlockSize;
    protected int mBackSize;
    protected int mMarginSize;
           
    protected int mStartDelay;

    protected boolean mZombie;
    /**
     * Set once the renderer has dispatched this activity's status event, which stops the event
     * being sent again.
     */
    protected boolean mDidCallback;

    protected float mSurfaceWidth;
    protected float mSurfaceHeight;

    protected float mCenterX;
    protected float mCenterY;
    
    protected float mCornerRadius;

    protected boolean mDrawBack;
    protected int mOffsetPos;
    protected int mBackMargin;

    protected static int kNumberOfSquares = 4;

    protected static byte[] cAnimSequence =
    {
        2, 1, 1, 1,
        0, 2, 1, 1,
        0, 0, 2, 1,
        0, 0, 0, 2,

        2, 0, 0, 0,
        1, 2, 0, 0,
        1, 1, 2, 0,
        1, 1, 1, 2,
    };

    /**
     * Counts the background plus each nonzero entry of the frame, at two triangles per square.
     * Frame 0 has four visible squares, giving (1+4)*2 = 10, and frame 3 has one, giving 4.
     */
    public static int getTriangleInSequence(final int aSequence)
    {
        int result = 1;
        int squarePos = aSequence * kNumberOfSquares;
        
        for(int n = 0; n < kNumberOfSquares; n++)
        {
            if (cAnimSequence[squarePos + n] > 0)
            {
                result++;
            }
        }
        
        return (result*2);
    }
    
    public ActivityInfo(final int aActivityId)
    {
        mActivityId = aActivityId;
        mZombie = false;
        mDidCallback = false;
        mSurfaceWidth = 1.0f;
        mSurfaceHeight = 1.0f;
    }

    protected void initSquareColors(float[] aColors, int aSequence)
    {
        float[] kInactive      = { 0.0f, 0.0f, 0.0f, 0.0f };
        float[] kWhiteColor    = { 0.8f, 0.8f, 0.8f, 1.0f };
        float[] kBlueColor     = { 0.0f, 0.55f, 0.855f, 1.0f };
        float[][] kSquareColors =
        {
            null,
            kWhiteColor,
            kBlueColor,
        };
        
        // A negative sequence makes all 80 floats fully transparent, covering five squares of four
        // RGBA corners each.
        if (aSequence < 0)
        {
            int pos = 0;
            for (int m = 0; m < (kNumberOfSquares + 1) * 4; m++)
            {
                for (int n = 0; n < 4; n++)
                {
                    aColors[pos++] = kInactive[n];
                }
            }
        }
        else
        {
            if (mDrawBack)
            {                
                // Alpha 0.4 turns the transparent black background into a translucent one.
                // kInactive is a fresh local array, so this change does not persist between calls.
                kInactive[3] = 0.4f;
            }

            int pos = 0;
            
            for (int m = 0; m < kNumberOfSquares; m++)
            {
                for (int n = 0; n < 4; n++)
                {
                    aColors[pos++] = kInactive[n];
                }
            }
    
            // Colors are appended only for visible squares, in the same order initSquareVertices
            // appends their vertices, so each color lines up with its corner.
            for (int n = 0; n < kNumberOfSquares; n++)
            {
                int squareColor = cAnimSequence[aSequence*kNumberOfSquares + n];
    
                if (squareColor != 0)
                {
                    float[] thisColor = kSquareColors[squareColor];
                    
                    for (int m = 0; m < 4; m++)
                    {
                        for (int i = 0; i < 4; i++)
                        {
                            aColors[pos++] = thisColor[i];
                        }
                    }
                }
            }
        }
    }

    protected void initSquareVertices(float[] aVertices, int aSequence)
    {
        float centerXAdjust = 0.0f;
        float centerYAdjust = 0.0f;

        // A NaN center keeps the grid in the middle of the surface. Otherwise the pixel center
        // becomes clip coordinates with y flipped: x 100 on a 200-wide surface gives 0.
        if (!Float.isNaN(mCenterX))
        {
            float centerXPos = (mCenterX / mSurfaceWidth) * 2.0f;
            float centerYPos = -(mCenterY / mSurfaceHeight) * 2.0f;
            
            centerXAdjust = centerXPos - 1;
            centerYAdjust = centerYPos + 1;
        }
                        
        int pos = 0;

        putSquareVertices(aVertices, pos, (mBackSize / mSurfaceWidth)*2.0f, (mBackSize / mSurfaceHeight)*2.0f, centerXAdjust, centerYAdjust);
        
        pos += 12;
        
        float wPos = (mBlockSize / mSurfaceWidth) * 2.0f;
        float hPos = (mBlockSize / mSurfaceHeight) * 2.0f;

        // Each square's center sits (block+margin)/2 pixels from the grid center on each axis,
        // which leaves a gap of exactly one margin between neighbours.
        float xOff = mBlockSize + mMarginSize;
        float yOff = mBlockSize + mMarginSize;

        xOff = xOff / mSurfaceWidth;
        yOff = yOff / mSurfaceHeight;
        
        int squarePos = aSequence * kNumberOfSquares;
        
        // Squares go top-left, top-right, bottom-right, bottom-left. pos advances only for visible
        // ones, so they stay packed at the front of the array.
        if (cAnimSequence[squarePos + 0] > 0)
        {
            putSquareVertices(aVertices, pos, wPos, hPos, centerXAdjust - xOff, centerYAdjust + yOff);
            
            pos += 12;
        }

        if (cAnimSequence[squarePos + 1] > 0)
        {
            putSquareVertices(aVertices, pos, wPos, hPos, centerXAdjust + xOff, centerYAdjust + yOff);
            
            pos += 12;
        }

        if (cAnimSequence[squarePos + 2] > 0)
        {
            putSquareVertices(aVertices, pos, wPos, hPos, centerXAdjust + xOff, centerYAdjust - yOff);
            
            pos += 12;
        }

        if (cAnimSequence[squarePos + 3] > 0)
        {
            putSquareVertices(aVertices, pos, wPos, hPos, centerXAdjust - xOff, centerYAdjust - yOff);
        }        
    }

    public void initVertices(float[] aVertices, float[] aColors, final float aSurfaceWidth, final float aSurfaceHeight, final int aSequence)
    {                    
        float bSize = mBlockSize;
        // Adding 0.5 before the int casts rounds the values. For block 22 the margin is 8, the
        // back margin 17, the back size (22+17)*2+8 = 86 and the corner radius 86/16 = 5.
        float margin = (bSize / 2.75f) + 0.5f;

        mSurfaceWidth = aSurfaceWidth;
        mSurfaceHeight = aSurfaceHeight;
        
        mBlockSize = (int)bSize;
        mMarginSize = (int) margin;
        mOffsetPos = (int) (bSize + margin);
        mBackMargin = (int) ((bSize/4.0f) * 3.0f + 0.5f);
        mBackSize = ((mBlockSize + mBackMargin) * 2) + mMarginSize;
        mCornerRadius = (mBackSize / 16);
        
        initSquareVertices(aVertices, aSequence);
        initSquareColors(aColors, aSequence);
    }

    /**
     * Writes four corners in the order (left,top), (right,top), (right,bottom), (left,bottom),
     * each with z 1, matching the renderer's triangles 3-0-1 and 3-1-2.
     */
    protected void putSquareVertices(float[] aVertices, int pos, float size, float height, float centerX, float centerY)
    {
        float vLeft,vRight,vTop,vBottom;
        
        vLeft = -(size/2.0f) + centerX;
        vTop = -(height/2.0f) + centerY;
        vRight = vLeft + size;
        vBottom = vTop + height;

        aVertices[pos++] = vLeft;
        aVertices[pos++] = vTop;
        aVertices[pos++] = 1.0f;

        aVertices[pos++] = vRight;
        aVertices[pos++] = vTop;
        aVertices[pos++] = 1.0f;

        aVertices[pos++] = vRight;
        aVertices[pos++] = vBottom;
        aVertices[pos++] = 1.0f;

        aVertices[pos++] = vLeft;
        aVertices[pos++] = vBottom;
        aVertices[pos++] = 1.0f;
    }
}
