/*
 * Builds a sphere mesh for textured drawing. generateSphere samples points on a sphere of radius
 * 10000 at 90-degree steps, expands them into a flat list of triangles with matching texture
 * coordinates, and the constructor copies both arrays into direct float buffers. Callers then read
 * positions through getVertBuffer, texture coordinates through getFragBuffer, and the vertex count
 * through getVertLength.
 */
package com.beltero.vrplayer.utils.geometries;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class Sphere {

    /**
     * Radius that the constructor passes to generateSphere for every sampled point.
     */
    private final static float PROJECTION_RADIUS = 10000.0f;
    /**
     * Expanded triangle positions, three floats per vertex, assigned at the end of generateSphere.
     */
    private float[] mVertices;
    /**
     * Texture coordinates, two floats per vertex, in the same vertex order as mVertices.
     */
    private float[] mUvs;
    private FloatBuffer mVertBuffer;
    private FloatBuffer mFragBuffer;

    public Sphere() {
        // Must run first, because both buffers below are sized from the arrays it fills.
        generateSphere(90, PROJECTION_RADIUS);

        // Init Vertex buffer
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mVertices.length * 4);
        // Direct, native-order storage lets the floats be passed to native graphics calls without
        // conversion, and position(0) afterwards rewinds so readers start at the first float.
        byteBuffer.order(ByteOrder.nativeOrder());
        mVertBuffer = byteBuffer.asFloatBuffer();
        mVertBuffer.put(mVertices);
        mVertBuffer.position(0);

        // Init Fragment Buffer
        byteBuffer = ByteBuffer.allocateDirect(mUvs.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mFragBuffer = byteBuffer.asFloatBuffer();
        mFragBuffer.put(mUvs);
        mFragBuffer.position(0);
    }

    /**
     * The index math below assumes angleSpan divides both 180 and 360 evenly, so the first pass
     * yields exactly row times col points, stored row by row from y = -radius upward. With 90 that
     * is 3 rows of 4 points, 12 points in all.
     */
    private void generateSphere(int angleSpan, float radius) {
        // Generate Sphere
        ArrayList<Float> alVertex = new ArrayList<Float>(); // 存放经纬分隔点扫过的夹角的顶点
        ArrayList<Float> alUV = new ArrayList<Float>(); // 存放UV坐标
        for (int vAngle = -90; vAngle <= 90; vAngle = vAngle + angleSpan) { // 垂直方向角度-90到90
            for (int hAngle = 0; hAngle < 360; hAngle = hAngle + angleSpan) {// 水平方向角度0到360
                // A point's distance from the y axis is radius times the cosine of the vertical
                // angle, so at -90 or 90 degrees the whole row collapses to the pole.
                double xozLength = radius * Math.cos(Math.toRadians(vAngle));
                float x = (float) (xozLength * Math.cos(Math.toRadians(hAngle))); // x 与cos(a)成比例
                float z = (float) (xozLength * Math.sin(Math.toRadians(hAngle))); // z 与sin(a)成比例， 因此当a=0， x=R，z=0；当a=90， x=0，z=R
                float y = (float) (radius * Math.sin(Math.toRadians(vAngle)));// y 与垂直方向角度的sin成比例
                alVertex.add(x);
                alVertex.add(y);
                alVertex.add(z);
            }
        }

        float[] vertices = new float[alVertex.size()]; // 所有夹角顶点
        for (int i = 0; i < alVertex.size(); i++) {
            vertices[i] = alVertex.get(i);
        }
        // The list is reused for the triangle output, and the grid now lives only in vertices.
        alVertex.clear();
        // Generate UV
        int row = (180 / angleSpan) + 1; // 垂直方向格子数
        int col = (360 / angleSpan); // 水平方向格子数
        float rowCount = row -1;
        float columnCount = col;
        // Only interior rows are visited, and each one emits two triangles per column: one
        // reaching into row i+1 and one into row i-1, so the first and last rows serve only as
        // neighbours. With 90 degrees only row 1 runs, giving 4 columns times 6 vertices, 24
        // vertices in all.
        for (int i = 0; i < row; i++) {// 垂直方向扫描
            if (i > 0 && i < row - 1) {
                for (int j = 0; j < col; j++) // 水平方向扫描
                {
                    int temp = i * col + j; // 当前点(行值*水平个数+水平序号)
                    int tml = temp + col; // 同列下一行
                    int tmr = temp - col; // 同列上一行
                    int tmrr = temp + 1; // 同行下一列
                    int tmll = temp - 1; // 同行上一列

                    // Append triangle one
                    alVertex.add(vertices[tml * 3]); // x y z
                    alVertex.add(vertices[tml * 3 + 1]);
                    alVertex.add(vertices[tml * 3 + 2]);
                    alUV.add(j / columnCount);
                    alUV.add((i + 1) / rowCount);

                    // The last column wraps to the first point of the same row to close the ring,
                    // and its u is (j + 1) / columnCount = 1, so the texture does not run
                    // backwards across the seam.
                    if (j == col - 1)
                        tmrr = i * col;
                    alVertex.add(vertices[tmrr * 3]);
                    alVertex.add(vertices[tmrr * 3 + 1]);
                    alVertex.add(vertices[tmrr * 3 + 2]);
                    alUV.add((j + 1) / columnCount);
                    alUV.add( i / rowCount);

                    alVertex.add(vertices[temp * 3]);
                    alVertex.add(vertices[temp * 3 + 1]);
                    alVertex.add(vertices[temp * 3 + 2]);
                    alUV.add(j / columnCount);
                    alUV.add(i / rowCount);

                    // Append triangle two
                    alVertex.add(vertices[tmr * 3]);
                    alVertex.add(vertices[tmr * 3 + 1]);
                    alVertex.add(vertices[tmr * 3 + 2]);
                    // At column 0 the previous column is the last one, so this triangle is
                    // textured from the right edge: u = 1 for the current column and (columnCount
                    // - 1) / columnCount, which is 0.75 with 4 columns, for its neighbour.
                    if (j == 0)
                    {
                        alUV.add(1f);
                        alUV.add((i - 1) / rowCount);
                    }
                    else
                    {
                        alUV.add(j / columnCount);
                        alUV.add((i - 1) / rowCount);
                    }

                    if (j == 0)
                        tmll = i * col + col - 1;
                    alVertex.add(vertices[tmll * 3]);
                    alVertex.add(vertices[tmll * 3 + 1]);
                    alVertex.add(vertices[tmll * 3 + 2]);
                    if (j == 0)
                    {
                        alUV.add((columnCount-1)/columnCount);
                        alUV.add(i / rowCount);
                    }
                    else
                    {
                        alUV.add((j - 1) / columnCount);
                        alUV.add(i / rowCount);
                    }

                    alVertex.add(vertices[temp * 3]);
                    alVertex.add(vertices[temp * 3 + 1]);
                    alVertex.add(vertices[temp * 3 + 2]);
                    if (j == 0)
                    {
                        alUV.add(1f);
                        alUV.add( i / rowCount);
                    }
                    else
                    {
                        alUV.add( j / columnCount);
                        alUV.add( i /rowCount);
                    }
                }
            }
        }
        // This flattened triangle list replaces the grid array, and each vertex here had exactly
        // one UV pair appended in the same step.
        vertices = new float[alVertex.size()]; // 展开后的三角形顶点
        for (int i = 0; i < alVertex.size(); i++) {
            vertices[i] = alVertex.get(i);
        }

        float[] uvs = new float[alUV.size()];
        for (int i = 0; i < alUV.size(); i++) {
            uvs[i] = alUV.get(i);
        }

            mVertices = vertices;
        mUvs = uvs;

    }

    public int getVertLength()
    {
        // Counts vertices, not triangles: 24 for the default 90-degree mesh.
        return mVertices.length / 3;
    }

    public FloatBuffer getVertBuffer()
    {
        return mVertBuffer;
    }

    public FloatBuffer getFragBuffer()
    {
        return mFragBuffer;
    }
}
