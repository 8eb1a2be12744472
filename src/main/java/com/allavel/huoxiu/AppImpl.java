/*
 * Process-wide setup that initializes the disc image cache and the utility helpers once, before
 * any activity is created.
 */
package com.allavel.huoxiu;

import android.app.Application;

import im.apollox.imageloader.DiscCache;
import im.apollox.utils.Utils;

public class AppImpl extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		DiscCache.initialize(this);
		Utils.initialize(this);
	}
}
