package com.allavel.huoxiu;

import android.app.Application;

import io.vov.vitamio.Vitamio;

public class HuoxiuApplication extends Application {
	@Override 
	public void onCreate() { 
		super.onCreate();
		// This runs Vitamio's initialization check once per process, using the application
		// context.
		Vitamio.isInitialized(getApplicationContext()); 
		
	} 
}
