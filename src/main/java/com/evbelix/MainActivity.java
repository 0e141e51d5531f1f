package com.evbelix;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.TabHost;

import com.draviria.e100.setting.ActivitySetting;
import com.evbelix.wifi.MainWiFiList;

/**
 * The hub: a files tab and a settings tab. On the device's network it opens the control
 * connection and reads the device's model from its settings record; elsewhere it sends the user
 * to the Wi-Fi list unless the list sent it here.
 */
public class MainActivity extends TabActivity {
	/** Every screen builds its dialogs on this context. */
	public static Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Holo_Light_NoActionBar_TranslucentDecor);
		setContentView(R.layout.activity_filelistview1);
		context = this;

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int gateway = wifiManager.getDhcpInfo().gateway;
		String sIP = String.format("%d.%d.%d.%d", (gateway & 0xff), (gateway >> 8 & 0xff),
				(gateway >> 16 & 0xff), (gateway >> 24 & 0xff));

		if (sIP.equals(MainProtocol.SERVERIP)) {
			if (MainProtocol.mSock == null || MainProtocol.mSock.isClosed()) {
				// The connection is opened here on the main thread, as the other screens write to it.
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
				MainProtocol.connect();
				MainProtocol.send(41012, null, 1);
			}
			MainFreeView.m_WiFiTrue = 1;
		} else {
			MainFreeView.m_WiFiTrue = 0;
			if (getIntent().getIntExtra("wifi_forward", 0) != 1) {
				startActivity(new Intent(this, MainWiFiList.class));
				finish();
				return;
			}
		}

		TabHost tabHost = getTabHost();
		String files = getResources().getString(R.string.tab_files);
		String settings = getResources().getString(R.string.tab_settings);
		tabHost.addTab(tabHost.newTabSpec(files).setIndicator(files)
				.setContent(new Intent(this, MainFileListView.class)));
		tabHost.addTab(tabHost.newTabSpec(settings).setIndicator(settings)
				.setContent(new Intent(this, ActivitySetting.class)));
	}
}
