/*
 * Builds a sphere mesh for playing video on the inside of a sphere, in a single-image layout and
 * in two stereo layouts. Each generate override calls a private generator with a 9-degree step and
 * radius 5. The generator first lays out a grid of points on rings of latitude. It then walks that
 * grid and emits two triangles per cell as flat xyz position and uv texture arrays. Finally it
 * stores the result in the inherited mVertices and mUvs, so each call replaces the previous mesh.
 * The stereo generators build two copies of the sphere and map each copy onto its own half of the
 * texture.
 */
package com.beltero.vrplayer.utils.videoprojections;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

import java.util.ArrayList;

public class SphereProjection extends Projection {


	/**
	 * Passes both values unchanged to Projection.
	 */
	protected SphereProjection(int projectionMode, int format) {
		super(projectionMode, format);
	}

	/**
	 * Builds one sphere whose texture coordinates span the whole image. Positions and uvs are
	 * written in step, so vertex k of mVertices pairs with uv k of mUvs.
	 */
	private void generateSphereMono(int angleSpan, float radius) {

		ArrayList<Float> alVertex = new ArrayList<Float>();
		ArrayList<Float> alUV = new ArrayList<Float>();

		float x, y, z;

		// Rings run from the bottom pole (-90) to the top pole (+90) inclusive, and each ring
		// covers one full turn starting at 90 degrees. With a step of 9 this gives 21 rings of 40
		// points, stored so that point (ring, column) sits at index ring * col + column.
		for (int rowAngle = -90; rowAngle <= 90; rowAngle += angleSpan) {
			for (int colAngle = 90; colAngle < (360 + 90); colAngle += angleSpan) {
				// The ring's radius in the xz plane shrinks to about zero at -90 and +90, so every
				// point of a pole ring lands at the pole.
				double xozLength = radius * cos(toRadians(rowAngle));
				x = (float) (xozLength * cos(toRadians(colAngle)));
				z = (float) (xozLength * sin(toRadians(colAngle)));
				y = (float) (radius * sin(toRadians(rowAngle)));
				alVertex.add(x);
				alVertex.add(y);
				alVertex.add(z);
			}
		}

		// Copies the grid into a primitive array so that neighbours can be looked up by index
		// below; the list is then reused for the triangle output.
		float[] vertices = new float[alVertex.size()];
		for (int i = 0; i < alVertex.size(); i++) {
			vertices[i] = alVertex.get(i);
		}
		alVertex.clear();

		int row, col;

		// These counts must match the loops above. The row count always does, but col equals the
		// ring size only when angleSpan divides 360 exactly (360 / 9 = 40).
		row = (180 / angleSpan) + 1;
		col = 360 / angleSpan;

		int i, j;

		int currentRow, nextRow, lastRow;
		int nextColoum, lastColoum;

		// w and h are floats so that j / h and i / w use float division. u = j / h runs 0..1
		// around a ring, and v = i / w runs 0 at the bottom ring to 1 at the top ring.
		float w = row - 1;
		float h = col;

		for (i = 0; i < row; i++) {

			// Two triangles for each sector on the middle rows; the pole rows are skipped
			if (i > 0 && i < row - 1) {

				// The pole rings are never the current ring, but they are still read as
				// neighbours: lastRow at i = 1 and nextRow at i = row - 2. This is how the bands
				// touching the poles get covered.
				for (j = 0; j < col; j++) {
					currentRow = i * col + j;
					nextRow = currentRow + col;
					lastRow = currentRow - col;

					nextColoum = currentRow + 1;
					lastColoum = currentRow - 1;

					// First triangle: the point above, the point to the right, then the current
					// point. It covers the upper half of the cell between ring i and ring i + 1.
					alVertex.add(vertices[nextRow * 3]);
					alVertex.add(vertices[nextRow * 3 + 1]);
					alVertex.add(vertices[nextRow * 3 + 2]);

					alUV.add(j / h);
					alUV.add((i + 1) / w);

					// The last column wraps to column 0 of the same ring to close the ring.
					if (j == col - 1) {
						nextColoum = i * col;
					}

					alVertex.add(vertices[nextColoum * 3]);
					alVertex.add(vertices[nextColoum * 3 + 1]);
					alVertex.add(vertices[nextColoum * 3 + 2]);

					// At j = col - 1 this gives u = 40 / 40 = 1 instead of 0, so the seam triangle
					// maps to the image's right edge rather than stretching back across the whole
					// texture.
					alUV.add((j + 1) / h);
					alUV.add(i / w);

					alVertex.add(vertices[currentRow * 3]);
					alVertex.add(vertices[currentRow * 3 + 1]);
					alVertex.add(vertices[currentRow * 3 + 2]);

					alUV.add(j / h);
					alUV.add(i / w);

					// Second triangle: the point below, the point to the left, then the current
					// point. It covers the lower half of the cell between ring i - 1 and ring i.
					alVertex.add(vertices[lastRow * 3]);
					alVertex.add(vertices[lastRow * 3 + 1]);
					alVertex.add(vertices[lastRow * 3 + 2]);

					// At j = 0 the left neighbour is the ring's last column, across the seam. Here
					// u is taken from the right end of the texture: 1 for the point below and for
					// the current point, and (h - 1) / h = 39 / 40 for the left neighbour.
					if (j == 0) {
						alUV.add(1f);
						alUV.add((i - 1) / w);
					} else {
						alUV.add(j / h);
						alUV.add((i - 1) / w);
					}

					if (j == 0) {
						lastColoum = i * col + col - 1;
					}
					alVertex.add(vertices[lastColoum * 3]);
					alVertex.add(vertices[lastColoum * 3 + 1]);
					alVertex.add(vertices[lastColoum * 3 + 2]);

					if (j == 0) {
						alUV.add((h - 1.f) / h);
						alUV.add(i / w);
					} else {
						alUV.add((j - 1) / h);
						alUV.add(i / w);
					}

					alVertex.add(vertices[currentRow * 3]);
					alVertex.add(vertices[currentRow * 3 + 1]);
					alVertex.add(vertices[currentRow * 3 + 2]);

					if (j == 0) {
						alUV.add(1f);
						alUV.add(i / w);
					} else {
						alUV.add(j / h);
						alUV.add(i / w);
					}

				}
			}
		}

		// The output holds (row - 2) * col cells with six vertices each. For a 9-degree step that
		// is 19 * 40 * 6 = 4560 vertices, or 13680 position floats and 9120 uv floats.
		vertices = new float[alVertex.size()];
		for (i = 0; i < alVertex.size(); i++) {
			vertices[i] = alVertex.get(i);
		}

		float[] uvs = new float[alUV.size()];
		for (i = 0; i < alUV.size(); i++) {
			uvs[i] = alUV.get(i);
		}

		mVertices = vertices;
		mUvs = uvs;

	}

