/*
 * Main screen of the flash alert feature: a toggle turns the alerts on or off, and this choice is
 * saved in the "data1" preferences file. The toggle then starts or stops the Calling and Message
 * services, depending on the "call" and "sms" flags. onCreate must open the preferences and editor
 * before any getter or setter runs, and it restores the saved state with the same start/stop logic
 * the toggle uses. Back, exit and rate actions all go through showDialog, which stores the Dialog
 * in each button's tag so listeners can dismiss it. Interstitial and banner ads are requested on
 * every creation.
 */
package com.elrovio.col;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.united.flashcallandsms.R;

public class FlashAlerteActivity extends Activity {
	private ToggleButton btPower;
	private Editor editor;
	private TextView tvNotifi;
	private static SharedPreferences pre;
	private boolean isOnOff, isCall, isSMS;
	private ImageView ivSetting,rate;
	private InterstitialAd mInterstitial;

	/* On button click event */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btPower:
				// isChecked already reflects the new state after the click, so checked means the
				// user just switched alerts on. Each service is started only if its own flag is
				// set, but switching off stops both regardless of the flags.
				if (btPower.isChecked()) {
					setOnOff(true);
					btPower.setBackgroundResource(R.drawable.onflash);
					tvNotifi.setText("تشغيل فلاش");
					if (isCall()) {
						startCallService();
					}
					if (isSMS()) {
						startSMSService();
					}
				} else {
					setOnOff(false);
					btPower.setBackgroundResource(R.drawable.offflash);
					tvNotifi.setText("إيقاف تشغيل فلاش");
					stopCallService();
					stopSMSService();
				}
				
				break;

			case R.id.setting:
				Intent intent = new Intent(FlashAlerteActivity.this,
						ColorAlerteActivity.class);
				startActivity(intent);
				break;
			case R.id.rate:
				showExitDialogRate();

