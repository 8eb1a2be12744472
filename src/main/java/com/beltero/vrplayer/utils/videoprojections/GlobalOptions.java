package com.beltero.vrplayer.utils.videoprojections;

/**
 * Video formats and projection modes, with the numbers the player stores in its preferences
 * (VrPlayerConstants VIDEO_FORMAT_* and VIDEO_PROJECTION_*).
 */
public final class GlobalOptions {
	public static final int MONO = 0;
	public static final int SBS = 1;
	public static final int OU = 2;

	public static final int PROJECTION_PLANE = 0;
	public static final int PROJECTION_SPHERE = 1;
	public static final int PROJECTION_HALFSPHERE = 2;
}
