/*
 * Builds a triangulated half sphere, with texture coordinates, for three frame layouts: a single
 * image, two images side by side, and two images stacked. Each generator first lays out a grid of
 * points by latitude and longitude. It then walks the interior rows of that grid and emits two
 * triangles per grid cell, stored as flat xyz triples with one uv pair per vertex. The two-image
 * generators build two copies of the grid, 2048 units apart on x, and give each copy its own half
 * of the texture. Results replace the inherited mVertices and mUvs fields, and the three overrides
 * at the end fix the grid step and radius.
 */
package com.beltero.vrplayer.utils.videoprojections;

import java.util.ArrayList;

/**
 * Every generator writes the same two inherited arrays, so the override that runs last decides the
 * mesh.
 */
public class SemisphereProjection extends Projection {

    /**
     * Passes both values straight to the Projection constructor; this class stores neither.
     */
    protected SemisphereProjection(int projectionMode, int format) {
        super(projectionMode, format);
    }

    /**
     * Generate monoscopic semisphere.
     *
     * @param angleSpan granularity
     * @param radius the radius from center of the semisphere to the surface.
     */
    private void generateSemisphereMono(int angleSpan, float radius) {
        // Collects one xyz triple per grid point, row by row from latitude -90 up to +90. Point
        // (row i, column j) therefore lands at index i * col + j, and its floats start at that
        // index times 3. angleSpan must be positive, because zero never advances the loops. With 9
        // there are 21 latitudes by 21 longitudes: 441 points, 1323 floats.
        ArrayList<Float> alVertex = new ArrayList<>();
        ArrayList<Float> alUV = new ArrayList<>();

        // Calculate vertex coordinates.
        for (int rowAngle = -90; rowAngle <= 90; rowAngle = rowAngle + angleSpan) {
            // Longitude runs only from -180 to 0 degrees, so its sine is never positive and every
            // z is at most 0; this is what keeps the surface to one half of the sphere.
            for (int colAngle = -180; colAngle <= 0; colAngle = colAngle + angleSpan) {
                // The length of xoz.
                double xozLength = radius * Math.cos(Math.toRadians(rowAngle));
                // x and z put the point on a circle of radius xozLength in the xz plane. At
                // latitude ±90 the cosine is about 0, so that whole row collapses onto a single
                // pole point.
                float x = (float) (xozLength * Math.cos(Math.toRadians(colAngle)));
                float z = (float) (xozLength * Math.sin(Math.toRadians(colAngle)));
                // y depends on latitude only, so each grid row is a horizontal ring; row 0 sits at
                // y = -radius and the last row at y = +radius.
                float y = (float) (radius * Math.sin(Math.toRadians(rowAngle)));

                alVertex.add(x);
                alVertex.add(y);
                alVertex.add(z);
            }
        }

        // Copies the grid into an array so it can be read by index while alVertex is cleared and
        // reused for the triangle stream.
        float[] vertices = new float[alVertex.size()];
        for (int i = 0; i < alVertex.size(); i++) {
            vertices[i] = alVertex.get(i);
        }

        alVertex.clear();

        // Integer division floors, just as the loops stop at the last angle that does not pass the
        // end, so these counts match the grid even when 180 is not a multiple of angleSpan. For 9:
        // row = col = 21.
        int row = (180 / angleSpan) + 1;
        int col = (180 / angleSpan) + 1;
        // Kept as float so that j / colCount and i / rowCount below divide in floating point; as
        // ints they would give 0 for every index but the last.
        float rowCount = row - 1;
        float colCount = col - 1;
        // Reorder vertices and uvs.
        for (int i = 0; i < row; i++) {
            // Rows 0 and row - 1 are the poles. Skipping them as the current row drops only
            // triangles with two corners on the same pole point. The pole caps are still covered
            // by the lower triangles of row 1 and the upper triangles of row row - 2. With span 9,
            // rows 1 to 19 each emit 20 upper and 20 lower triangles: 760 triangles, 2280
            // vertices.
            if (i > 0 && i < row - 1) {
                for (int j = 0; j < col; j++) {
                    // current is this point, rowUp and rowDown are the same column one latitude up
                    // and down, and colRight and colLeft are the neighbours in this row; all are
                    // point indexes, so their floats start at index * 3.
                    int current = i * col + j;
                    int rowUp = current + col;
                    int rowDown = current - col;
                    int colRight = current + 1;
                    int colLeft = current - 1;

                    // Column col - 1 has no right neighbour. This triangle, (i+1, j), (i, j+1),
                    // (i, j), together with the lower triangle emitted at point (i+1, j+1), namely
                    // (i, j+1), (i+1, j), (i+1, j+1), splits the cell between rows i to i+1 and
                    // columns j to j+1 along its diagonal.
                    if (j < col - 1) {
                        // Right-up triangle in this rectangle.
                        // P0
                        alVertex.add(vertices[rowUp * 3]);
                        alVertex.add(vertices[rowUp * 3 + 1]);
                        alVertex.add(vertices[rowUp * 3 + 2]);
                        // Each vertex's uv is its own grid position scaled to 0..1: u = column /
                        // colCount and v = row / rowCount. For span 9, the point at row 10, column
                        // 5 gets (0.25, 0.5).
                        alUV.add(j / colCount);
                        alUV.add((i + 1) / rowCount);

                        // P1
                        alVertex.add(vertices[colRight * 3]);
                        alVertex.add(vertices[colRight * 3 + 1]);
                        alVertex.add(vertices[colRight * 3 + 2]);
                        alUV.add((j + 1) / colCount);
                        alUV.add(i / rowCount);

                        // P2
                        alVertex.add(vertices[current * 3]);
                        alVertex.add(vertices[current * 3 + 1]);
                        alVertex.add(vertices[current * 3 + 2]);
                        alUV.add(j / colCount);
                        alUV.add(i / rowCount);
                    }

                    // Column 0 has no left neighbour, so it opens no lower triangle.
                    if (j > 0) {
                        // Left-down triangle in this rectangle
                        // P0
                        alVertex.add(vertices[rowDown * 3]);
                        alVertex.add(vertices[rowDown * 3 + 1]);
                        alVertex.add(vertices[rowDown * 3 + 2]);
                        // rowDown takes v = (i - 1) / rowCount and colLeft takes u = (j - 1) /
                        // colCount, by the same rule as the upper triangle.
                        alUV.add(j / colCount);
                        alUV.add((i - 1) / rowCount);

                        // P1
                        alVertex.add(vertices[colLeft * 3]);
                        alVertex.add(vertices[colLeft * 3 + 1]);
                        alVertex.add(vertices[colLeft * 3 + 2]);
                        alUV.add((j - 1) / colCount);
                        alUV.add(i / rowCount);

                        // P2
                        alVertex.add(vertices[current * 3]);
                        alVertex.add(vertices[current * 3 + 1]);
                        alVertex.add(vertices[current * 3 + 2]);
                        alUV.add(j / colCount);
                        alUV.add(i / rowCount);
                    }
                }
            }
        }
        // Param change.
        vertices = new float[alVertex.size()];
        // The flattened triangle stream replaces the grid array. Positions and uvs were appended
        // in step, three floats and two floats per vertex, so mUvs.length / 2 equals
        // mVertices.length / 3.
        for (int i = 0; i < alVertex.size(); i++) {
            vertices[i] = alVertex.get(i);
        }

        float[] uvs = new float[alUV.size()];
        for (int i = 0; i < alUV.size(); i++) {
            uvs[i] = alUV.get(i);
        }

        // Overwrites the inherited fields with the newly built arrays.
        mVertices = vertices;
        mUvs = uvs;
    }

