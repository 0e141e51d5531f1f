/*
 * Checks how the intro screen starts under Robolectric. With both permissions granted, it shows
 * the version, then after about a second of looper time starts MainActivity and finishes. When the
 * location permission is refused, a dialog appears instead, MainActivity is never started, and the
 * dialog's positive button finishes the screen.
 */
package com.evbelix.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evbelix.MainActivity;
import com.evbelix.R;
import com.evbelix.Rig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainIntroTest {
	@Before
	public void setUp() throws Exception {
		// Rig.reset grants storage and coarse location, mounts storage and points the gateway away
		// from the camera, so each test starts unlinked with both permissions granted.
		Rig.reset();
	}

	@Test
	public void grantedShowsVersionThenOpensMainActivity() {
		MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		assertEquals("1.0.0", ((TextView) intro.findViewById(R.id.textview_firmware)).getText().toString());
		// Nothing is started right after setup; the start only happens once Rig.idle runs the
		// looper for 1000 ms in ten 100 ms steps.
		assertNull(shadowOf(intro).getNextStartedActivity());
		Rig.idle(1000);
		assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void refusedShowsPermissionDialogWhoseButtonFinishes() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		// The results pair with the permissions by position, so storage is granted and location is
		// denied.
		intro.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		Rig.idle(1500);
		AlertDialog dialog = Rig.dialog();
		assertNotNull(dialog);
		Intent started;
		// Drains every queued intent; one without a component compares as an empty string instead
		// of throwing.
		while ((started = shadowOf(intro).getNextStartedActivity()) != null) {
			assertNotEquals(MainActivity.class.getName(), started.getComponent() == null ? "" : started.getComponent().getClassName());
		}
		Rig.click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(intro.isFinishing());
	}
}
