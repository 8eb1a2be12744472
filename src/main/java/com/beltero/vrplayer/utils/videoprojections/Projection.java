package com.beltero.vrplayer.utils.videoprojections;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A subclass generator fills mVertices (xyz) and mUvs (uv), and the constructor then packs both
 * into direct buffers.
 */
public abstract class Projection {

    protected float[] mVertices;
    protected float[] mUvs;

    protected FloatBuffer mVertexBuffer;
    protected FloatBuffer mUvBuffer;

    protected int mProjectionMode;
    protected int mFormat;

    /**
     * Generators run before any subclass field initializer or constructor body, so they must not
     * depend on state set there.
     */
    protected Projection(int projectionMode, int format) {
        mProjectionMode = projectionMode;
        mFormat = format;

        switch (format) {
            case GlobalOptions.MONO  :
                generateMono();
                break;
            case GlobalOptions.SBS:
                generateSideBySide();
                break;
            case GlobalOptions.OU:
                generateOverUnder();
                break;
            // Unknown formats build mono geometry, but mFormat keeps the value that was passed.
            default:
                generateMono();
        }
        // Both arrays must be set by the generator by now; a null array throws here.
        initBuffers();
    }

    public int getVerticesLength() {
        // Vertex count, e.g. 6 for a mono plane and 12 for a stereo plane.
        return mVertices.length / 3;
    }

    protected void initBuffers(){
        // The vertex buffer
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mVertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mVertexBuffer = byteBuffer.asFloatBuffer();
        mVertexBuffer.put(mVertices);
        mVertexBuffer.position(0);

        // The UV texture buffer
        byteBuffer = ByteBuffer.allocateDirect(mUvs.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mUvBuffer = byteBuffer.asFloatBuffer();
        mUvBuffer.put(mUvs);
        mUvBuffer.position(0);
    }

    public int getProjectionMode() {
        return mProjectionMode;
    }

    // return true if it is stereoscopic ( content is SBS or OU )
    public boolean isStereoscopic() {
        // Checks only the stored value, so an unknown positive format counts as stereo even though
        // mono geometry was built.
        return  (mFormat > 0);
    }

    public FloatBuffer getVertexBuffer() {
        return mVertexBuffer;
    }

    /**
     * Gets the {@link FloatBuffer} holding texture coordinates.
     *
     * @return the texture coordinate buffer
     */
    public FloatBuffer getUvBuffer() {
        return mUvBuffer;
    }

    // implement generation of the projection: these handle where the faces of the projection are put
    protected abstract void generateMono();
    protected abstract void generateSideBySide();
    protected abstract void generateOverUnder();


}
