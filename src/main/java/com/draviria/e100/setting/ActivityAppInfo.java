/*
 * Builds a padded text view in code, with no layout resource, and fills it with the version name
 * that the package manager reports for this app's own package.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the app's version name, read as MainIntro reads it.
 */
public class ActivityAppInfo extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView version = new TextView(this);
		version.setTextSize(20);
		version.setPadding(30, 30, 30, 30);
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("");
		}
		setContentView(version);
	}
}
