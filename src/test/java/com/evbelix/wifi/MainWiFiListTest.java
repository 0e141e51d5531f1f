package com.evbelix.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draviria.e100.setting.ActivitySetting;
import com.evbelix.MainActivity;
import com.evbelix.MainFreeView;
import com.evbelix.MainProtocol;
import com.evbelix.R;
import com.evbelix.Rig;
import com.evbelix.db.WiFiDBHelper;
import com.evbelix.question.MainWiFiQuestion;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Joining the camera's network; the test plays the phone's part: scans, broadcasts, gateway. */
@RunWith(RobolectricTestRunner.class)
public class MainWiFiListTest {
	/**
	 * CAMERA is the stronger of the two WDVR networks (-50 dBm) and the SSID the phone reports
	 * after joining; the tests expect it in row 0.
	 */
	static final String CAMERA = "WDVR_E7A0001";
	WifiManager wifi;

	@Before
	public void setUp() throws Exception {
		// Rig.camera resets the app's statics and leaves the gateway on another network, so the
		// app sees no camera until phoneJoins calls Rig.link(true).
		Rig.camera("w350_fhd_en", "W350 FHD V2.0.5");
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Only the two WDVR networks are expected in the list, even though HomeNetwork has the
		// strongest signal at -40 dBm.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(CAMERA, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
				ShadowScanResult.newInstance("WDVR_E7A0002", "00:11:22:33:44:56", "[WPA2-PSK-CCMP][ESS]", -80, 2412),
				ShadowScanResult.newInstance("HomeNetwork", "00:11:22:33:44:57", "[WPA2-PSK-CCMP][ESS]", -40, 2412)));
		// Every test starts with no stored passwords; tests that need one insert it after this
		// line.
		RuntimeEnvironment.getApplication().deleteDatabase("WiFiDBHelper3.db");
	}

	/**
	 * With no link, MainActivity finishes at once and leaves m_WiFiTrue at 0; the intent it
	 * started for MainWiFiList is used to open the list.
	 */
	MainWiFiList unlinkedStart() {
		MainActivity main = Rig.start(MainActivity.class, new Intent());
		assertTrue(main.isFinishing());
		assertEquals(0, MainFreeView.m_WiFiTrue);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainWiFiList.class.getName(), next.getComponent().getClassName());
		return Rig.start(MainWiFiList.class, next);
	}

	@Test
	public void unlinkedStartListsOnlyCameraNetworksWithTheirSignal() {
		MainWiFiList list = unlinkedStart();
		ListView networks = list.findViewById(R.id.wifi_listview);
		Rig.layout(networks.getRootView());
		assertEquals(2, networks.getCount());
		assertEquals(CAMERA, ((TextView) networks.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		// Signal maps to icons: -50 dBm gives state 4 and -80 gives state 1; after the rescan
		// below, -70 gives state 2.
		assertEquals(R.drawable.icon_wifi_state_4, shadowOf(((ImageView) networks.getChildAt(0).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_wifi_state_1, shadowOf(((ImageView) networks.getChildAt(1).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		// New scan results plus the refresh button must rebuild the list from the new scan,
		// leaving one row.
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(CAMERA, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -70, 2412)));
		Rig.button(list, R.id.wifi_refresh);
		Rig.layout(networks.getRootView());
		assertEquals(1, networks.getCount());
		assertEquals(R.drawable.icon_wifi_state_2, shadowOf(((ImageView) networks.getChildAt(0).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void forwardOpensTheHubOfflineWithSettingsAskingForWifi() {
		MainWiFiList list = unlinkedStart();
		Rig.button(list, R.id.wifi_forward);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The forward button passes wifi_forward=1. With it, MainActivity stays open, its settings
		// list stays empty and it shows the connection-required toast.
		assertEquals(1, next.getIntExtra("wifi_forward", 0));
		MainActivity main = Rig.start(MainActivity.class, next);
		assertTrue(!main.isFinishing() && Rig.tab(main) != null);
		main.getTabHost().setCurrentTab(1);
		ActivitySetting setting = (ActivitySetting) Rig.tab(main);
		assertEquals(0, ((ListView) setting.findViewById(R.id.setting_listview)).getCount());
		assertEquals(main.getString(R.string.wifi_connection_required), Rig.toast());
	}

	/** The phone joins: the camera's gateway, the tapped SSID, then the connection broadcast. */
	void phoneJoins() {
		Rig.link(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(CAMERA);
		shadowOf(wifi).setConnectionInfo(info);
		connected();
	}

	void connected() {
		NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
		// Runs 15.5 s of looper time, in 155 steps of 100 ms, for the work the broadcast sets off;
		// no condition is awaited.
		Rig.idle(15500);
	}

	@Test
	public void backAsksToCloseTheAppAndKeepsTheListOpen() {
		MainWiFiList list = unlinkedStart();
		Rig.back(list);
		assertEquals(list.getString(R.string.app_exit_quest), String.valueOf(shadowOf(Rig.dialog()).getMessage()));
		assertFalse(list.isFinishing());
		// The dialog is dismissed with its positive button; what follows is not checked.
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void aRetryOnAnotherNetworkUsesTheTypedPasswordNotAnotherStoredOne() {
		// A stored password exists only for the other WDVR network. The join on CAMERA must store
		// the typed 12345678 under CAMERA.
		new WiFiDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("insert into wifilist(ssid, password) values(?, ?)", new Object[] {"WDVR_E7A0002", "87654321"});
		MainWiFiList list = unlinkedStart();
		Rig.tap(list.findViewById(R.id.wifi_listview), 0);
		typePassword(list, "12345678");
		connected();
		assertEquals(1, new WiFiDBHelper(list).getReadableDatabase()
				.rawQuery("select * from wifilist where ssid=? and password=?", new String[] {CAMERA, "12345678"}).getCount());
	}

	@Test
	public void afterATimeoutTheNextAttemptTimesOutToo() {
		MainWiFiList list = timedOut();
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_NEGATIVE);
		Rig.tap(list.findViewById(R.id.wifi_listview), 1);
		// On the second attempt, the counter must reach 31 within 5 s before the password is
		// typed.
		Rig.waitFor(() -> list.time_sec >= 31, 5000);
		typePassword(list, "12345678");
		Dialog connecting = ShadowDialog.getLatestDialog();
		// As in timedOut, 27 is a value from which the test expects the attempt to end within its
		// 10 s wait.
		list.time_sec = 27;
		Rig.waitFor(() -> !connecting.isShowing(), 10000);
	}

	/** The threads that rescan every 5 s, started by WiFiRefresh. */
	static Set<Thread> rescanning() {
		// A thread counts as rescanning when its class is declared inside a method named
		// WiFiRefresh, as a local or anonymous Thread subclass is; otherwise getEnclosingMethod
		// gives null.
		Set<Thread> threads = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			Method m = t.getClass().getEnclosingMethod();
			if (t.isAlive() && m != null && m.getName().equals("WiFiRefresh")) threads.add(t);
		}
		return threads;
	}

	@Test
	public void theListStopsRescanningOnceClosed() {
		ActivityController<MainWiFiList> screen = Robolectric.buildActivity(MainWiFiList.class, new Intent()).setup();
		// Threads from earlier tests in the same JVM are subtracted, so exactly one new thread
		// must appear after 5 s.
		Set<Thread> before = rescanning();
		Rig.idle(5000);
		Set<Thread> mine = rescanning();
		mine.removeAll(before);
		assertEquals(1, mine.size());
		screen.pause().stop().destroy();
		Thread refresh = mine.iterator().next();
		// Destroying the screen must end that thread within 7 s, a little over one 5 s rescan
		// period.
		Rig.waitFor(() -> !refresh.isAlive(), 7000);
	}

	void endsInHubLinked(MainWiFiList list) {
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// takes it.
		Rig.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Rig.start(MainActivity.class, next);
		assertEquals(1, MainFreeView.m_WiFiTrue);
		// mSock is the static socket Rig.reset clears; being connected shows the app reached the
		// control port set by Rig.camera.
		assertTrue(MainProtocol.mSock.isConnected());
	}

	AlertDialog typePassword(MainWiFiList list, String password) {
		AlertDialog prompt = Rig.dialog();
		((EditText) prompt.findViewById(R.id.toolEvent_popup_input)).setText(password);
		// Rig.click also runs 100 ms of looper time, so the effects of the button are in place
		// before the caller checks.
		Rig.click(prompt, AlertDialog.BUTTON_POSITIVE);
		return prompt;
	}

	@Test
	public void joiningWithATypedPasswordStoresItAndOpensTheHubLinked() {
		MainWiFiList list = unlinkedStart();
		ListView networks = list.findViewById(R.id.wifi_listview);
		Rig.tap(networks, 0);
		// Seven characters give wifi_password_len_error; eight are accepted and stored at once,
		// before the phone has joined.
		typePassword(list, "1234567");
		assertEquals(list.getString(R.string.wifi_password_len_error), Rig.toast());
		Rig.tap(networks, 0);
		typePassword(list, "12345678");
		assertEquals(1, new WiFiDBHelper(list).getReadableDatabase()
				.rawQuery("select * from wifilist where ssid=? and password=?", new String[] {CAMERA, "12345678"}).getCount());
		phoneJoins();
		endsInHubLinked(list);
	}

	@Test
	public void joiningWithAStoredPasswordAsksNothing() {
		new WiFiDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("insert into wifilist(ssid, password) values(?, ?)", new Object[] {CAMERA, "12345678"});
		MainWiFiList list = unlinkedStart();
		Rig.tap(list.findViewById(R.id.wifi_listview), 0);
		// With a stored password no prompt appears; the latest dialog is the connecting message.
		assertEquals(list.getString(R.string.wifi_connecting), shadowOf(Rig.dialog()).getMessage().toString());
		phoneJoins();
		endsInHubLinked(list);
	}

	/** A typed attempt on the first network that runs out of time: the error box shows. */
	MainWiFiList timedOut() {
		MainWiFiList list = unlinkedStart();
		Rig.tap(list.findViewById(R.id.wifi_listview), 0);
		typePassword(list, "12345678");
		list.time_sec = 27;
		String title = list.getString(R.string.wifi_connect_error1);
		// String.valueOf turns a missing title into "null", so the wait keeps polling until the
		// error box is the latest dialog.
		Rig.waitFor(() -> title.equals(String.valueOf(shadowOf(Rig.dialog()).getTitle())), 10000);
		return list;
	}

	@Test
	public void timeoutShowsTheErrorBoxWhoseHelpLeadsBackToTheList() {
		timedOut();
		// The error box's positive button opens MainWiFiQuestion; its back button must reopen the
		// list and finish.
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainWiFiQuestion.class.getName(), help.getComponent().getClassName());
		MainWiFiQuestion question = Rig.start(MainWiFiQuestion.class, help);
		Rig.button(question, R.id.wifi_back);
		assertEquals(MainWiFiList.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(question.isFinishing());
	}
}