	/**
	 * Same grid and triangle walk as the mono sphere, but run twice. The first sphere samples the
	 * left half of the texture in u and the second samples the right half.
	 */
	private void generateSphereSideBySide(int angleSpan, float radius) {
		ArrayList<Float> alVertexLeft = new ArrayList<Float>();
		ArrayList<Float> alUVLeft = new ArrayList<Float>();
		ArrayList<Float> alVertexRight = new ArrayList<Float>();
		ArrayList<Float> alUVRight = new ArrayList<Float>();
		float x, y, z;
		for (int rowAngle = -90; rowAngle <= 90; rowAngle += angleSpan) {
			// a ring on the sphere
			for (int colAngle = 90; colAngle < (360 + 90); colAngle += angleSpan) {
				double xozLength = radius * cos(toRadians(rowAngle));
				// Left
				x = (float) (xozLength * cos(toRadians(colAngle)) + 1024);
				z = (float) (xozLength * sin(toRadians(colAngle)));
				y = (float) (radius * sin(toRadians(rowAngle)));
				alVertexLeft.add(x);
				alVertexLeft.add(y);
				alVertexLeft.add(z);
				// right
				x = (float) (xozLength * cos(toRadians(colAngle)) - 1024);
				z = (float) (xozLength * sin(toRadians(colAngle)));
				y = (float) (radius * sin(toRadians(rowAngle)));
				alVertexRight.add(x);
				alVertexRight.add(y);
				alVertexRight.add(z);
			}

		}
		// The first copy's floats come first and the second copy's follow, so both halves share
		// one grid layout.
		float[] vertices = new float[alVertexLeft.size() + alVertexRight.size()];
		for (int i = 0; i < (alVertexLeft.size() + alVertexRight.size()); i++) {
			if (i < alVertexLeft.size()) {
				vertices[i] = alVertexLeft.get(i);
			} else {
				vertices[i] = alVertexRight.get(i - alVertexLeft.size());
			}
		}
		alVertexLeft.clear();
		alVertexRight.clear();
		int row, col;
		row = (180 / angleSpan) + 1;
		col = 360 / angleSpan;
		int i, j;
		int currentRow, nextRow, lastRow;
		int nextColoum, lastColoum;
		float w = row - 1;
		float h = col;
		for (i = 0; i < row; i++) {
			// Two triangles for each sector on the middle rows; the pole rows are skipped
			if (i > 0 && i < row - 1) {
				for (j = 0; j < col; j++) {
					currentRow = i * col + j;
					nextRow = currentRow + col;
					lastRow = currentRow - col;
					nextColoum = currentRow + 1;
					lastColoum = currentRow - 1;
					// offset of the right-eye vertices
					int alVertexLeftCount = vertices.length / 2;
					// vertices-left
					alVertexLeft.add(vertices[nextRow * 3]);
					alVertexLeft.add(vertices[nextRow * 3 + 1]);
					alVertexLeft.add(vertices[nextRow * 3 + 2]);

					// u is halved so the first sphere uses 0..0.5; the second sphere adds 0.5 to
					// land in 0.5..1.
					alUVLeft.add(j / (2 * h));
					alUVLeft.add((i + 1) / w);

					// vertices-right
					alVertexRight.add(vertices[nextRow * 3 + alVertexLeftCount]);
					alVertexRight
							.add(vertices[nextRow * 3 + 1 + alVertexLeftCount]);
					alVertexRight
							.add(vertices[nextRow * 3 + 2 + alVertexLeftCount]);

					alUVRight.add((j / (2 * h)) + 0.5f);
					alUVRight.add((i + 1) / w);

					// Same seam wrap as the mono sphere; u reaches 40 / 80 = 0.5 for the first
					// sphere and 1 for the second.
					if (j == col - 1) {
						nextColoum = i * col;
					}
					alVertexLeft.add(vertices[nextColoum * 3]);
					alVertexLeft.add(vertices[nextColoum * 3 + 1]);
					alVertexLeft.add(vertices[nextColoum * 3 + 2]);

					alUVLeft.add((j + 1) / (2 * h));
					alUVLeft.add(i / w);

					// vertices-right
					alVertexRight
							.add(vertices[nextColoum * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[nextColoum * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[nextColoum * 3 + 2
							+ alVertexLeftCount]);

					alUVRight.add(((j + 1) / (2 * h)) + 0.5f);
					alUVRight.add(i / w);

					alVertexLeft.add(vertices[currentRow * 3]);
					alVertexLeft.add(vertices[currentRow * 3 + 1]);
					alVertexLeft.add(vertices[currentRow * 3 + 2]);

					alUVLeft.add(j / (2 * h));
					alUVLeft.add(i / w);

					// vertices-right
					alVertexRight
							.add(vertices[currentRow * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 2
							+ alVertexLeftCount]);

					alUVRight.add((j / (2 * h)) + 0.5f);
					alUVRight.add(i / w);

					alVertexLeft.add(vertices[lastRow * 3]);
					alVertexLeft.add(vertices[lastRow * 3 + 1]);
					alVertexLeft.add(vertices[lastRow * 3 + 2]);

					// vertices-right
					alVertexRight
							.add(vertices[lastRow * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[lastRow * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[lastRow * 3 + 2
							+ alVertexLeftCount]);

					// At the seam the points below are mapped to the right edge of each half: 0.5
					// for the first sphere and 1 for the second.
					if (j == 0) {
						alUVLeft.add(0.5f);
						alUVLeft.add((i - 1) / w);

						alUVRight.add(1f);
						alUVRight.add((i - 1) / w);
					} else {
						alUVLeft.add(j / (2 * h));
						alUVLeft.add((i - 1) / w);

						alUVRight.add((j / (2 * h)) + 0.5f);
						alUVRight.add((i - 1) / w);
					}

					if (j == 0) {
						lastColoum = i * col + col - 1;
					}
					alVertexLeft.add(vertices[lastColoum * 3]);
					alVertexLeft.add(vertices[lastColoum * 3 + 1]);
					alVertexLeft.add(vertices[lastColoum * 3 + 2]);

					// vertices-right
					alVertexRight
							.add(vertices[lastColoum * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[lastColoum * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[lastColoum * 3 + 2
							+ alVertexLeftCount]);

					// The wrapped left neighbour gets 39 / 80 in the first half and 79 / 80 in the
					// second.
					if (j == 0) {
						alUVLeft.add((h - 1.f) / (2 * h));
						alUVLeft.add(i / w);

						alUVRight.add(((h - 1.f) / (2 * h)) + 0.5f);
						alUVRight.add(i / w);
					} else {
						alUVLeft.add((j - 1) / (2 * h));
						alUVLeft.add(i / w);

						alUVRight.add(((j - 1) / (2 * h)) + 0.5f);
						alUVRight.add(i / w);
					}

					alVertexLeft.add(vertices[currentRow * 3]);
					alVertexLeft.add(vertices[currentRow * 3 + 1]);
					alVertexLeft.add(vertices[currentRow * 3 + 2]);
					// vertices-right
					alVertexRight
							.add(vertices[currentRow * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 2
							+ alVertexLeftCount]);
					if (j == 0) {
						alUVLeft.add(0.5f);
						alUVLeft.add(i / w);

						alUVRight.add(1f);
						alUVRight.add(i / w);
					} else {
						alUVLeft.add(j / (2 * h));
						alUVLeft.add(i / w);

						alUVRight.add((j / (2 * h)) + 0.5f);
						alUVRight.add(i / w);
					}

				}
			}
		}
		// The output holds every first-sphere triangle followed by every second-sphere triangle.
		// Each half has the same size as the mono mesh, so splitting the arrays at the midpoint
		// separates the two.
		vertices = new float[alVertexLeft.size() + alVertexRight.size()];
		for (i = 0; i < (alVertexLeft.size() + alVertexRight.size()); i++) {
			if (i < alVertexLeft.size()) {
				vertices[i] = alVertexLeft.get(i);
			} else {
				vertices[i] = alVertexRight.get(i - alVertexLeft.size());
			}
		}

		float[] uvs = new float[alUVLeft.size() + alUVRight.size()];
		for (i = 0; i < (alUVLeft.size() + alUVRight.size()); i++) {
			if (i < alUVLeft.size()) {
				uvs[i] = alUVLeft.get(i);
			} else {
				uvs[i] = alUVRight.get(i - alUVLeft.size());
			}
		}

		mVertices = vertices;
		mUvs = uvs;
	}

	/**
	 * Same two-sphere layout as the side-by-side generator, but the texture is split by v instead
	 * of u, and each sphere keeps the full 0..1 u range.
	 */
	private void generateSphereOverUnder(int angleSpan, float radius) {
		ArrayList<Float> alVertexLeft = new ArrayList<Float>();
		ArrayList<Float> alUVLeft = new ArrayList<Float>();
		ArrayList<Float> alVertexRight = new ArrayList<Float>();
		ArrayList<Float> alUVRight = new ArrayList<Float>();
		float x, y, z;
		for (int rowAngle = -90; rowAngle <= 90; rowAngle += angleSpan) {
			// a ring on the sphere
			for (int colAngle = 90; colAngle < (360 + 90); colAngle += angleSpan) {
				double xozLength = radius * cos(toRadians(rowAngle));
				// Left
				x = (float) (xozLength * cos(toRadians(colAngle)) + 1024);
				z = (float) (xozLength * sin(toRadians(colAngle)));
				y = (float) (radius * sin(toRadians(rowAngle)));
				alVertexLeft.add(x);
				alVertexLeft.add(y);
				alVertexLeft.add(z);
				// right
				x = (float) (xozLength * cos(toRadians(colAngle)) - 1024);
				z = (float) (xozLength * sin(toRadians(colAngle)));
				y = (float) (radius * sin(toRadians(rowAngle)));
				alVertexRight.add(x);
				alVertexRight.add(y);
				alVertexRight.add(z);
			}

		}
		float[] vertices = new float[alVertexLeft.size() + alVertexRight.size()];
		for (int i = 0; i < (alVertexLeft.size() + alVertexRight.size()); i++) {
			if (i < alVertexLeft.size()) {
				vertices[i] = alVertexLeft.get(i);
			} else {
				vertices[i] = alVertexRight.get(i - alVertexLeft.size());
			}
		}
		alVertexLeft.clear();
		alVertexRight.clear();
		int row, col;
		row = (180 / angleSpan) + 1;
		col = 360 / angleSpan;
		int i, j;
		int currentRow, nextRow, lastRow;
		int nextColoum, lastColoum;
		float w = row - 1;
		float h = col;
		for (i = 0; i < row; i++) {
			// Two triangles for each sector on the middle rows; the pole rows are skipped
			if (i > 0 && i < row - 1) {
				for (j = 0; j < col; j++) {
					currentRow = i * col + j;
					nextRow = currentRow + col;
					lastRow = currentRow - col;
					nextColoum = currentRow + 1;
					lastColoum = currentRow - 1;
					// offset of the right-eye vertices
					int alVertexLeftCount = vertices.length / 2;
					// vertices-left
					alVertexLeft.add(vertices[nextRow * 3]);
					alVertexLeft.add(vertices[nextRow * 3 + 1]);
					alVertexLeft.add(vertices[nextRow * 3 + 2]);

					// v is halved. The first sphere adds 0.5 and uses 0.5..1; the second uses
					// 0..0.5. For example, at i = 1 the first sphere's current point gets v = 1 /
					// 40 + 0.5 = 0.525.
					alUVLeft.add(j / h);
					alUVLeft.add(((i + 1) / (2 * w)) + 0.5f);

					// vertices-right
					alVertexRight.add(vertices[nextRow * 3 + alVertexLeftCount]);
					alVertexRight
							.add(vertices[nextRow * 3 + 1 + alVertexLeftCount]);
					alVertexRight
							.add(vertices[nextRow * 3 + 2 + alVertexLeftCount]);

					alUVRight.add(j / h);
					alUVRight.add((i + 1) / (2 * w));

					// Same seam wrap; u reaches 1 in both copies because u is not halved.
					if (j == col - 1) {
						nextColoum = i * col;
					}
					alVertexLeft.add(vertices[nextColoum * 3]);
					alVertexLeft.add(vertices[nextColoum * 3 + 1]);
					alVertexLeft.add(vertices[nextColoum * 3 + 2]);

					alUVLeft.add((j + 1) / h);
					alUVLeft.add((i / (2 * w)) + 0.5f);

					// vertices-right
					alVertexRight
							.add(vertices[nextColoum * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[nextColoum * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[nextColoum * 3 + 2
							+ alVertexLeftCount]);

					alUVRight.add((j + 1) / h);
					alUVRight.add(i / (2 * w));

					alVertexLeft.add(vertices[currentRow * 3]);
					alVertexLeft.add(vertices[currentRow * 3 + 1]);
					alVertexLeft.add(vertices[currentRow * 3 + 2]);

					alUVLeft.add(j / h);
					alUVLeft.add((i / (2 * w)) + 0.5f);

					// vertices-right
					alVertexRight
							.add(vertices[currentRow * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 2
							+ alVertexLeftCount]);

					alUVRight.add(j / h);
					alUVRight.add(i / (2 * w));

					alVertexLeft.add(vertices[lastRow * 3]);
					alVertexLeft.add(vertices[lastRow * 3 + 1]);
					alVertexLeft.add(vertices[lastRow * 3 + 2]);

					// vertices-right
					alVertexRight
							.add(vertices[lastRow * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[lastRow * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[lastRow * 3 + 2
							+ alVertexLeftCount]);

					// The seam rule from the mono sphere applies to both spheres, since only v
					// differs between them.
					if (j == 0) {
						alUVLeft.add(1f);
						alUVLeft.add(((i - 1) / (2 * w)) + 0.5f);

						alUVRight.add(1f);
						alUVRight.add((i - 1) / (2 * w));
					} else {
						alUVLeft.add(j / h);
						alUVLeft.add(((i - 1) / (2 * w)) + 0.5f);

						alUVRight.add(j / h);
						alUVRight.add((i - 1) / (2 * w));
					}

					if (j == 0) {
						lastColoum = i * col + col - 1;
					}
					alVertexLeft.add(vertices[lastColoum * 3]);
					alVertexLeft.add(vertices[lastColoum * 3 + 1]);
					alVertexLeft.add(vertices[lastColoum * 3 + 2]);

					// vertices-right
					alVertexRight
							.add(vertices[lastColoum * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[lastColoum * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[lastColoum * 3 + 2
							+ alVertexLeftCount]);

					if (j == 0) {
						alUVLeft.add((h - 1.f) / h);
						alUVLeft.add((i / (2 * w)) + 0.5f);

						alUVRight.add((h - 1.f) / h);
						alUVRight.add(i / (2 * w));
					} else {
						alUVLeft.add((j - 1) / h);
						alUVLeft.add((i / (2 * w)) + 0.5f);

						alUVRight.add((j - 1) / h);
						alUVRight.add(i / (2 * w));
					}

					alVertexLeft.add(vertices[currentRow * 3]);
					alVertexLeft.add(vertices[currentRow * 3 + 1]);
					alVertexLeft.add(vertices[currentRow * 3 + 2]);
					// vertices-right
					alVertexRight
							.add(vertices[currentRow * 3 + alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 1
							+ alVertexLeftCount]);
					alVertexRight.add(vertices[currentRow * 3 + 2
							+ alVertexLeftCount]);
					if (j == 0) {
						alUVLeft.add(1f);
						alUVLeft.add((i / (2 * w)) + 0.5f);

						alUVRight.add(1f);
						alUVRight.add(i / (2 * w));
					} else {
						alUVLeft.add(j / h);
						alUVLeft.add((i / (2 * w)) + 0.5f);

						alUVRight.add(j / h);
						alUVRight.add(i / (2 * w));
					}
				}
			}
		}
		// First-sphere triangles come first and second-sphere triangles follow, each as large as
		// the mono mesh.
		vertices = new float[alVertexLeft.size() + alVertexRight.size()];
		for (i = 0; i < (alVertexLeft.size() + alVertexRight.size()); i++) {
			if (i < alVertexLeft.size()) {
				vertices[i] = alVertexLeft.get(i);
			} else {
				vertices[i] = alVertexRight.get(i - alVertexLeft.size());
			}
		}

		float[] uvs = new float[alUVLeft.size() + alUVRight.size()];
		for (i = 0; i < (alUVLeft.size() + alUVRight.size()); i++) {
			if (i < alUVLeft.size()) {
				uvs[i] = alUVLeft.get(i);
			} else {
				uvs[i] = alUVRight.get(i - alUVLeft.size());
			}
		}

		mVertices = vertices;
		mUvs = uvs;
	}

	@Override
	protected void generateMono() {
		// A 9-degree step divides both 180 and 360, giving 21 rings of 40 points on a sphere of
		// radius 5.
		int angleDelta = 9;
		float r = 5.f;

		generateSphereMono(angleDelta, r);
	}

	@Override
	protected void generateSideBySide() {
		// Uses the same step and radius as the mono mesh, so each half of the stereo arrays has
		// the mono size.
		int angleDelta = 9;
		float r = 5.f;
		generateSphereSideBySide(angleDelta, r);
	}

	@Override
	protected void generateOverUnder() {
		// Uses the same step and radius as the other layouts.
		int angleDelta = 9;
		float r = 5.f;
		generateSphereOverUnder(angleDelta, r);
	}

}
