package com.beltero.vrplayer.utils.videoprojections;

/**
 * Flat quad at z = -1; the stereo formats build two quads, one for each half of the frame.
 */
public class PlaneProjection extends Projection {

    private float mHeight;
    private float mWidth;

    protected PlaneProjection(int projectionMode, int format) {
        super(projectionMode, format);
    }

    /**
     * Called inside each generator because generators run from the Projection constructor. Field
     * initializers or constructor code in this class would run too late.
     */
    private void setDimensions() {
        // will this work for all video sizes?
        mHeight = 2.0f;
        mWidth = 2.0f;
    }


    @Override
    protected void generateMono() {

        setDimensions();

        // Two triangles, 0-1-2 and 3-4-5; vertices 4 and 5 repeat 2 and 1.
        float[] vertices = {
                -mWidth, -mHeight, -1.0f,    // 0.left - bottom
                mWidth, -mHeight, -1.0f,    // 1.right - bottom
                -mWidth, mHeight, -1.0f,    // 2.left - top
                mWidth,  mHeight, -1.0f,    // 3.right - top
                -mWidth, mHeight, -1.0f,    // 4.left - top
                mWidth, -mHeight, -1.0f     // 5.right - bottom
        };
        mVertices = vertices;

        float[] uvs = {
                0.0f, 0.0f,  // 0.left - bottom
                1.0f, 0.0f,  // 1.right - bottom
                0.0f, 1.0f,  // 2.left - top
                1.0f, 1.0f,  // 3.right - top
                0.0f, 1.0f,  // 4.left - top
                1.0f, 0.0f,  // 5.right - bottom
        };
        mUvs = uvs;
    }

    @Override
    protected void generateSideBySide() {

        // Moves the first quad to x 1022..1026 and the second to -1026..-1022, so they never
        // overlap.
        float offset = 1024.0f;

        setDimensions();

        float[] vertices = {
                -mWidth + offset, -mHeight, -1.0f,    //0 left - bottom
                mWidth + offset, -mHeight, -1.0f,    //1 right - bottom
                -mWidth + offset,  mHeight, -1.0f,    //2 left - top
                mWidth + offset,  mHeight, -1.0f,    //3 right - top
                -mWidth + offset,  mHeight, -1.0f,    //4 left - top
                mWidth + offset, -mHeight, -1.0f,    //5right - bottom

                -mWidth - offset, -mHeight, -1.0f,    //6 left - bottom
                mWidth - offset, -mHeight, -1.0f,    //7 right - bottom
                -mWidth - offset,  mHeight, -1.0f,    //8 left - top
                mWidth - offset,  mHeight, -1.0f,    //9 right - top
                -mWidth - offset,  mHeight, -1.0f,    //10left - top
                mWidth - offset, -mHeight, -1.0f     //11right - bottom


        };
        mVertices = vertices;


        // The first quad samples the left half of the texture (u 0 to 0.5) and the second quad the
        // right half.
        float[] uvs = {
                0.0f, 0.0f,  // 0.left - bottom
                0.5f, 0.0f,  // 1.right - bottom
                0.0f, 1.0f,  // 2.left - top
                0.5f, 1.0f,  // 3.right - top
                0.0f, 1.0f,  // 4.left - top
                0.5f, 0.0f,  // 5.right - bottom

                0.5f, 0.0f,  // 6.left - bottom
                1.0f, 0.0f,  // 7.right - bottom
                0.5f, 1.0f,  // 8.left - top
                1.0f, 1.0f,  // 9.right - top
                0.5f, 1.0f,  // 10.left - top
                1.0f, 0.0f,  // 11.right - bottom
        };
        mUvs = uvs;
    }

    @Override
    protected void generateOverUnder() {

        float offset = 1024.0f;
        setDimensions();

        float[] vertices = {
                -mWidth + offset, -mHeight, -1.0f,    //0 left - bottom
                mWidth + offset, -mHeight, -1.0f,    //1 right - bottom
                -mWidth + offset,  mHeight, -1.0f,    //2 left - top
                mWidth + offset,  mHeight, -1.0f,    //3 right - top
                -mWidth + offset,  mHeight, -1.0f,    //4 left - top
                mWidth + offset, -mHeight, -1.0f,    //5right - bottom

                -mWidth - offset, -mHeight, -1.0f,    //6 left - bottom
                mWidth - offset, -mHeight, -1.0f,    //7 right - bottom
                -mWidth - offset,  mHeight, -1.0f,    //8 left - top
                mWidth - offset,  mHeight, -1.0f,    //9 right - top
                -mWidth - offset,  mHeight, -1.0f,    //10left - top
                mWidth - offset, -mHeight, -1.0f     //11right - bottom


        };
        mVertices = vertices;


        // The first quad samples v 0.5 to 1 and the second v 0 to 0.5; the positions match the
        // side-by-side layout.
        float[] uvs = {
                0.0f, 0.5f,  // 0.left - bottom
                1.0f, 0.5f,  // 1.right - bottom
                0.0f, 1.0f,  // 2.left - top
                1.0f, 1.0f,  // 3.right - top
                0.0f, 1.0f,  // 4.left - top
                1.0f, 0.5f,  // 5.right - bottom

                0.0f, 0.0f,  // 6.left - bottom
                1.0f, 0.0f,  // 7.right - bottom
                0.0f, 0.5f,  // 8.left - top
                1.0f, 0.5f, // 9.right - top
                0.0f, 0.5f,  // 10.left - top
                1.0f, 0.0f,  // 11.right - bottom
        };
        mUvs = uvs;

    }
}
