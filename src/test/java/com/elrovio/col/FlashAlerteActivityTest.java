/*
 * Checks the main screen. On start it shows the saved flash-alert state and starts only the
 * services whose keys allow it. The power toggle flips "flash_alert" and starts or stops both
 * services, and the rate, exit and settings controls open dialogs or other activities. setUp
 * reports a camera before any screen is built. Dialog buttons are pressed through click(), which
 * acts on the latest dialog shown, so each press lands on whatever dialog the step before it
 * opened.
 */
package com.elrovio.col;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.united.flashcallandsms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/* The main screen. */
@RunWith(RobolectricTestRunner.class)
public class FlashAlerteActivityTest {
	/**
	 * Data string expected on the intent from the rate and exit paths while started activities are
	 * not checked for a handler.
	 */
	private static final String MARKET = "market://details?id=com.united.flashcallandsms";

	private Application app;
	private SharedPreferences pre;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before any activity is built, so each screen starts on a device that reports a
		// camera.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		pre = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
	}

	private FlashAlerteActivity start() {
		return Robolectric.buildActivity(FlashAlerteActivity.class).setup().get();
	}

	private static String text(FlashAlerteActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static Dialog click(int id) {
		// Takes the latest dialog rather than a fixed one, so after a button opens a second dialog
		// the next click lands on it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		return dialog;
	}

	private String nextStartedService() {
		Intent service = shadowOf(app).getNextStartedService();
		return service == null ? null : service.getComponent().getClassName();
	}

	@Test
	public void startShowsTheSavedStateAndStartsTheAllowedServices() {
		// "sms" is off and the other keys keep their defaults, so only Calling starts; the null
		// check proves that Message did not.
		pre.edit().putBoolean("sms", false).commit();
		FlashAlerteActivity main = start();
		assertEquals("تشغيل فلاش", text(main, R.id.tvNotifi));
		assertEquals(Calling.class.getName(), nextStartedService());
		assertNull(nextStartedService());

		// With the master switch off, the screen shows the unchecked toggle and the other label
		// and starts no service, even though "call" is on by default.
		pre.edit().putBoolean("flash_alert", false).commit();
		main = start();
		assertFalse(((ToggleButton) main.findViewById(R.id.btPower)).isChecked());
		assertEquals("إيقاف تشغيل فلاش", text(main, R.id.tvNotifi));
		assertNull(nextStartedService());
	}

	@Test
	public void powerToggleSavesStateAndStartsOrStopsTheServices() {
		FlashAlerteActivity main = start();
		// Drops the starts made during onCreate, so the queue holds only what the toggle does.
		shadowOf(app).clearStartedServices();
		main.findViewById(R.id.btPower).performClick();
		assertFalse(pre.getBoolean("flash_alert", true));
		assertEquals("إيقاف تشغيل فلاش", text(main, R.id.tvNotifi));
		// Stops are recorded in order, Calling first and then Message.
		assertEquals(Calling.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(Message.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		main.findViewById(R.id.btPower).performClick();
		assertTrue(pre.getBoolean("flash_alert", false));
		assertEquals("تشغيل فلاش", text(main, R.id.tvNotifi));
		assertEquals(Calling.class.getName(), nextStartedService());
		assertEquals(Message.class.getName(), nextStartedService());
	}

	@Test
	public void rateOpensTheMarketOrTheHttpPageAndCancelCloses() {
		FlashAlerteActivity main = start();
		main.findViewById(R.id.rate).performClick();
		click(R.id.dialog_positive);
		assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());

		// no market app: only the http page resolves
		shadowOf(app).checkActivities(true);
		Intent http = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.united.flashcallandsms"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(http, browser);
		click(R.id.dialog_positive);
		// The two intents are compared by Uri because only the data is known to match.
		assertEquals(http.getData(), shadowOf(main).getNextStartedActivity().getData());

		// The negative button of the rate dialog finishes the activity.
		click(R.id.dialog_negative);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyAsksToExitThenToRate() {
		FlashAlerteActivity main = start();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press opens the exit dialog; its negative button dismisses it and leaves
		// the screen open.
		assertFalse(click(R.id.dialog_negative).isShowing());
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press shows the exit dialog, and its positive button opens the rate
		// dialog; the message texts are compared with string resources to tell the two dialogs
		// apart.
		assertEquals(app.getString(R.string.dialog_message_exit),
				((TextView) click(R.id.dialog_positive).findViewById(R.id.message)).getText().toString());
		assertEquals(app.getString(R.string.dialog_message_rate),
				((TextView) click(R.id.dialog_positive).findViewById(R.id.message)).getText().toString());
		// The rate dialog's positive button opens the market link and finishes the screen.
		assertEquals(MARKET, shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingOpensTheSettingsScreen() {
		FlashAlerteActivity main = start();
		main.findViewById(R.id.setting).performClick();
		// Only the class of the started intent's target is checked.
		assertEquals(ColorAlerteActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
