/*
 * Plays camera files in MainFileFreeView. setUp records one file, flagged false, in EVENT and in
 * PHOTO, so each list has a single row. It registers an audio listener that sums the bytes written
 * to any AudioTrack, and tearDown removes it because ShadowAudioTrack keeps listeners in static
 * state. play follows the user's path through the tabs and starts the intent the tap produced. The
 * last two tests build that intent by hand, to follow the Counter thread and the failure when the
 * camera is closed.
 */
package com.evbelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/** Playing a camera recording in MainFileFreeView, with the decoder stand-in and the camera's. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Atomic, so bytes written from any thread add up correctly.
	 */
	final AtomicInteger audioBytes = new AtomicInteger();
	final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> audioBytes.addAndGet(data.length);

	@Before
	public void setUp() throws Exception {
		Rig.camera("w350_fhd_en", "W350 FHD V2.0.5");
		Rig.record("EVENT", "20261201_083000_E.264", false);
		Rig.record("PHOTO", "20261201_083000_JA.jpg", false);
		ShadowAudioTrack.addAudioDataListener(listener);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(listener);
	}

	/** Taps a row of a camera list, as the user does, and opens the player it asks for. */
	MainFileFreeView play(int tab) {
		Rig.link(true);
		MainActivity main = Rig.start(MainActivity.class, new Intent());
		MainFileListView files = (MainFileListView) Rig.tab(main);
		files.getTabHost().setCurrentTab(1);
		TabActivity camera = (TabActivity) Rig.tab(files);
		camera.getTabHost().setCurrentTab(tab);
		ListView list = (ListView) Rig.tab(camera).findViewById(R.id.moreList);
		// One row, because setUp recorded a single file in each folder.
		Rig.waitFor(() -> list.getAdapter().getCount() == 1, 8000);
		Rig.idle(300);
		Rig.tap(list, 0);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Rig.start(MainFileFreeView.class, intent);
	}

	@Test
	public void recordingPlaysWithDurationFramesAndSoundThenCloses() {
		MainFileFreeView player = play(1);
		String preparing = RuntimeEnvironment.getApplication().getString(R.string.file_play_preparing);
		// The preparing dialog is shown as soon as the player starts.
		assertEquals(preparing, shadowOf(Rig.dialog()).getMessage().toString());
		SeekBar seek = player.findViewById(R.id.file_preview_seekbar);
		// For this clip the seek bar's max becomes 30 and the duration label reads 00:01.
		Rig.waitFor(() -> seek.getMax() == 30, 5000);
		assertEquals("00:01", ((TextView) player.findViewById(R.id.file_preview_duration)).getText().toString());
		Rig.waitFor(() -> seek.getProgress() > 0, 8000);
		// The player finishes by itself at the end, with progress at max, at least 2144 audio
		// bytes written and a frame drawn as a BitmapDrawable.
		Rig.waitFor(player::isFinishing, 15000);
		assertEquals(30, seek.getProgress());
		assertTrue(audioBytes.get() >= 2144);
		assertTrue(((ImageView) player.findViewById(R.id.musicimage)).getDrawable() instanceof BitmapDrawable);
		// The latest dialog still carries the preparing message after playback ends.
		assertEquals(preparing, shadowOf(Rig.dialog()).getMessage().toString());
	}

	@Test
	public void backDuringPlayStopsIt() {
		MainFileFreeView player = play(1);
		SeekBar seek = player.findViewById(R.id.file_preview_seekbar);
		Rig.waitFor(() -> seek.getProgress() > 0, 10000);
		// Back during play finishes the player before progress reaches 30.
		player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Rig.waitFor(player::isFinishing, 5000);
		assertTrue(seek.getProgress() < 30);
	}

	@Test
	public void photoShowsWithoutTheControls() {
		MainFileFreeView player = play(3);
		// For a photo, the bottom control box is GONE; the image is awaited, and 2000 ms later the
		// player is still open.
		assertEquals(View.GONE, player.findViewById(R.id.file_preview_bottom_controlbox).getVisibility());
		ImageView image = player.findViewById(R.id.musicimage);
		Rig.waitFor(() -> image.getDrawable() != null, 10000);
		Rig.idle(2000);
		assertFalse(player.isFinishing());
	}

	/**
	 * Collects live MainFileFreeView.Counter threads from all threads in the JVM. Tests compare
	 * sets taken before and after, so Counters from earlier players don't count.
	 */
	static Set<Thread> watchdogs() {
		Set<Thread> threads = new HashSet<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof MainFileFreeView.Counter && t.isAlive()) threads.add(t);
		}
		return threads;
	}

	@Test
	public void backWhilePreparingStopsTheWatchdog() {
		Intent intent = new Intent().putExtra("file_index", 0).putExtra("file_stae", "E").putExtra("file_ch", 0);
		Rig.link(true);
		Rig.start(MainActivity.class, new Intent());
		Set<Thread> before = watchdogs();
		// buildActivity(...).setup() takes the screen through create, start and resume; exactly
		// one new Counter must appear.
		ActivityController<MainFileFreeView> screen = Robolectric.buildActivity(MainFileFreeView.class, intent).setup();
		Set<Thread> mine = watchdogs();
		mine.removeAll(before);
		assertEquals(1, mine.size());
		Rig.back(screen.get());
		assertTrue(screen.get().isFinishing());
		// After back and the full lifecycle down to destroy, this Counter must stop within the
		// idle time and the wait.
		screen.pause().stop().destroy();
		Rig.idle(3000);
		Rig.waitFor(() -> mine.stream().noneMatch(Thread::isAlive), 3000);
	}

	@Test
	public void withTheCameraGoneThePlayFailedDialogAppears() throws Exception {
		// The extras a list tap would send: camera index 0, letter E, channel 0.
		Intent intent = new Intent().putExtra("file_index", 0).putExtra("file_stae", "E").putExtra("file_ch", 0);
		Rig.link(true);
		Rig.start(MainActivity.class, new Intent());
		// Closing the camera after MainActivity has linked makes playback fail; confirming the
		// error dialog finishes the player.
		Rig.camera.close();
		MainFileFreeView player = Rig.start(MainFileFreeView.class, intent);
		String failed = RuntimeEnvironment.getApplication().getString(R.string.file_playback_error);
		Rig.waitFor(() -> Rig.dialog() != null && failed.equals(String.valueOf(shadowOf(Rig.dialog()).getMessage())), 10000);
		Rig.click(Rig.dialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(player.isFinishing());
		assertNotNull(player);
	}
}
