/*
 * Starts MainActivity linked to the camera set in setUp and checks that the connection is open and
 * MainFreeView.m_WiFiTrue is 1. It expects two tabs, MainFileListView first and ActivitySetting
 * second, whose settings list must fill to 32 rows within the wait.
 */
package com.evbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;

import com.draviria.e100.setting.ActivitySetting;
import com.evbelix.wifi.MainWiFiList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Before
	public void setUp() throws Exception {
		Rig.camera("w350_fhd_en", "W350 FHD V2.0.5");
	}

	@Test
	public void linkedStartShowsBothTabsWithTheConnectionOpen() {
		Rig.link(true);
		MainActivity main = Rig.start(MainActivity.class, new Intent());
		assertEquals(1, MainFreeView.m_WiFiTrue);
		assertTrue(MainProtocol.mSock.isConnected());
		TabHost tabs = main.getTabHost();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		assertTrue(Rig.tab(main) instanceof MainFileListView);
		tabs.setCurrentTab(1);
		ActivitySetting setting = (ActivitySetting) Rig.tab(main);
		Rig.waitFor(() -> ((ListView) setting.findViewById(R.id.setting_listview)).getAdapter().getCount() == 32, 5000);
	}
}
