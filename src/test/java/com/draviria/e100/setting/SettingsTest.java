/*
 * Drives the settings tab of MainActivity against a camera that Rig sets up for a product and
 * firmware, and checks both the screen and the camera's record bytes. open links the camera and
 * calls reopen. reopen waits for MainProtocol.VER_CHECK to become non-zero, then for the list to
 * be filled. row taps a settings row and starts whatever activity that tap launched, keeping its
 * intent in opened so back can hand the screen's result to the settings tab. Checks on the camera
 * side read little-endian ints from Rig.camera.record() by byte offset.
 */
package com.draviria.e100.setting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evbelix.MainActivity;
import com.evbelix.R;
import com.evbelix.Rig;
import com.evbelix.db.WiFiDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Every settings job, through the settings tab of the hub and the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Replaced on every reopen, together with list.
	 */
	ActivitySetting setting;
	ListView list;
	/**
	 * The intent of the last row tap, or null when the tap started nothing.
	 */
	Intent opened;

	/** The settings tab, linked to a camera of the given model, once its values are shown. */
	void open(String product, String firmware) throws Exception {
		Rig.camera(product, firmware);
		Rig.link(true);
		reopen();
	}

	/** A new hub; the settings tab is opened once the hub has read the camera's model. */
	void reopen() {
		MainActivity main = Rig.start(MainActivity.class, new Intent());
		Rig.waitFor(() -> com.evbelix.MainProtocol.VER_CHECK != 0, 5000);
		main.getTabHost().setCurrentTab(1);
		setting = (ActivitySetting) Rig.tab(main);
		list = setting.findViewById(R.id.setting_listview);
		Rig.waitFor(() -> {
			Rig.layout(list.getRootView());
			// The child count is checked first, so subtitle(10) runs only once child 10 exists.
			return list.getChildCount() > 10 && !subtitle(10).isEmpty();
		}, 5000);
	}

	String subtitle(int row) {
		Rig.layout(list.getRootView());
		// getChildAt takes a child index, so the row's position is shifted by the first visible
		// position.
		TextView sub = list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.textViewSubTitle);
		// A hidden subtitle reads as empty; the tests use that to tell a row that shows no value.
		return sub.getVisibility() == View.VISIBLE ? sub.getText().toString() : "";
	}

	int title(int row) {
		Rig.layout(list.getRootView());
		// The title's colour is how the tests tell an enabled row (black) from a refused one
		// (#888888).
		return ((TextView) list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.textViewTitle)).getCurrentTextColor();
	}

	/** Taps a settings row and creates the screen it opens, or returns null when it opens none. */
	Activity row(int position) {
		list.performItemClick(null, position, 0);
		Rig.idle(100);
		// The intent is taken off the queue, so each tap sees only what it started itself.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		opened = next;
		if (next == null) return null;
		try {
			return Rig.start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static int cameraInt(int offset) {
		// Reads a fresh copy of the record on each call. For example, cameraInt(12) is expected to
		// follow the option picked on row 10.
		return ByteBuffer.wrap(Rig.camera.record()).order(ByteOrder.LITTLE_ENDIAN).getInt(offset);
	}

	static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void waitForMessage(int id) {
		// Polls until a dialog shows exactly the text of the given string resource.
		Rig.waitFor(() -> Rig.dialog() != null && text(id).equals(String.valueOf(shadowOf(Rig.dialog()).getMessage())), 5000);
	}

	/** Back on a picker screen, its result delivered to the settings list as the system would. */
	void back(Activity screen) {
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Hands the settings tab the original request intent and the result the screen set, as
		// onActivityResult would receive them.
		shadowOf(setting).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void listShowsTheCameraValuesAndRefusesRowsItsModelLacks() throws Exception {
		open("w350_fhd_en", "W350 FHD V2.0.5");
		assertEquals(32, list.getCount());
		String[] volumes = setting.getResources().getStringArray(R.array.voice_volume);
		assertEquals(volumes[2], subtitle(10));
		assertEquals(Color.parseColor("#888888"), title(8));
		assertEquals("", subtitle(8));
		assertEquals(Color.BLACK, title(9));
		// A refused row starts no screen and only shows the setting_error_ver toast.
		assertEquals(null, row(8));
		assertEquals(text(R.string.setting_error_ver), Rig.toast());
		assertEquals(null, row(2));
		assertEquals(text(R.string.setting_error_ver), Rig.toast());
		Rig.back(setting);
		assertEquals(text(R.string.app_exit_quest), String.valueOf(shadowOf(Rig.dialog()).getMessage()));
		// Back on the tab asks the exit question and does not finish the activity.
		assertFalse(setting.isFinishing());

		// A second model in the same test; row 4 is refused for it but was open for the first one.
		open("w350a_fhd_en", "W350A FHD V2.4.0");
		assertEquals(19, com.evbelix.MainProtocol.VER_CHECK);
		assertEquals(Color.parseColor("#888888"), title(4));
		assertEquals(null, row(4));
		assertEquals(text(R.string.setting_error_ver), Rig.toast());
	}

	@Test
	public void configKeepsEveryFieldThroughTheParcelBetweenScreens() throws Exception {
		Rig.camera("w350_fhd_en", "W350 FHD V2.0.5");
		ByteBuffer record = ByteBuffer.wrap(Rig.camera.record()).order(ByteOrder.LITTLE_ENDIAN);
		// Distinct values at offsets 156 to 172 make each field read by setBytes recognisable
		// after the round trip.
		record.putInt(156, 1).putInt(160, 2).putInt(164, 3).putInt(168, 4).put(172, (byte) 'A');
		CNSConfig config = new CNSConfig();
		config.setBytes(record.array());
		android.os.Parcel parcel = android.os.Parcel.obtain();
		config.writeToParcel(parcel, 0);
		// Rewinding is needed, because reading would otherwise start after the written data.
		parcel.setDataPosition(0);
		CNSConfig copy = CNSConfig.CREATOR.createFromParcel(parcel);
		// uLDWS is not written above, so its 0x00030003 comes from the record that Rig.camera
		// holds for this model.
		assertArrayEquals(new int[] {1, 2, 3, 4, 'A', 0x00030003}, new int[] {copy.uFormatPeriod, copy.uParkMotion,
				copy.uParkImpact, copy.uVideoTimeLen, copy.bPlateNumber[0], copy.uLDWS});
	}

	@Test
	public void pickedValueIsSentKeptByTheCameraAndShownOnReturn() throws Exception {
		open("w350_fhd_en", "W350 FHD V2.0.5");
		ActivitySelect select = (ActivitySelect) row(10);
		ListView options = select.findViewById(R.id.setting_select_listview);
		options.performItemClick(null, 0, 0);
		Rig.waitFor(() -> cameraInt(12) == 0, 5000);
		// Going back only after the camera holds the value and the list is enabled again means the
		// returned result carries the new value.
		Rig.waitFor(options::isEnabled, 5000);
		back(select);
		assertEquals(setting.getResources().getStringArray(R.array.voice_volume)[0], subtitle(10));
	}

	@Test
	public void recordQualityAndPartitionAskFirstThenShowTheRebootNotice() throws Exception {
		open("w350_fhd_en", "W350 FHD V2.0.5");
		ActivitySelect select = (ActivitySelect) row(7);
		((ListView) select.findViewById(R.id.setting_select_listview)).performItemClick(null, 1, 0);
		assertEquals(text(R.string.setting_recorder_quality_info), shadowOf(Rig.dialog()).getMessage().toString());
		// The camera value stays 0 while the question is open; only the positive button sends the
		// pick.
		assertEquals(0, cameraInt(0));
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		waitForMessage(R.string.blackbox_reboot_info);
		assertEquals(1, cameraInt(0));

		ActivityPartitionSelect partition = (ActivityPartitionSelect) row(27);
		((ListView) partition.findViewById(R.id.setting_select_listview)).performItemClick(null, 0, 0);
		assertEquals(text(R.string.setting_partition_info), shadowOf(Rig.dialog()).getMessage().toString());
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		Rig.waitFor(() -> cameraInt(60) == 0, 5000);
		waitForMessage(R.string.blackbox_reboot_info);
	}

	@Test
	public void adasBoxesAndLdwsPickersSendTheirPackedValues() throws Exception {
		open("u3_fhd", "U3 FHD V1.0");
		// Model 9 is the value for which MainProtocol.dispatch routes 41082 replies to
		// ActivityLdws.
		assertEquals(9, com.evbelix.MainProtocol.VER_CHECK);
		ActivityAdas adas = (ActivityAdas) row(4);
		((CheckBox) adas.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) adas.findViewById(R.id.checkBox3)).setChecked(true);
		adas.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Leaving with back sends the boxes; with boxes 1 and 3 checked, offset 152 must reach 5.
		Rig.waitFor(() -> cameraInt(152) == 5, 5000);

		ActivityLdws ldws = (ActivityLdws) row(5);
		NumberPicker left = ldws.findViewById(R.id.npId), right = ldws.findViewById(R.id.npId11);
		// The left picker starts at 3, the high half of the preset 0x00030003.
		assertEquals(3, left.getValue());
		shadowOf(left).getOnValueChangeListener().onValueChange(left, 3, 2);
		shadowOf(right).getOnValueChangeListener().onValueChange(right, 3, 4);
		// While the test holds Rig.camera's monitor, the screen must still be open 500 ms after
		// confirm. It finishes only once the lock is released, after the reply.
		synchronized (Rig.camera) {
			Rig.button(ldws, R.id.button_confirm);
			Rig.idle(500);
			assertFalse(ldws.isFinishing());
		}
		Rig.waitFor(ldws::isFinishing, 5000);
		// Left 2 lands in the high 16 bits and right 4 in the low 16 bits.
		assertEquals(0x00020004, cameraInt(232));
		CNSConfig result = shadowOf(ldws).getResultIntent().getParcelableExtra("draviria.w350.config");
		assertEquals(0x00020004, result.uLDWS);
	}

	@Test
	public void dateAndTimeRefusesYearsOutside2014To2037AndSetsTheCameraClock() throws Exception {
		open("w350_fhd_en", "W350 FHD V2.0.5");
		ActivityDateAndTime date = (ActivityDateAndTime) row(17);
		DatePicker day = date.findViewById(R.id.datepicker_date);
		TimePicker time = date.findViewById(R.id.timepicker_time);
		// Each year outside the range shows the error, and the dialog is dismissed before the next
		// try.
		for (int year : new int[] {2013, 2038}) {
			day.updateDate(year, 0, 1);
			Rig.button(date, R.id.button_date_and_time_confirm);
			assertEquals(text(R.string.setting_date_and_time_error), shadowOf(Rig.dialog()).getMessage().toString());
			Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		}
		// No refused date reached the camera, so its clock is still all zeros.
		assertArrayEquals(new int[5], Rig.camera.clock());
		// DatePicker months start at 0, so 11 is December and the camera stores 12.
		day.updateDate(2026, 11, 17);
		time.setHour(8);
		time.setMinute(30);
		Rig.button(date, R.id.button_date_and_time_confirm);
		waitForMessage(R.string.setting_date_and_time_conplete);
		assertArrayEquals(new int[] {2026, 12, 17, 8, 30}, Rig.camera.clock());

		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		day.updateDate(2027, 0, 1);
		// Cancel is pressed right after confirm while the camera is held. The request still sets
		// the year, but no completion dialog may stay showing.
		synchronized (Rig.camera) {
			Rig.button(date, R.id.button_date_and_time_confirm);
			Rig.button(date, R.id.button_date_and_time_cancel);
		}
		Rig.waitFor(() -> Rig.camera.clock()[0] == 2027, 5000);
		Rig.idle(500);
		assertFalse(Rig.dialog().isShowing());
	}

	void ssid(Activity screen, String first, String second, int expected) {
		((EditText) screen.findViewById(R.id.edittext_wifi_SSID)).setText(first);
		((EditText) screen.findViewById(R.id.edittext_wifi_SSID_confirm)).setText(second);
		Rig.button(screen, R.id.button_wifi_SSID_confirm);
		// An expected value of 0 skips the immediate dialog check, for input that is accepted.
		if (expected != 0) {
			assertEquals(text(expected), shadowOf(Rig.dialog()).getMessage().toString());
		}
	}

	/** The phone is on the camera's network, whose password 12345678 the app has stored. */
	static void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Starts from an empty WiFiDBHelper3.db, so the stored list holds exactly this one
		// network.
		RuntimeEnvironment.getApplication().deleteDatabase("WiFiDBHelper3.db");
		new WiFiDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.execSQL("insert into wifilist(ssid, password) values(?, ?)", new Object[] {ssid, "12345678"});
	}

	@Test
	public void ssidChangeValidatesBothFieldsAndResetAsksForTheDefaultName() throws Exception {
		joined("WDVR_E7_FHD");
		open("e7_fhd", "E7 FHD V2.3.4");
		ActivityChangeSSID change = (ActivityChangeSSID) row(2);
		String tooLong = "\uac00\ub098\ub2e4\ub77c\ub9c8\ubc14\uc0ac\uc544\uc790\ucc28\uce74";
		ssid(change, tooLong, tooLong, R.string.setting_wifi_SSID_error);
		Rig.idle(500);
		// The rejected name did not reach the camera, whose name field is bytes 196 to 227 of the
		// record.
		assertEquals("WDVR_E7_FHD", new String(Rig.camera.record(), 196, 32).trim());
		// The order of these calls follows the checks: empty name, empty confirm, name length,
		// confirm length, mismatch.
		ssid(change, "", "", R.string.setting_wifi_SSID_empty);
		ssid(change, "MyCam", "", R.string.setting_wifi_SSID_confirm_empty);
		ssid(change, "M", "M", R.string.setting_wifi_SSID_length);
		ssid(change, "MyCam", "0123456789012345678901234567890123", R.string.setting_wifi_SSID_confirm_length);
		ssid(change, "MyCam", "MyCar", R.string.setting_wifi_SSID_not_match);
		ssid(change, "MyCam", "MyCam", 0);
		waitForMessage(R.string.setting_wifi_SSID_conplete2);
		assertEquals("MyCam", new String(Rig.camera.record(), 196, 32).trim());
		android.database.Cursor stored = new WiFiDBHelper(change).getReadableDatabase().rawQuery("select ssid, password from wifilist", null);
		assertTrue(stored.moveToFirst());
		// The stored network takes the new name and keeps its password, with no second row.
		assertEquals("MyCam/12345678", stored.getString(0) + "/" + stored.getString(1));
		assertEquals(1, stored.getCount());

		Rig.button(change, R.id.button_wifi_SSID_reset);
		// Reset first shows the default name, then the camera's name field returns to its earlier
		// value.
		Rig.waitFor(() -> "SSID:   E7 XXXXXX".equals(String.valueOf(shadowOf(Rig.dialog()).getMessage())), 5000);
		Rig.waitFor(() -> new String(Rig.camera.record(), 196, 32).trim().equals("WDVR_E7_FHD"), 5000);
	}

	void password(Activity screen, String first, String second) {
		((EditText) screen.findViewById(R.id.edittext_wifi_password)).setText(first);
		((EditText) screen.findViewById(R.id.edittext_wifi_password_confirm)).setText(second);
		Rig.button(screen, R.id.button_wifi_password_confirm);
	}

	@Test
	public void wifiPasswordChangesTheCameraAndTheStoredPassword() throws Exception {
		joined("WDVR_CAM");
		open("w350_fhd_en", "W350 FHD V2.0.5");
		Activity screen = row(1);
		// Seven characters fail the length check.
		password(screen, "1234567", "1234567");
		assertEquals(text(R.string.setting_wifi_password_length), shadowOf(Rig.dialog()).getMessage().toString());
		password(screen, "abcdefgh", "abc");
		assertEquals(text(R.string.setting_wifi_password_confirm_length), shadowOf(Rig.dialog()).getMessage().toString());
		password(screen, "abcdefgh", "abcdefgi");
		assertEquals(text(R.string.setting_wifi_password_not_match), shadowOf(Rig.dialog()).getMessage().toString());
		password(screen, "abcdefgh", "abcdefgh");
		waitForMessage(R.string.setting_wifi_password_conplete);
		// The password field is bytes 124 to 139 of the record.
		assertEquals("abcdefgh", new String(Rig.camera.record(), 124, 16).trim());
		assertEquals(1, new WiFiDBHelper(screen).getReadableDatabase().rawQuery(
				"select * from wifilist where ssid=? and password=?", new String[] {"WDVR_CAM", "abcdefgh"}).getCount());

		Rig.camera.close();
		// With both ends closed, the write in MainProtocol.send fails, and the screen has to show
		// the password error.
		com.evbelix.MainProtocol.mSock.close();
		password(screen, "zyxwvuts", "zyxwvuts");
		assertEquals(text(R.string.setting_wifi_password_error), shadowOf(Rig.dialog()).getMessage().toString());
	}

	@Test
	public void sdFormatAndFactoryResetAskSendAndShowTheRebootNotice() throws Exception {
		open("w350_fhd_en", "W350 FHD V2.0.5");
		// An event file is put on the card so that the format can be seen to remove it.
		Rig.record("EVENT", "20261201_083000_E.264", false);
		assertEquals(null, row(26));
		assertEquals(text(R.string.setting_sdcard_format_info), shadowOf(Rig.dialog()).getMessage().toString());
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		waitForMessage(R.string.blackbox_reboot_info);
		assertFalse(new File(Rig.sd, "EVENT/20261201_083000_E.264").exists());
		// With the card folder gone, a second format has to report the error instead of the reboot
		// notice.
		for (File folder : Rig.sd.listFiles()) folder.delete();
		Rig.sd.delete();
		reopen();
		assertEquals(null, row(26));
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		waitForMessage(R.string.setting_sdcard_format_error);

		open("w350_fhd_en", "W350 FHD V2.0.5");
		ActivitySelect select = (ActivitySelect) row(10);
		((ListView) select.findViewById(R.id.setting_select_listview)).performItemClick(null, 0, 0);
		// Volume is moved from its starting option 2 to 0, so that the check after the factory
		// reset shows the reset puts it back to 2.
		Rig.waitFor(() -> cameraInt(12) == 0, 5000);
		back(select);
		assertEquals(null, row(28));
		assertEquals(text(R.string.setting_factory_format_info), shadowOf(Rig.dialog()).getMessage().toString());
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		waitForMessage(R.string.blackbox_reboot_info);
		assertEquals(2, cameraInt(12));
	}

	static String content(Activity screen) {
		// The info screens show their text as the first child of the content view.
		return ((TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void firmwareAndAppInfoShowTheirText() throws Exception {
		open("w350_fhd_en", "W350 FHD V2.0.5");
		Activity firmware = row(30);
		// Row 30 shows the firmware string given to Rig.camera.
		assertEquals("W350 FHD V2.0.5", content(firmware));
		Activity info = row(31);
		assertEquals("1.0.0", content(info));
	}
}
