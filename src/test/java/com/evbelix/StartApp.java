package com.evbelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TabActivity;
import android.content.Intent;
import android.widget.ListView;

import com.evbelix.intro.MainIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, from MainIntro, linked to the camera stand-in holding the sample
 * recordings, and writes a screenshot of each screen it reaches to target/screens. It is not part
 * of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Rig.camera("w350_fhd_en", "W350 FHD V2.0.5");
		Rig.record("NORMAL", "20261201_083000_I.264", true);
		Rig.record("EVENT", "20261201_090000_E.264", false);
		Rig.record("PHOTO", "20261201_091500_JA.jpg", false);
		Rig.local("NORMAL", "20261130_181500_IA.mp4");
		Rig.link(true);

		MainIntro intro = Robolectric.buildActivity(MainIntro.class).setup().get();
		Rig.screenshot(intro, "1-intro");
		Rig.idle(1000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Rig.start(MainActivity.class, next);
		Rig.idle(500);
		Rig.screenshot(main, "2-downloads");

		MainFileListView files = (MainFileListView) Rig.tab(main);
		files.getTabHost().setCurrentTab(1);
		ListView camera = (ListView) Rig.tab((TabActivity) Rig.tab(files)).findViewById(R.id.moreList);
		Rig.waitFor(() -> camera.getAdapter().getCount() == 1, 8000);
		Rig.idle(12000);
		Rig.screenshot(main, "3-camera-files");

		main.getTabHost().setCurrentTab(1);
		Rig.idle(2000);
		Rig.screenshot(main, "4-settings");
		System.out.println("screenshots in target/screens");
	}
}
