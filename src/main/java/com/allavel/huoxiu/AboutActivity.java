/*
 * Shows the installed version name after the 版本 label, read from the package manager when the
 * screen is created.
 */
package com.allavel.huoxiu;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 关于: the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, the label shows the prefix alone.
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText("版本 " + version);
	}
}
