/*
 * A Projection subclass that passes its mode and format to the base constructor, and whose three
 * geometry generators have empty bodies.
 */
package com.beltero.vrplayer.utils.videoprojections;

public class CurveProjection extends Projection {

    protected CurveProjection(int projectionMode, int format) {
        super(projectionMode, format);
    }

    @Override
    protected void generateMono() {

    }

    @Override
    protected void generateSideBySide() {

    }

    @Override
    protected void generateOverUnder() {

    }
}
