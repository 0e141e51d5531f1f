package com.evbelix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.evbelix.camera.CameraStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Plays the phone's and the camera's parts for the tests: Wi-Fi, storage and the stand-in. */
public class Rig {
	public static final File SAMPLE = new File("stubs/camera/sample");
	public static CameraStandIn camera;
	public static File sd;

	/** Starts a camera stand-in with an empty SD card and points the app at it. */
	public static CameraStandIn camera(String product, String firmware) throws IOException {
		reset();
		sd = Files.createTempDirectory("sd").toFile();
		for (String folder : new String[] {"NORMAL", "EVENT", "PARK", "PHOTO"}) {
			new File(sd, folder).mkdirs();
		}
		camera = new CameraStandIn(sd, product, firmware);
		MainProtocol.SERVERIP = "127.0.0.1";
		MainProtocol.SERVERPORT = camera.controlPort();
		MainProtocol.FILEDOWNPORT = camera.filePort();
		MainProtocol.AUDIOPORT = camera.audioPort();
		return camera;
	}

	/** Clears what the app keeps in statics between runs, as a new process would. */
	public static void reset() throws IOException {
		if (camera != null) camera.close();
		if (MainProtocol.mSock != null) MainProtocol.mSock.close();
		MainProtocol.mSock = null;
		MainProtocol.m_out_stream = null;
		MainProtocol.m_in_stream = null;
		MainProtocol.targetActivity = -1;
		MainProtocol.VER_CHECK = 0;
		MainProtocol.FHD_CHECK = 1;
		MainFreeView.m_WiFiTrue = 0;
		MainFreeView.mMP3True = 0;
		MainProtocol.SERVERIP = "127.0.0.1";
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		link(false);
	}

	/** Sets the Wi-Fi gateway: this machine when linked, another network otherwise. */
	public static void link(boolean linked) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = linked ? 0x0100007F : 0x0101A8C0;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** A recording on the camera's card, from the sample clip; with a rear channel if asked. */
	public static void record(String folder, String name, boolean rear) throws IOException {
		File dir = new File(sd, folder);
		if (name.endsWith(".jpg")) {
			copy(new File(SAMPLE, "photo.jpg"), new File(dir, name));
			return;
		}
		copy(new File(SAMPLE, "clip.264"), new File(dir, name));
		copy(new File(SAMPLE, "clip.pcm"), new File(dir, name + ".pcm"));
		if (rear) copy(new File(SAMPLE, "clip.264"), new File(dir, name + ".rear"));
	}

	public static void copy(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** A local file under WDVR on the phone's storage. */
	public static File local(String folder, String name) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), "WDVR/" + folder);
		dir.mkdirs();
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] {1, 2, 3});
		}
		return f;
	}

	/** Runs the main looper, letting the app's and the camera's threads work, until cond holds. */
	public static void waitFor(BooleanSupplier cond, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper for ms of its time, in small steps so replies can arrive meanwhile. */
	public static void idle(long ms) {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity of a tab host's current tab. */
	public static Activity tab(android.app.TabActivity host) {
		return host.getLocalActivityManager().getCurrentActivity();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(100);
	}

	/** Lays out a view tree so that lists create their rows. */
	public static void layout(View root) {
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
	}

	public static void tap(ListView list, int position) {
		layout(list.getRootView());
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
	}

	/** Presses and releases Back on a screen, as the system delivers the key. */
	public static void back(Activity a) {
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
	}

	public static void button(Activity a, int id) {
		((Button) a.findViewById(id)).performClick();
	}

	/** Writes a screenshot of an activity's window to target/screens/name.png. */
	public static void screenshot(Activity a, String name) throws IOException {
		View root = a.getWindow().getDecorView();
		layout(root);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
