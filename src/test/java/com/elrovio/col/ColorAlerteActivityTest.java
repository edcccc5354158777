/*
 * Drives the settings screen under Robolectric against the same "data1" SharedPreferences the
 * screen reads and writes, and checks that each widget saves its key and starts or stops the
 * matching service. Tests that depend on saved values write them first and then call open(), so
 * onCreate already sees them. The on/off images report their shown state through the drawable
 * level (1 on, 0 off). Service starts and stops are read from the shadow application's queues, and
 * each get call consumes one entry in order.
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
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.united.flashcallandsms.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/* The settings screen (its test flash is in FlashEngineTest). */
@RunWith(RobolectricTestRunner.class)
public class ColorAlerteActivityTest {
	private Application app;
	/**
	 * Robolectric builds a new application for each test, so values written here do not carry over
	 * into another test.
	 */
	private SharedPreferences pre;
	private ColorAlerteActivity settings;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pre = app.getSharedPreferences("data1", Context.MODE_PRIVATE);
	}

	private void open() {
		// setup() takes the activity through create, start and resume, so views and saved values
		// are in place; call it only after the preferences a test depends on are written.
		settings = Robolectric.buildActivity(ColorAlerteActivity.class).setup().get();
	}

	private int clickLevel(int id) {
		ImageView image = (ImageView) settings.findViewById(id);
		image.performClick();
		// The level is read after the click, so it shows the state the click listener has just
		// set.
		return image.getDrawable().getLevel();
	}

	private String text(int id) {
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	private String nextService(Intent service) {
		// Returns null when the queue is empty, so assertNull can prove that no service was
		// started.
		return service == null ? null : service.getComponent().getClassName();
	}

	@Test
	public void togglesSaveTheirSettingsAndStartOrStopTheServices() {
		open();
		// "call" starts out on, so the first click turns it off: level 0, "call" saved false, and
		// Calling stopped.
		assertEquals(0, clickLevel(R.id.ivCallOnOff));
		assertFalse(pre.getBoolean("call", true));
		assertEquals(Calling.class.getName(), nextService(shadowOf(app).getNextStoppedService()));
		assertEquals(1, clickLevel(R.id.ivCallOnOff));
		assertTrue(pre.getBoolean("call", false));
		assertEquals(Calling.class.getName(), nextService(shadowOf(app).getNextStartedService()));

		assertEquals(0, clickLevel(R.id.ivSMSOnOff));
		assertFalse(pre.getBoolean("sms", true));
		assertEquals(Message.class.getName(), nextService(shadowOf(app).getNextStoppedService()));
		// with the flash alert off, turning an alert on starts no service
		pre.edit().putBoolean("flash_alert", false).commit();
		// "sms" is still saved as true; only the service start is skipped, so the started queue
		// stays empty.
		assertEquals(1, clickLevel(R.id.ivSMSOnOff));
		assertTrue(pre.getBoolean("sms", false));
		assertNull(shadowOf(app).getNextStartedService());

		// All three ringer-mode toggles start out on, so one click each turns them all off;
		// "nomal" is the key the screen writes.
		assertEquals(0, clickLevel(R.id.ivNormalMode));
		assertEquals(0, clickLevel(R.id.ivVibrateMode));
		assertEquals(0, clickLevel(R.id.ivSilentMode));
		assertFalse(pre.getBoolean("nomal", true) || pre.getBoolean("vibrate", true) || pre.getBoolean("silent", true));
	}

	@Test
	public void lengthsAndTimesAreShownAndSaved() {
		// Written before open() so onCreate shows them; 200 ms sits at progress 3, which fits 50
		// ms plus 50 ms per step (50 + 3*50 = 200).
		pre.edit().putInt("sms_on", 200).putInt("sms_off", 300).putInt("sms_times", 4).commit();
		open();
		assertEquals("200 ms", text(R.id.tvOnLength));
		assertEquals("300 ms", text(R.id.tvOffLength));
		assertEquals("4 time(s)", text(R.id.tvTime));
		assertEquals(3, ((SeekBar) settings.findViewById(R.id.sbOnLength)).getProgress());

		((SeekBar) settings.findViewById(R.id.sbOnLength)).setProgress(9);
		((SeekBar) settings.findViewById(R.id.sbOffLength)).setProgress(0);
		((SeekBar) settings.findViewById(R.id.sbTime)).setProgress(6);
		// Progress 9 gives 50 + 9*50 = 500 ms, progress 0 gives 50 ms, and times progress 6 gives
		// 6 + 1 = 7.
		assertEquals("500 ms", text(R.id.tvOnLength));
		assertEquals("50 ms", text(R.id.tvOffLength));
		assertEquals("7 time(s)", text(R.id.tvTime));
		assertEquals(500, pre.getInt("sms_on", 0));
		assertEquals(50, pre.getInt("sms_off", 0));
		assertEquals(7, pre.getInt("sms_times", 0));
	}

	@Test
	public void batteryDialogSavesANumberAndStaysOpenOnText() {
		open();
		settings.findViewById(R.id.tvBattery).performClick();
		// getLatestDialog returns the most recently shown dialog, so it is read right after the
		// click that opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText percent = (EditText) dialog.findViewById(R.id.etTime);
		percent.setText("abc");
		dialog.findViewById(R.id.btSave).performClick();
		// Text that is not a number must not dismiss the dialog.
		assertTrue(dialog.isShowing());

		percent.setText("30");
		dialog.findViewById(R.id.btSave).performClick();
		assertFalse(dialog.isShowing());
		// A valid number is saved as an int under "battery" and shown with a percent sign.
		assertEquals(30, pre.getInt("battery", 0));
		assertEquals("30%", text(R.id.tvBatteryPercent));

		settings.findViewById(R.id.tvBattery).performClick();
		// Fetched again so the next check acts on the dialog opened by this second click.
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btCancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void privacyPolicyOpensInABrowser() {
		open();
		settings.findViewById(R.id.pp).performClick();
		// getNextStartedActivity consumes the intent recorded by the click.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://app-policy.example/2017/10/blog-post.html", intent.getDataString());
	}

	@Test
	public void backKeyClosesTheScreen() {
		open();
		// onKeyDown is called directly, not dispatched, so only the activity's own key handler is
		// under test.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
	}
}
