package com.evbelix;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The device's files in four tabs: normal, event, park and photo (blackbox2 to blackbox5).
 */
public class MainFileListView_blackbox1 extends TabActivity implements TabHost.OnTabChangeListener {
	/** Number of the list shown, 2 to 5; the sort button of MainFileListView reorders that list. */
	public static int flag_black = 2;

	private static final Class<?>[] LISTS = {MainFileListView_blackbox2.class, MainFileListView_blackbox3.class,
			MainFileListView_blackbox4.class, MainFileListView_blackbox5.class};
	private static final int[] LABELS = {R.string.tab_normal, R.string.tab_event, R.string.tab_park, R.string.tab_photo};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview1);

		Resources res = getResources();
		TabHost tabHost = getTabHost();
		flag_black = 2;
		for (int i = 0; i < LISTS.length; i++) {
			String label = res.getString(LABELS[i]);
			tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label)
					.setContent(new Intent(this, LISTS[i]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
		}
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {
		flag_black = getTabHost().getCurrentTab() + 2;
	}
}
