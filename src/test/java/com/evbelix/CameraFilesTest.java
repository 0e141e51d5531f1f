/*
 * Exercises the camera-side file lists, reached through MainActivity's first tab, then tab 1 of
 * MainFileListView, then one of four inner tabs for NORMAL, EVENT, PARK and PHOTO. setUp
 * configures Rig's camera, records two files in each folder and clears the "save_edit"
 * preferences, so the lists start in ascending order unless a test writes its own value first.
 * Tests that need a linked camera call openCameraTab and then list, which switches the inner tab
 * and polls until the adapter holds the expected number of rows. They then check adapter items,
 * started intents, dialogs, toasts, files written to external storage and bytes written to
 * MainProtocol's output stream.
 */
package com.evbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The camera's files, in the four tabs of MainFileListView_blackbox1, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraFilesTest {
	/**
	 * Index k of FOLDERS goes with row k of FILES and with inner tab k of the camera TabActivity.
	 */
	static final String[] FOLDERS = {"NORMAL", "EVENT", "PARK", "PHOTO"};
	/**
	 * In each row the two names differ only in the time, older first; their first 16 characters,
	 * such as "20261201_083000_", are all that name() compares.
	 */
	static final String[][] FILES = {
			{"20261201_083000_I.264", "20261201_090000_I.264"},
			{"20261201_083000_E.264", "20261201_090000_E.264"},
			{"20261201_083000_P.264", "20261201_090000_P.264"},
			{"20261201_083000_JA.jpg", "20261201_083000_JB.jpg"}};

	/**
	 * Set by openCameraTab: files is the hub's first tab, and camera is its tab 1, which holds the
	 * four inner lists.
	 */
	MainFileListView files;
	TabActivity camera;

	@Before
	public void setUp() throws Exception {
		Rig.camera("w350_fhd_en", "W350 FHD V2.0.5");
		// The flag passed to Rig.record is true for the first file and false for the second. For
		// the video folders it shows up as the trailing digit of the adapter item ("2" or "1"),
		// and only the first row opens a front-or-rear choice.
		for (int k = 0; k < 4; k++) {
			Rig.record(FOLDERS[k], FILES[k][0], true);
			Rig.record(FOLDERS[k], FILES[k][1], false);
		}
		// Clearing the preference makes ascending order the start state; the descending test
		// writes 1 only after this has run.
		RuntimeEnvironment.getApplication().getSharedPreferences("save_edit", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Rig.link(true) must come before MainActivity starts so that the activity comes up linked;
	 * the unlinked test skips it.
	 */
	void openCameraTab() {
		Rig.link(true);
		MainActivity main = Rig.start(MainActivity.class, new Intent());
		files = (MainFileListView) Rig.tab(main);
		files.getTabHost().setCurrentTab(1);
		camera = (TabActivity) Rig.tab(files);
	}

	/**
	 * Rows are counted through the adapter rather than the child views; layout afterwards gives
	 * rows positions, so getChildAt and Rig.tap can find them.
	 */
	ListView list(int tab, int count) {
		camera.getTabHost().setCurrentTab(tab);
		final ListView list = (ListView) Rig.tab(camera).findViewById(R.id.moreList);
		Rig.waitFor(() -> list.getAdapter().getCount() == count, 8000);
		Rig.idle(300);
		Rig.layout(list.getRootView());
		return list;
	}

	/**
	 * Items are a file name plus a digit, e.g. "20261201_090000_E.2641"; cutting at 16 keeps
	 * "20261201_090000_", so only the timestamp is compared.
	 */
	static String name(ListView list, int row) {
		return ((String) list.getAdapter().getItem(row)).substring(0, 16);
	}

	@Test
	public void eachTabListsTheCameraFilesOfItsKindAndTheSortButtonFlipsThem() {
		openCameraTab();
		for (int k = 0; k < 4; k++) {
			ListView list = list(k, 2);
			// flag_black tracks the visible tab as its index plus two: NORMAL 2, EVENT 3, PARK 4,
			// PHOTO 5.
			assertEquals(k + 2, MainFileListView_blackbox1.flag_black);
			// Video rows expect the name plus "2", but the JA photo expects "1", even though it
			// was also recorded with true.
			String first = k == 3 ? "20261201_083000_JA.jpg1" : FILES[k][0] + "2";
			assertEquals(first, list.getAdapter().getItem(0));
			assertEquals(FILES[k][1].substring(0, 16), name(list, 1));

			String older = FILES[k][0].substring(0, 16), newer = FILES[k][1].substring(0, 16);
			// btn_descend is static on MainFileListView, so the click acts on whichever inner tab
			// is showing.
			MainFileListView.btn_descend.performClick();
			Rig.layout(list.getRootView());
			// Straight after the click, the list has no child views; the reversed rows arrive
			// later and are awaited below.
			assertEquals(0, list.getChildCount());
			Rig.waitFor(() -> list.getAdapter().getCount() == 2 && name(list, 0).equals(newer), 5000);
			// The order is stored under "save_edit": 1 after the first click and 0 after the
			// second. This leaves 0 for the next tab in the loop.
			assertEquals(1, files.getSharedPreferences("save_edit", Context.MODE_PRIVATE).getInt("save_edit", 0));
			assertEquals(R.drawable.updown_down_eng, shadowOf(MainFileListView.btn_descend.getBackground()).getCreatedFromResId());
			MainFileListView.btn_descend.performClick();
			Rig.waitFor(() -> list.getAdapter().getCount() == 2 && name(list, 0).equals(older), 5000);
			assertEquals(0, files.getSharedPreferences("save_edit", Context.MODE_PRIVATE).getInt("save_edit", 0));
		}
	}

	@Test
	public void storedDescendingOrderIsShownReversedAndTapsMapBackToTheCameraIndex() {
		files = null;
		// Writing 1 before MainActivity starts makes the lists open already in descending order.
		RuntimeEnvironment.getApplication().getSharedPreferences("save_edit", Context.MODE_PRIVATE).edit().putInt("save_edit", 1).commit();
		openCameraTab();
		list(0, 2);
		ListView list = list(1, 2);
		// In descending order, the newer EVENT file comes first; its suffix is "1" because it was
		// recorded with false.
		assertEquals(FILES[1][1] + "1", list.getAdapter().getItem(0));
		Rig.tap(list, 0);
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainFileFreeView.class.getName(), play.getComponent().getClassName());
		// Tapping displayed row 0 sends file_index 1, the newer file's position in the camera's
		// ascending order, not the row on screen.
		assertEquals(1, play.getIntExtra("file_index", -1));
		assertEquals("E", play.getStringExtra("file_stae"));
	}

	@Test
	public void twoChannelVideoAsksFrontOrRearOneChannelOpensDirectly() {
		openCameraTab();
		// Only the three video tabs are checked; PHOTO is left out.
		for (int k = 0; k < 3; k++) {
			ListView list = list(k, 2);
			Rig.tap(list, 0);
			AlertDialog choice = Rig.dialog();
			// Row 0 holds the file recorded with true, so the tap opens a choice dialog; picking
			// item 1 starts the player with file_ch 1.
			shadowOf(choice).clickOnItem(1);
			Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(MainFileFreeView.class.getName(), play.getComponent().getClassName());
			assertEquals(1, play.getIntExtra("file_ch", -1));
			assertEquals(0, play.getIntExtra("file_index", -1));
			// The letter per tab is I, E, then P, matching the letter in each folder's file names.
			assertEquals("IEP".substring(k, k + 1), play.getStringExtra("file_stae"));

			// Row 1 opens the player without a dialog, with channel 0 and camera index 1.
			Rig.tap(list, 1);
			play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(1, play.getIntExtra("file_index", -1));
			assertEquals(0, play.getIntExtra("file_ch", -1));
		}
	}

	@Test
	public void videoDownloadMuxesVideoAndAudioIntoMp4AndRemovesTheRawFiles() {
		openCameraTab();
		for (int k = 0; k < 3; k++) {
			ListView list = list(k, 2);
			list.getChildAt(0).findViewById(R.id.sendBtn).performClick();
			shadowOf(Rig.dialog()).clickOnItem(1);
			File dir = new File(Environment.getExternalStorageDirectory(), "WDVR/" + FOLDERS[k]);
			// The output keeps the first 17 characters and appends "B.mp4":
			// "20261201_083000_I.264" becomes "20261201_083000_IB.mp4".
			File mp4 = new File(dir, FILES[k][0].substring(0, 17) + "B.mp4");
			String complete = RuntimeEnvironment.getApplication().getString(R.string.file_download_complete);
			Rig.waitFor(() -> Rig.dialog() != null && complete.equals(String.valueOf(shadowOf(Rig.dialog()).getMessage())), 20000);
			// The mp4 must be larger than the raw sample clip alone, and the intermediate "B" and
			// "B.pcm" files must be gone.
			assertTrue(mp4.length() > new File(Rig.SAMPLE, "clip.264").length());
			assertFalse(new File(dir, FILES[k][0].substring(0, 17) + "B").exists());
			assertFalse(new File(dir, FILES[k][0].substring(0, 17) + "B.pcm").exists());
			Rig.dialog().dismiss();
		}
	}

	@Test
	public void photoDownloadSavesThePhoto() throws Exception {
		openCameraTab();
		ListView list = list(3, 2);
		// Row 1 is the JB photo. It lands under WDVR/PHOTO with its own name and no conversion,
		// and is awaited until its length equals the sample photo's.
		list.getChildAt(1).findViewById(R.id.sendBtn).performClick();
		File photo = new File(Environment.getExternalStorageDirectory(), "WDVR/PHOTO/20261201_083000_JB.jpg");
		Rig.waitFor(() -> photo.length() == new File(Rig.SAMPLE, "photo.jpg").length(), 10000);

		// With the camera closed, the next download must end in the error toast, with the dialog
		// it opened no longer showing.
		Rig.camera.close();
		list.getChildAt(0).findViewById(R.id.sendBtn).performClick();
		String failed = RuntimeEnvironment.getApplication().getString(R.string.file_download_error);
		Rig.waitFor(() -> failed.equals(Rig.toast()), 10000);
		assertFalse(Rig.dialog().isShowing());
	}

	@Test
	public void backOnTheNormalAndParkTabsAsksToCloseTheAppAndYesEndsTheConnection() {
		// Runs for NORMAL and PARK, building fresh activities through openCameraTab on each pass.
		for (int k : new int[] {0, 2}) {
			openCameraTab();
			list(0, 2);
			list(k, 2);
			java.net.Socket sock = MainProtocol.mSock;
			java.io.ByteArrayOutputStream sent = new java.io.ByteArrayOutputStream();
			// Swapping MainProtocol's static stream for a byte buffer captures the frame sent when
			// the user answers yes.
			MainProtocol.m_out_stream = sent;
			Rig.back(Rig.tab(camera));
			AlertDialog exit = Rig.dialog();
			assertEquals(camera.getString(R.string.app_exit_quest), String.valueOf(shadowOf(exit).getMessage()));
			// Back alone only asks; the tab keeps running until the dialog is answered.
			assertFalse(Rig.tab(camera).isFinishing());
			Rig.click(exit, AlertDialog.BUTTON_POSITIVE);
			byte[] frame = sent.toByteArray();
			// Bytes 1 and 2 of the frame hold the command, high byte first; 41022 is 0xA03E. The
			// socket must also be closed afterwards.
			assertEquals(41022, (frame[1] & 0xff) << 8 | (frame[2] & 0xff));
			assertTrue(sock.isClosed());
		}
	}

	@Test
	public void photoListClosesItsLoadingBoxOnceListedAndBackAsksToCloseTheApp() {
		openCameraTab();
		list(3, 2);
		// The static loading box of MainFileListView_blackbox5 must be closed once the photo rows
		// are listed.
		assertFalse(MainFileListView_blackbox5.mProgressDialog2.isShowing());
		Rig.back(Rig.tab(camera));
		assertEquals(camera.getString(R.string.app_exit_quest), String.valueOf(shadowOf(Rig.dialog()).getMessage()));
		assertFalse(Rig.tab(camera).isFinishing());
	}

	@Test
	public void unlinkedEachListShowsTheWifiToast() {
		// No Rig.link here; MainActivity is started with wifi_forward 1, as in DownloadsTest.
		MainActivity main = Rig.start(MainActivity.class, new Intent().putExtra("wifi_forward", 1));
		files = (MainFileListView) Rig.tab(main);
		files.getTabHost().setCurrentTab(1);
		camera = (TabActivity) Rig.tab(files);
		for (int k = 0; k < 4; k++) {
			camera.getTabHost().setCurrentTab(k);
			Rig.idle(2500);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wifi_connection_required), Rig.toast());
			assertEquals(0, ((ListView) Rig.tab(camera).findViewById(R.id.moreList)).getCount());
			// Clearing the recorded toasts keeps the next tab's check from passing on this tab's
			// toast.
			ShadowToast.reset();
		}
	}
}