				break;
			default:
				break;
			}

		}
	};

	private void showExitDialogRate() {
		// The OK button opens the store app through a market URI and falls back to the web store
		// page when no activity handles it. The cancel button closes this activity.
		showDialog(FlashAlerteActivity.this, "فلاش عند الاشعارات",
				"ان اعجبك(ي) التطبيق فلاتتردد في تقييمه و ابد(ي) رايك",
				"حسنا", "الغاء", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id="
											+ getPackageName()));
							startActivity(intent);

						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://play.google.com/store/apps/details?id="
											+ getPackageName())));
						}

					}
				}, new View.OnClickListener() {
					public void onClick(View v) {
						finish();

					}
				}, false);
	}

	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, otherwise Android throws, so
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Both pre and editor must exist before isOnOff, setOnOff or the service helpers run
		// below.
		pre = getSharedPreferences("data1", Activity.MODE_PRIVATE);
		editor = pre.edit();
		setContentView(R.layout.callsms_main);
		// If no camera feature exists, this ends the process before any views are looked up.
		checkHasFlash();
		showInterstial();
		showBannerAds();
		tvNotifi = (TextView) findViewById(R.id.tvNotifi);
		btPower = (ToggleButton) findViewById(R.id.btPower);
		btPower.setOnClickListener(onClick);
		// isOnOff defaults to true, so on a first launch with no saved value the toggle starts
		// checked and the services are started.
		btPower.setChecked(isOnOff());

		// This repeats the toggle's click logic so the running services match the stored state
		// every time the screen is created.
		if (btPower.isChecked()) {
			setOnOff(true);
			tvNotifi.setText("تشغيل فلاش");
			if (isCall()) {
				startCallService();
			}
			if (isSMS()) {
				startSMSService();
			}
		} else if (!btPower.isChecked()) {
			tvNotifi.setText("إيقاف تشغيل فلاش");
			stopCallService();
			stopSMSService();
			setOnOff(false);
		}

		init();

	}

	/**
	 * commit writes synchronously, so the services read the new value as soon as this returns.
	 */
	public void setOnOff(boolean status) {
		isOnOff = status;
		editor.putBoolean("flash_alert", status);
		editor.commit();
	}

	public boolean isOnOff() {
		// "flash_alert" is the same key the Power receiver reads to decide whether to restart the
		// services.
		return pre.getBoolean("flash_alert", true);

	}

	public boolean isCall() {
		// Each call re-reads the stored flag and caches it in the field; missing keys count as
		// enabled.
		isCall = pre.getBoolean("call", true);

		return isCall;
	}

	public boolean isSMS() {
		isSMS = pre.getBoolean("sms", true);

		return isSMS;
	}

	private void init() {
		ivSetting = (ImageView) findViewById(R.id.setting);
		ivSetting.setOnClickListener(onClick);
		rate = (ImageView) findViewById(R.id.rate);
		rate.setOnClickListener(onClick);
	}

	public void startCallService() {
		startService(new Intent(this, Calling.class));
	}

	public void stopCallService() {
		stopService(new Intent(this, Calling.class));
	}

	public void startSMSService() {
		startService(new Intent(this, Message.class));
	}

	public void stopSMSService() {
		stopService(new Intent(this, Message.class));
	}

	public void checkHasFlash() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(getApplicationContext(),
					"This device has no Flash!", Toast.LENGTH_LONG).show();
			finish();
			System.exit(0);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		exitByBackKey();
		flag = true;
		}
		else {
		flag = super.onKeyDown(keyCode, event);
		}
		return flag;
		}
	private void exitByBackKey() {
		// Chain of two dialogs: OK on the first opens a rate dialog, and either button there
		// finishes the activity. Finishing happens even after the store was opened or was not
		// found. Cancel on the first dialog only dismisses it.
		showDialog(FlashAlerteActivity.this, getString(R.string.app_name),
				getString(R.string.dialog_message_exit), "حسنا", "الغاء",
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(
								FlashAlerteActivity.this,
								"Rate",
								getString(R.string.dialog_message_rate),
								"Rate", "الغاء", new OnClickListener() {
									@Override
									public void onClick(View v) {// Rate

										try {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri
													.parse("market://details?id="
															+ getPackageName()));
											startActivity(intent);

										} catch (ActivityNotFoundException e) {
											Log.e("Not Found",
													"Not found link rate app");
										}
										finish();

									}
								}
								, new OnClickListener() {// Cancel

									@Override
									public void onClick(View v) {
										finish();

									}
								}, false);

					}
				}, new OnClickListener() {// Cancel

					@Override
					public void onClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						// Dismiss the dialog
						dialog.dismiss();
					}
				}, false);
	}
	public void showDialog(Context ctx, String title, String message,
			String okButtonCaption, String cancelButtonCaption,
			OnClickListener onOkayClick, OnClickListener onCancelClick,
			boolean isCancelable) {
		final Dialog dialog = new Dialog(ctx);
		final Window window = dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		TextView lblselect = (TextView) window.findViewById(R.id.dialogtitle);
		lblselect.setText(title);
		TextView messageTv = (TextView) window.findViewById(R.id.message);
		messageTv.setText(message);
		TextView btnCaButton = (TextView) window
				.findViewById(R.id.dialog_positive);
		btnCaButton.setTag(dialog);
		btnCaButton.setText(okButtonCaption);

		btnCaButton.setOnClickListener(onOkayClick);

		TextView btnNo = (TextView) window.findViewById(R.id.dialog_negative);
		btnNo.setTag(dialog);
		btnNo.setText(cancelButtonCaption);
		btnNo.setOnClickListener(onCancelClick);
		if (onCancelClick == null)
			btnNo.setVisibility(View.GONE);
		dialog.setCancelable(isCancelable);
		dialog.show();
	}

	public void showInterstial() {
		mInterstitial = new InterstitialAd(this);
		mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		// The ad is shown as soon as it finishes loading, so it appears over this screen without
		// any user action.
		mInterstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitial.show();
			}
		});
		AdRequest ar = new AdRequest.Builder().build();
		mInterstitial.loadAd(ar);
	}

	private void showBannerAds() {
		// Look up the AdView as a resource and load a request.
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}
}