    /**
     * Generate side by side semisphere.
     *
     * @param angleSpan granularity
     * @param radius the radius from center of the semisphere to the surface.
     */
    private void generateSemisphereSideBySide(int angleSpan, float radius) {
        // Runs the same grid walk as the single-image generator, twice in lockstep. The Left lists
        // hold the copy shifted to x + 1024 and the Right lists the copy shifted to x - 1024. Both
        // are filled in the same point order, so point k starts at float k * 3 within either copy.
        ArrayList<Float> alVertexLeft = new ArrayList<>();
        ArrayList<Float> alUVLeft = new ArrayList<>();
        ArrayList<Float> alVertexRight = new ArrayList<>();
        ArrayList<Float> alUVRight = new ArrayList<>();

        // Calculate vertex coordinates.
        for (int rowAngle = -90; rowAngle <= 90; rowAngle = rowAngle + angleSpan) {
            for (int colAngle = -180; colAngle <= 0; colAngle = colAngle + angleSpan) {
                // The length of xoz.
                double xozLength = radius * Math.cos(Math.toRadians(rowAngle));

                // Left side.
                float x = (float) (1024 + Math.cos(Math.toRadians(colAngle)) * xozLength);
                float z = (float) (Math.sin(Math.toRadians(colAngle)) * xozLength);
                float y = (float) (radius * Math.sin(Math.toRadians(rowAngle)));
                alVertexLeft.add(x);
                alVertexLeft.add(y);
                alVertexLeft.add(z);

                // Right side.
                x = (float) (Math.cos(Math.toRadians(colAngle)) * xozLength - 1024);
                z = (float) (Math.sin(Math.toRadians(colAngle)) * xozLength);
                y = (float) (radius * Math.sin(Math.toRadians(rowAngle)));
                alVertexRight.add(x);
                alVertexRight.add(y);
                alVertexRight.add(z);
            }
        }

        // Joins the grids with the +1024 copy first. For span 9 each half is 1323 floats, so
        // adding vertices.length / 2 to a float index moves from a point in the first copy to the
        // same point in the second.
        float[] vertices = new float[alVertexLeft.size() + alVertexRight.size()];
        for (int i = 0; i < alVertexLeft.size() + alVertexRight.size(); i++) {
            if (i < alVertexLeft.size()) {
                vertices[i] = alVertexLeft.get(i);
            } else {
                vertices[i] = alVertexRight.get(i - alVertexLeft.size());
            }
        }
        // The lists are emptied so they can be reused for each copy's triangle stream.
        alVertexLeft.clear();
        alVertexRight.clear();

        int row = (180 / angleSpan) + 1;
        int col = (180 / angleSpan) + 1;
        float rowCount = row - 1;
        float colCount = col - 1;

        // Reorder vertices and uvs.
        for (int i = 0; i < row; i++) {
            if (i > 0 && i < row - 1) {
                for (int j = 0; j < col; j++) {
                    int current = i * col + j;
                    int rowUp = current + col;
                    int rowDown = current - col;
                    int colRight = current + 1;
                    int colLeft = current - 1;

                    if (j < col - 1) {
                        // Right-up triangle in this rectangle.
                        int BIAS = vertices.length / 2;

                        // P0
                        // LEFT
                        alVertexLeft.add(vertices[rowUp * 3]);
                        alVertexLeft.add(vertices[rowUp * 3 + 1]);
                        alVertexLeft.add(vertices[rowUp * 3 + 2]);
                        // u is squeezed into half the texture width. The first copy reads u = j /
                        // (2 * colCount), from 0 to 0.5, and the second adds 0.5 to read from 0.5
                        // to 1; v spans the full height. For span 9, column 10 gives u = 10 / 40 =
                        // 0.25 in the first copy and 0.75 in the second.
                        alUVLeft.add(j / (2 * colCount));
                        alUVLeft.add((i + 1) / rowCount);
                        // RIGHT
                        alVertexRight.add(vertices[rowUp * 3 + BIAS]);
                        alVertexRight.add(vertices[rowUp * 3 + 1 + BIAS]);
                        alVertexRight.add(vertices[rowUp * 3 + 2 + BIAS]);
                        // The second copy reads the same point index plus BIAS, so both copies
                        // emit identical triangles apart from the x shift and the u offset.
                        alUVRight.add(j / (2 * colCount) + 0.5f);
                        alUVRight.add((i + 1) / rowCount);

                        // P1
                        // LEFT
                        alVertexLeft.add(vertices[colRight * 3]);
                        alVertexLeft.add(vertices[colRight * 3 + 1]);
                        alVertexLeft.add(vertices[colRight * 3 + 2]);
                        alUVLeft.add((j + 1) / (2 * colCount));
                        alUVLeft.add(i / rowCount);
                        // RIGHT
                        alVertexRight.add(vertices[colRight * 3 + BIAS]);
                        alVertexRight.add(vertices[colRight * 3 + 1 + BIAS]);
                        alVertexRight.add(vertices[colRight * 3 + 2 + BIAS]);
                        alUVRight.add((j + 1) / (2 * colCount) + 0.5f);
                        alUVRight.add(i / rowCount);

                        // P2
                        // LEFT
                        alVertexLeft.add(vertices[current * 3]);
                        alVertexLeft.add(vertices[current * 3 + 1]);
                        alVertexLeft.add(vertices[current * 3 + 2]);
                        alUVLeft.add(j / (2 * colCount));
                        alUVLeft.add(i / rowCount);
                        // RIGHT
                        alVertexRight.add(vertices[current * 3 + BIAS]);
                        alVertexRight.add(vertices[current * 3 + 1 + BIAS]);
                        alVertexRight.add(vertices[current * 3 + 2 + BIAS]);
                        alUVRight.add(j / (2 * colCount) + 0.5f);
                        alUVRight.add(i / rowCount);
                    }

                    // The lower triangle is emitted for both copies with the same vertex order and
                    // the same u split as the upper one.
                    if (j > 0) {
                        // Left-down triangle in this rectangle
                        // P0
                        // LEFT
                        alVertexLeft.add(vertices[rowDown * 3]);
                        alVertexLeft.add(vertices[rowDown * 3 + 1]);
                        alVertexLeft.add(vertices[rowDown * 3 + 2]);
                        alUVLeft.add(j / (2 * colCount));
                        alUVLeft.add((i - 1) / rowCount);
                        // RIGHT
                        alVertexRight.add(vertices[rowDown * 3 + vertices.length / 2]);
                        alVertexRight.add(vertices[rowDown * 3 + 1 + vertices.length / 2]);
                        alVertexRight.add(vertices[rowDown * 3 + 2 + vertices.length / 2]);
                        alUVRight.add(j / (2 * colCount) + 0.5f);
                        alUVRight.add((i - 1) / rowCount);

                        // P1
                        // LEFT
                        alVertexLeft.add(vertices[colLeft * 3]);
                        alVertexLeft.add(vertices[colLeft * 3 + 1]);
                        alVertexLeft.add(vertices[colLeft * 3 + 2]);
                        alUVLeft.add((j - 1) / (2 * colCount));
                        alUVLeft.add(i / rowCount);
                        // RIGHT
                        alVertexRight.add(vertices[colLeft * 3 + vertices.length / 2]);
                        alVertexRight.add(vertices[colLeft * 3 + 1 + vertices.length / 2]);
                        alVertexRight.add(vertices[colLeft * 3 + 2 + vertices.length / 2]);
                        alUVRight.add((j - 1) / (2 * colCount) + 0.5f);
                        alUVRight.add(i / rowCount);

                        // P2
                        // LEFT
                        alVertexLeft.add(vertices[current * 3]);
                        alVertexLeft.add(vertices[current * 3 + 1]);
                        alVertexLeft.add(vertices[current * 3 + 2]);
                        alUVLeft.add(j / (2 * colCount));
                        alUVLeft.add(i / rowCount);
                        // RIGHT
                        alVertexRight.add(vertices[current * 3 + vertices.length / 2]);
                        alVertexRight.add(vertices[current * 3 + 1 + vertices.length / 2]);
                        alVertexRight.add(vertices[current * 3 + 2 + vertices.length / 2]);
                        alUVRight.add(j / (2 * colCount) + 0.5f);
                        alUVRight.add(i / rowCount);
                    }
                }
            }
        }
        // Param change.
        vertices = new float[alVertexLeft.size() + alVertexRight.size()];
        // All triangles of the +1024 copy come first, then all triangles of the -1024 copy in the
        // same order. With span 9 each copy has 2280 vertices, so the second copy starts at float
        // 6840.
        for (int i = 0; i < alVertexLeft.size() + alVertexRight.size(); i++) {
            if (i < alVertexLeft.size()) {
                vertices[i] = alVertexLeft.get(i);
            } else {
                vertices[i] = alVertexRight.get(i - alVertexLeft.size());
            }
        }

        // UVs are joined in the same order as positions, so the i-th vertex stays paired with the
        // i-th uv pair across the boundary between the copies; with span 9 the second copy starts
        // at uv float 4560.
        float[] uvs = new float[alUVLeft.size() + alUVRight.size()];
        for (int i = 0; i < alUVLeft.size() + alUVRight.size(); i++) {
            if (i < alUVLeft.size()) {
                uvs[i] = alUVLeft.get(i);
            } else {
                uvs[i] = alUVRight.get(i - alUVLeft.size());
            }
        }

        // Replaces the inherited arrays with the two-copy mesh.
        mVertices = vertices;
        mUvs = uvs;
    }

