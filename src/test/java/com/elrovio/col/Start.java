/*
 * Starts the app the way the launcher does: after reporting a camera, it takes the launch intent
 * from the manifest through the package manager, then builds and shows that activity and prints
 * its class and tvNotifi text. It asserts nothing, so it fails only if startup throws.
 */
package com.elrovio.col;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.united.flashcallandsms.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Starts the app as the phone does: the launcher activity of the manifest, on a device with a camera. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
		// The class is looked up by name, so the test follows whichever activity the manifest
		// marks as the launcher.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Running: " + activity.getClass().getName());
		System.out.println("tvNotifi: " + ((TextView) activity.findViewById(R.id.tvNotifi)).getText());
	}
}
