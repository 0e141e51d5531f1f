/*
 * Displays one text extra from the launching intent in a padded text view built in code.
 */
package com.draviria.e100.setting;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the device's firmware version, passed as "draviria.w350.firmware.version".
 */
public class ActivityFirmware extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView version = new TextView(this);
		version.setTextSize(20);
		version.setPadding(30, 30, 30, 30);
		// The caller must set this extra, because trim is called directly on the result.
		version.setText(getIntent().getStringExtra("draviria.w350.firmware.version").trim());
		setContentView(version);
	}
}
