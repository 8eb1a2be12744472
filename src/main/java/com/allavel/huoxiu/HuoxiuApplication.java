/*
 * Runs the base application setup, then calls Vitamio's initialization check.
 */
package com.allavel.huoxiu;


import io.vov.vitamio.Vitamio;

public class HuoxiuApplication extends AppImpl {
	@Override 
	public void onCreate() { 
		super.onCreate();
		Vitamio.isInitialized(getApplicationContext()); 
		
	} 
}
