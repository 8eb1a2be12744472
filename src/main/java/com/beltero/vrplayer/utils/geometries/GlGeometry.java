/*
 * Declares an empty public class with no fields or methods.
 */
package com.beltero.vrplayer.utils.geometries;

public class GlGeometry {
}