    /**
     * Generate over under semisphere.
     *
     * @param angleSpan granularity
     * @param radius the radius from center of the semisphere to the surface.
     */
    private void generateSemisphereOverUnder(int angleSpan, float radius) {
        // Builds the same two shifted grids as the side-by-side generator; only the uv layout
        // below differs.
        ArrayList<Float> alVertexLeft = new ArrayList<>();
        ArrayList<Float> alUVLeft = new ArrayList<>();
        ArrayList<Float> alVertexRight = new ArrayList<>();
        ArrayList<Float> alUVRight = new ArrayList<>();

        // Calculate vertex coordinates.
        for (int rowAngle = -90; rowAngle <= 90; rowAngle = rowAngle + angleSpan) {
            for (int colAngle = -180; colAngle <= 0; colAngle = colAngle + angleSpan) {
                // The length of xoz.
                double xozLength = radius * Math.cos(Math.toRadians(rowAngle));

                // Left side.
                float x = (float) (1024 + Math.cos(Math.toRadians(colAngle)) * xozLength);
                float z = (float) (Math.sin(Math.toRadians(colAngle)) * xozLength);
                float y = (float) (radius * Math.sin(Math.toRadians(rowAngle)));
                alVertexLeft.add(x);
                alVertexLeft.add(y);
                alVertexLeft.add(z);

                // Right side.
                x = (float) (Math.cos(Math.toRadians(colAngle)) * xozLength - 1024);
                z = (float) (Math.sin(Math.toRadians(colAngle)) * xozLength);
                y = (float) (radius * Math.sin(Math.toRadians(rowAngle)));
                alVertexRight.add(x);
                alVertexRight.add(y);
                alVertexRight.add(z);
            }
        }

        // Joined first copy, then second copy, so the second copy is reached by adding
        // vertices.length / 2 to a float index.
        float[] vertices = new float[alVertexLeft.size() + alVertexRight.size()];
        for (int i = 0; i < alVertexLeft.size() + alVertexRight.size(); i++) {
            if (i < alVertexLeft.size()) {
                vertices[i] = alVertexLeft.get(i);
            } else {
                vertices[i] = alVertexRight.get(i - alVertexLeft.size());
            }
        }
        alVertexLeft.clear();
        alVertexRight.clear();

        // Same counts as the other generators; the float copies again keep the uv division in
        // floating point.
        int row = (180 / angleSpan) + 1;
        int col = (180 / angleSpan) + 1;
        float rowCount = row - 1;
        float colCount = col - 1;

        // Reorder vertices and uvs.
        for (int i = 0; i < row; i++) {
            if (i > 0 && i < row - 1) {
                for (int j = 0; j < col; j++) {
                    int current = i * col + j;
                    int rowUp = current + col;
                    int rowDown = current - col;
                    int colRight = current + 1;
                    int colLeft = current - 1;

                    if (j < col - 1) {
                        // Right-up triangle in this rectangle.
                        int BIAS = vertices.length / 2;

                        // P0
                        // LEFT
                        alVertexLeft.add(vertices[rowUp * 3]);
                        alVertexLeft.add(vertices[rowUp * 3 + 1]);
                        alVertexLeft.add(vertices[rowUp * 3 + 2]);
                        // Here the texture is split by height instead of width. u spans 0 to 1 in
                        // both copies. The +1024 copy reads v = i / (2 * rowCount) + 0.5, from 0.5
                        // to 1, and the -1024 copy reads v = i / (2 * rowCount), from 0 to 0.5.
                        // For span 9, row 10 maps to v = 0.75 in the first copy and 0.25 in the
                        // second.
                        alUVLeft.add(j / colCount);
                        alUVLeft.add((i + 1) / (2 * rowCount) + 0.5f);
                        // RIGHT
                        alVertexRight.add(vertices[rowUp * 3 + BIAS]);
                        alVertexRight.add(vertices[rowUp * 3 + 1 + BIAS]);
                        alVertexRight.add(vertices[rowUp * 3 + 2 + BIAS]);
                        alUVRight.add(j / colCount);
                        alUVRight.add((i + 1) / (2 * rowCount));

                        // P1
                        // LEFT
                        alVertexLeft.add(vertices[colRight * 3]);
                        alVertexLeft.add(vertices[colRight * 3 + 1]);
                        alVertexLeft.add(vertices[colRight * 3 + 2]);
                        alUVLeft.add((j + 1) / colCount);
                        alUVLeft.add(i / (2 * rowCount) + 0.5f);
                        // RIGHT
                        alVertexRight.add(vertices[colRight * 3 + BIAS]);
                        alVertexRight.add(vertices[colRight * 3 + 1 + BIAS]);
                        alVertexRight.add(vertices[colRight * 3 + 2 + BIAS]);
                        alUVRight.add((j + 1) / colCount);
                        alUVRight.add(i / (2 * rowCount));

                        // P2
                        // LEFT
                        alVertexLeft.add(vertices[current * 3]);
                        alVertexLeft.add(vertices[current * 3 + 1]);
                        alVertexLeft.add(vertices[current * 3 + 2]);
                        alUVLeft.add(j / colCount);
                        alUVLeft.add(i / (2 * rowCount) + 0.5f);
                        // RIGHT
                        alVertexRight.add(vertices[current * 3 + BIAS]);
                        alVertexRight.add(vertices[current * 3 + 1 + BIAS]);
                        alVertexRight.add(vertices[current * 3 + 2 + BIAS]);
                        alUVRight.add(j / colCount);
                        alUVRight.add(i / (2 * rowCount));
                    }

                    // The lower triangle is emitted for both copies with the same halved v ranges
                    // as the upper one.
                    if (j > 0) {
                        // Left-down triangle in this rectangle
                        // P0
                        // LEFT
                        alVertexLeft.add(vertices[rowDown * 3]);
                        alVertexLeft.add(vertices[rowDown * 3 + 1]);
                        alVertexLeft.add(vertices[rowDown * 3 + 2]);
                        alUVLeft.add(j / colCount);
                        alUVLeft.add((i - 1) / (2 * rowCount) + 0.5f);
                        // RIGHT
                        alVertexRight.add(vertices[rowDown * 3 + vertices.length / 2]);
                        alVertexRight.add(vertices[rowDown * 3 + 1 + vertices.length / 2]);
                        alVertexRight.add(vertices[rowDown * 3 + 2 + vertices.length / 2]);
                        alUVRight.add(j / colCount);
                        alUVRight.add((i - 1) / (2 * rowCount));

                        // P1
                        // LEFT
                        alVertexLeft.add(vertices[colLeft * 3]);
                        alVertexLeft.add(vertices[colLeft * 3 + 1]);
                        alVertexLeft.add(vertices[colLeft * 3 + 2]);
                        alUVLeft.add((j - 1) / colCount);
                        alUVLeft.add(i / (2 * rowCount) + 0.5f);
                        // RIGHT
                        alVertexRight.add(vertices[colLeft * 3 + vertices.length / 2]);
                        alVertexRight.add(vertices[colLeft * 3 + 1 + vertices.length / 2]);
                        alVertexRight.add(vertices[colLeft * 3 + 2 + vertices.length / 2]);
                        alUVRight.add((j - 1) / colCount);
                        alUVRight.add(i / (2 * rowCount));

                        // P2
                        // LEFT
                        alVertexLeft.add(vertices[current * 3]);
                        alVertexLeft.add(vertices[current * 3 + 1]);
                        alVertexLeft.add(vertices[current * 3 + 2]);
                        alUVLeft.add(j / colCount);
                        alUVLeft.add(i / (2 * rowCount) + 0.5f);
                        // RIGHT
                        alVertexRight.add(vertices[current * 3 + vertices.length / 2]);
                        alVertexRight.add(vertices[current * 3 + 1 + vertices.length / 2]);
                        alVertexRight.add(vertices[current * 3 + 2 + vertices.length / 2]);
                        alUVRight.add(j / colCount);
                        alUVRight.add(i / (2 * rowCount));
                    }
                }
            }
        }
        // Param change.
        vertices = new float[alVertexLeft.size() + alVertexRight.size()];
        // Output order matches the side-by-side generator: every triangle of the +1024 copy, then
        // every triangle of the -1024 copy.
        for (int i = 0; i < alVertexLeft.size() + alVertexRight.size(); i++) {
            if (i < alVertexLeft.size()) {
                vertices[i] = alVertexLeft.get(i);
            } else {
                vertices[i] = alVertexRight.get(i - alVertexLeft.size());
            }
        }

        // UV pairs are joined in the same order, so each vertex keeps its own pair.
        float[] uvs = new float[alUVLeft.size() + alUVRight.size()];
        for (int i = 0; i < alUVLeft.size() + alUVRight.size(); i++) {
            if (i < alUVLeft.size()) {
                uvs[i] = alUVLeft.get(i);
            } else {
                uvs[i] = alUVRight.get(i - alUVLeft.size());
            }
        }

        // Replaces the inherited arrays with the stacked-layout mesh.
        mVertices = vertices;
        mUvs = uvs;
    }

    @Override
    protected void generateMono() {
        // A 9-degree step gives a 21 by 21 grid and 760 triangles, and radius 5 sets the size. A
        // step that does not divide 180 would stop short of +90 degrees latitude and 0 degrees
        // longitude.
        generateSemisphereMono(9, 5f);
    }

    @Override
    protected void generateSideBySide() {
        // Same step and radius as the single-image mesh, giving 760 triangles per copy and 1520 in
        // all.
        generateSemisphereSideBySide(9, 5f);
    }

    @Override
    protected void generateOverUnder() {
        // Same step and radius as side by side; only the texture split differs.
        generateSemisphereOverUnder(9, 5f);
    }
}
