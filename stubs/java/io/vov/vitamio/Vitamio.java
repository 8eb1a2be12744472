package io.vov.vitamio;

// Stand-in for the Vitamio video decoder library: the real one unpacks its native decoder
// libraries on first use; this one has none to unpack, so it is always ready.

import android.content.Context;

public class Vitamio {

	public static boolean isInitialized(Context context) {
		return true;
	}
}
