package com.evbelix.host;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setup: shadows that implement nothing bring back the real TabHost, TabSpec and TabActivity,
 * so that tab activities start for real; the hidden sandbox check they reach then says no.
 * SystemClock.sleep really sleeps, as worker threads use it to wait for the device.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class Clock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
