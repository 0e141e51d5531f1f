/*
 * Exercises the five tabs of downloaded files, reached by starting MainActivity with wifi_forward
 * 1 and opening its first tab's default tab. setUp resets Rig, sets MainFreeView.mMP3True to 1 and
 * places one file in each folder with Rig.local before the activities start, so each tab lists one
 * row. open selects a tab, idles and lays out the list, so rows have positions for taps and touch
 * gestures. Tests check listed names, what a tap and a long press start, and that a swipe deletes
 * only after confirmation.
 */
package com.evbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The five tabs of downloaded files, reached as the user reaches them: hub, files, downloads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * FOLDERS[i] pairs with NAMES[i]; the first three are videos and the last two photos, which
	 * decides the viewer and MIME type expected.
	 */
	static final String[] FOLDERS = {"NORMAL", "EVENT", "PARK", "PHOTO", "P_PHOTO"};
	static final String[] NAMES = {"20261201_083000_IA_copy.mp4", "20261201_083000_EA.mp4", "20261201_083000_PA.mp4",
			"20261201_083000_JA.jpg", "20261201_083000_JB.jpg"};

	TabActivity downloads;

	@Before
	public void setUp() throws Exception {
		Rig.reset();
		MainFreeView.mMP3True = 1;
		for (int i = 0; i < 5; i++) {
			Rig.local(FOLDERS[i], NAMES[i]);
		}
		MainActivity main = Rig.start(MainActivity.class, new Intent().putExtra("wifi_forward", 1));
		// The outer cast is the hub (MainFileListView, a TabActivity); its default tab holds the
		// downloads, while tab 1 holds the camera lists.
		downloads = (TabActivity) Rig.tab((TabActivity) Rig.tab(main));
	}

	ListView open(int tab) {
		downloads.getTabHost().setCurrentTab(tab);
		Rig.idle(300);
		ListView list = (ListView) Rig.tab(downloads).findViewById(R.id.moreList);
		Rig.layout(list.getRootView());
		return list;
	}

	@Test
	public void eachTabListsItsFolderAndPurgesShortAndPcmNames() throws Exception {
		// Two extra EVENT files, one with a short name and one ending in ".pcm.aac". Listing must
		// delete both from disk and still show one row.
		File shortName = Rig.local("EVENT", "short.mp4");
		File leftover = Rig.local("EVENT", "20261201_083000_EA.pcm.aac");
		for (int i = 0; i < 5; i++) {
			ListView list = open(i);
			assertEquals(1, list.getCount());
			// Each local file is listed as its name plus "1".
			assertEquals(NAMES[i] + "1", list.getAdapter().getItem(0));
		}
		assertFalse(shortName.exists());
		assertFalse(leftover.exists());
	}

	@Test
	public void tapOpensThePlayerForVideosAndTheViewerForPhotos() {
		for (int i = 0; i < 5; i++) {
			ListView list = open(i);
			Rig.tap(list, 0);
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Tabs 0 to 2 open MainFileDownView2, and 3 and 4 open MainPhotoView, with the full
			// path in the "filename" extra.
			Class<?> expected = i < 3 ? MainFileDownView2.class : MainPhotoView.class;
			assertEquals(expected.getName(), intent.getComponent().getClassName());
			assertTrue(intent.getStringExtra("filename").endsWith("WDVR/" + FOLDERS[i] + "/" + NAMES[i]));
			// Starting the viewer with that intent must leave it running.
			Activity viewer = Rig.start(expected.asSubclass(Activity.class), intent);
			assertFalse(viewer.isFinishing());
		}
	}

	@Test
	public void longPressSharesThroughTheFileProvider() {
		for (int i = 0; i < 5; i++) {
			ListView list = open(i);
			View row = list.getChildAt(0);
			// Touches land at x 100, halfway down row 0.
			float y = row.getTop() + row.getHeight() / 2f;
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
			// Holding for 700 ms, in both clock time and event times, makes the press a long press
			// instead of a tap.
			Rig.idle(700);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, y, 0));
			Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(i < 3 ? "video/*" : "image/*", send.getType());
			Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
			// The stream must be a content URI under the com.evbelix.fileprovider authority,
			// ending in folder and name.
			assertTrue(uri.toString(), uri.toString().startsWith("content://com.evbelix.fileprovider/"));
			assertTrue(uri.toString().endsWith(FOLDERS[i] + "/" + NAMES[i]));
		}
	}

	/**
	 * Drags row 0 rightwards: down at x 100, six moves at x 150 to 900 in 150-pixel steps 100 ms
	 * apart, and up at 900 with event time t+1000.
	 */
	static void swipe(ListView list) {
		View row = list.getChildAt(0);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int x = 150; x <= 900; x += 150) {
			Rig.idle(100);
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 900, y, 0));
	}

	@Test
	public void swipeAsksAndOnlyConfirmingDeletes() {
		for (int i = 0; i < 5; i++) {
			File file = new File(android.os.Environment.getExternalStorageDirectory(), "WDVR/" + FOLDERS[i] + "/" + NAMES[i]);
			ListView list = open(i);
			swipe(list);
			// A swipe must start no activity, unlike a tap; it only opens a dialog.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// Cancelling keeps the file. The second swipe is confirmed, and then the file and the
			// row are both gone.
			Rig.click(Rig.dialog(), AlertDialog.BUTTON_NEGATIVE);
			assertTrue(file.exists());
			swipe(list);
			Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
			Rig.idle(300);
			assertFalse(file.exists());
			assertEquals(0, ((ListView) Rig.tab(downloads).findViewById(R.id.moreList)).getCount());
		}
	}
}
