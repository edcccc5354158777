/*
 * A settings screen that loads values from the "data1" preferences into seek bars, labels and
 * level-list toggle images, and writes each change back at once with commit. The call and SMS
 * toggles also start or stop the Calling and Message services, and starting is gated by
 * "flash_alert". Test buttons run a Notification runner locally with the saved on/off lengths.
 * While a runner exists, seek bar moves retune it rather than saving. The back button, the back
 * key and onDestroy stop that runner. The screen also loads a banner ad and links to a web page.
 */
package com.elrovio.col;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.united.flashcallandsms.R;

public class ColorAlerteActivity extends Activity {
	private boolean isCall,isSMS;
	private boolean isNormalMode, isVibrateMode, isSilentMode;
	/**
	 * These are cached copies of preference values. initView reads smsOn, smsOff and smsTimes
	 * directly, so the matching getters must run first to fill them.
	 */
	private int smsOn, smsOff, smsTimes,battery;
	private ImageView ivBack,ivCallOnOff,ivSMSOnOff,ivNormalMode,ivVibrateMode,ivSilentMode,
					  ivAds1,ivAds2,ivAds3,ivAds4,ivadsBubble;
	private SeekBar sbOnLength,sbOffLength,sbTime;
	private TextView tvTestStart,tvTestStop,tvInstallBubble, tvTime, tvOnlength, tvOfflength,
					tvMoreDetail, tvMoreTitle;
	public TextView tvBattery, tvBatteryPercent;
	private LevelListDrawable lldCallOnOff,lldSMSOnOff,lldSilent,lldVibrate,lldNormal;
	/**
	 * Null until a test starts. tvTestOff clears it only if it is running; other stops leave the
	 * object in place.
	 */
	Notification nf;
	private static SharedPreferences pre;
	private SharedPreferences.Editor editor;
	/**
	 * requestWindowFeature has to come before setContentView, since window features cannot be
	 * requested after content is added.
	 */
	@Override
	@SuppressLint("CommitPrefEdits")
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		pre = getSharedPreferences("data1", MODE_PRIVATE);
		// One editor serves every setter, and each setter commits synchronously right after its
		// put.
		editor = pre.edit();
		setContentView(R.layout.settings_main);
		initView();
		showBannerAds();

		// The pp image opens a fixed web page with an ACTION_VIEW browsable intent.
		ImageView ppButton = (ImageView) findViewById(R.id.pp);
		ppButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setData(Uri.parse("http://app-policy.example/2017/10/blog-post.html"));
				startActivity(intent);
			}
		});
	}
    /**
     * Builds a default AdRequest and loads it into the layout's adView on every onCreate.
     */
    private void showBannerAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

    }
    
	/**
	 * Unlike the service's startThread, there is no battery check here, so a test always runs. An
	 * existing runner that is stopped is restarted rather than replaced.
	 */
	private void startThread() {
		if (nf == null) {
			nf = new Notification(getOnLength(), getOffLength(), 0);
			Thread thread = new Thread(nf);
			thread.start();
		} else {
			// nếu cờ flash đang tắt thì bật lên
			if (nf != null && !nf.isRunning()) {
				nf.start();
			}
		}
	}
	public int getBattery(){
		battery = pre.getInt("battery", 0);
		return battery; 
	}
	public int getOnLength()
	{
		smsOn = pre.getInt("sms_on",500);
		return smsOn;
	}
	public int getOffLength()
	{
		smsOff = pre.getInt("sms_off",500);
		return smsOff;
	}
	/**
	 * Defaults to 3 when nothing is saved.
	 */
	public int getTime() {
		smsTimes = pre.getInt("sms_times", 3);
		return smsTimes;
	}

	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btBack:
				if (nf != null) {
					nf.stop();
				}
				finish();
				break;
			case R.id.ivCallOnOff:
				// The drawable level serves as the toggle state: 1 is on and 0 is off. Each branch
				// flips the image, persists the flag, then starts or stops the matching service.
				if (lldCallOnOff.getLevel() == 1) {
					ivCallOnOff.setImageLevel(0); //để tắt
					setCall(false);
					stopCallService();
					
				} else if (lldCallOnOff.getLevel() == 0) {
					ivCallOnOff.setImageLevel(1);
					setCall(true);
					startCallService();
				}
				break;
				
			case R.id.ivSMSOnOff:
				if (lldSMSOnOff.getLevel() == 1) {
					ivSMSOnOff.setImageLevel(0); //để tắt
					setSMS(false);
					stopSMSService();
					
				} else if (lldSMSOnOff.getLevel() == 0) {
					ivSMSOnOff.setImageLevel(1);
					setSMS(true);
					startSMSService();
					
				}
				break;
			case R.id.ivNormalMode:
				if (lldNormal.getLevel() == 1) {
					ivNormalMode.setImageLevel(0);
					setNormalMode(false);
				} else if (lldNormal.getLevel() == 0) {
					ivNormalMode.setImageLevel(1);
					setNormalMode(true);
				}
				break;
				
			case R.id.ivVibrateMode:
				if (lldVibrate.getLevel() == 1) {
					ivVibrateMode.setImageLevel(0);
					setVibrateMode(false);
				} else if (lldVibrate.getLevel() == 0) {
					ivVibrateMode.setImageLevel(1);
					setVibrateMode(true);
				}
				break;
			case R.id.ivSilentMode:
				if (lldSilent.getLevel() == 1) {
					ivSilentMode.setImageLevel(0);
					setSilentMode(false);
				} else if (lldSilent.getLevel() == 0) {
					ivSilentMode.setImageLevel(1);
					setSilentMode(true);
				}
				break;
				
			case R.id.tvBattery:
				showDialogPercent();
				break;
			case R.id.tvTestOn:
				// Starting a test greys out and disables the start label and disables both length
				// bars. This keeps the runner's timing from being changed through the seek bars
				// mid-test.
				tvTestStop.setTextColor(getResources().getColor(R.color.white));
				tvTestStart.setTextColor(getResources().getColor(R.color.lollipop_dark_subtitle_text));
				tvTestStart.setEnabled(false);
				tvTestStop.setEnabled(true);
				sbOnLength.setEnabled(false);
				sbOffLength.setEnabled(false);
				startThread();
				break;
			case R.id.tvTestOff:
				tvTestStart.setTextColor(getResources().getColor(R.color.white));
				tvTestStop.setTextColor(getResources().getColor(R.color.lollipop_dark_subtitle_text));
				tvTestStart.setEnabled(true);
				tvTestStop.setEnabled(false);
				sbOnLength.setEnabled(true);
				sbOffLength.setEnabled(true);
				// nếu flash đang chạy
				if (nf != null && nf.isRunning()) {
					nf.stop();
					nf = null;
				}
				break;
			}
		}
	};
	SeekBar.OnSeekBarChangeListener onSeekBar = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress p maps to 50 × (p + 1) ms, so p = 0 gives 50 ms and p = 9 gives 500 ms. The
			// count bar maps p to p + 1 times.
			switch (seekBar.getId()) {
			case R.id.sbOnLength:
				// A runner exists, so only its timing changes; the label and the preference keep
				// their old value.
				if (nf != null) {
					nf.setTimeOn(50 * (progress + 1));
				} else {
					tvOnlength.setText(50 * (progress + 1) + " ms");
					setOnLength(50 * (progress + 1));
				}
				break;
			case R.id.sbOffLength:
				if (nf != null) {
					nf.setTimeOff(50 * (progress + 1));
				} else {
					tvOfflength.setText(50 * (progress + 1) + " ms");
					setOffLength(50 * (progress + 1));
				}
				break;
			case R.id.sbTime:
				tvTime.setText((progress + 1) + " time(s)");
				setTimes(progress+1);
				break;
			}
		}
	};
	public void initView() {
		ivBack = (ImageView)findViewById(R.id.btBack);
		ivBack.setOnClickListener(onClick);
		ivCallOnOff = (ImageView)findViewById(R.id.ivCallOnOff);
		ivCallOnOff.setOnClickListener(onClick);
		ivSMSOnOff = (ImageView)findViewById(R.id.ivSMSOnOff);
		ivSMSOnOff.setOnClickListener(onClick);
		
		ivNormalMode = (ImageView)findViewById(R.id.ivNormalMode);
		ivNormalMode.setOnClickListener(onClick);
		ivVibrateMode = (ImageView)findViewById(R.id.ivVibrateMode);
		ivVibrateMode.setOnClickListener(onClick);
		ivSilentMode = (ImageView)findViewById(R.id.ivSilentMode);
		ivSilentMode.setOnClickListener(onClick);
		
		tvBattery = (TextView)findViewById(R.id.tvBattery);
		tvBattery.setOnClickListener(onClick);
		tvBatteryPercent = (TextView)findViewById(R.id.tvBatteryPercent);
		tvOnlength = (TextView)findViewById(R.id.tvOnLength);
		tvOfflength = (TextView)findViewById(R.id.tvOffLength);
		tvTime = (TextView)findViewById(R.id.tvTime);
		sbOnLength = (SeekBar)findViewById(R.id.sbOnLength);
		sbOnLength.setOnSeekBarChangeListener(onSeekBar);
		sbOffLength = (SeekBar)findViewById(R.id.sbOffLength);
		sbOffLength.setOnSeekBarChangeListener(onSeekBar);
		sbTime = (SeekBar)findViewById(R.id.sbTime);
		sbTime.setOnSeekBarChangeListener(onSeekBar);
		
		tvTestStart = (TextView)findViewById(R.id.tvTestOn);
		tvTestStart.setOnClickListener(onClick);
		tvTestStop = (TextView)findViewById(R.id.tvTestOff);
		tvTestStop.setOnClickListener(onClick);
		
		getOnLength();
		tvOnlength.setText(smsOn + " ms");
		// This is the inverse of the seek bar mapping: 500 / 50 − 1 = 9. A value that is not a
		// multiple of 50 truncates, so 520 also gives 9. The listener is already attached, so
		// setProgress can fire onProgressChanged, which rewrites the label and preference with the
		// mapped-back value.
		sbOnLength.setProgress(smsOn/50 - 1);
		getOffLength();
		tvOfflength.setText(smsOff + " ms");
		sbOffLength.setProgress(smsOff/50 - 1);
		getTime();
		tvTime.setText(smsTimes + " time(s)");
		sbTime.setProgress(smsTimes-1);
		
		tvBatteryPercent.setText(getBattery() + "%");
		
		// Each image's drawable must be a LevelListDrawable or the cast throws. The levels start
		// at 0, so only the checks below switch toggles on.
		lldCallOnOff = (LevelListDrawable)ivCallOnOff.getDrawable();
		lldSMSOnOff = (LevelListDrawable)ivSMSOnOff.getDrawable();
		lldNormal = (LevelListDrawable)ivNormalMode.getDrawable();
		lldVibrate = (LevelListDrawable)ivVibrateMode.getDrawable();
		lldSilent = (LevelListDrawable)ivSilentMode.getDrawable();
		
		// Every flag defaults to true, so on a fresh install all toggles show as on.
		if(isCall()){
			ivCallOnOff.setImageLevel(1);
		}
		if(isSMS()){
			ivSMSOnOff.setImageLevel(1);
		}
		if(isNormalMode()){
			ivNormalMode.setImageLevel(1);
		}
		if(isVibrateMode()){
			ivVibrateMode.setImageLevel(1);
		}
		if(isSilentMode()){
			ivSilentMode.setImageLevel(1);
		}
		
	}

	public void setOnLength(int length) {
		smsOn = length;
		editor.putInt("sms_on", length);
		editor.commit();
	}
	public void setOffLength(int length) {
		smsOff = length;
		editor.putInt("sms_off", length);
		editor.commit();
	}
	public void setTimes(int times) {
		smsTimes = times;
		editor.putInt("sms_times", times);
		editor.commit();
	}
	
	/**
	 * Calling.getBattery reads this value, and the service acts only while the battery level is
	 * strictly greater than it.
	 */
	public void setBattery(int battery){
		this.battery = battery;
		editor.putInt("battery", battery);
		editor.commit();
	}
		
	public void showDialogPercent(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.time_setting_dialog);
		// Asks for the soft keyboard to be shown as soon as the dialog opens.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		final EditText etPercent = (EditText)dialog.findViewById(R.id.etTime);
		TextView tvSave = (TextView)dialog.findViewById(R.id.btSave);
		TextView tvCancel = (TextView)dialog.findViewById(R.id.btCancel);
		
		tvSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Math.abs turns "-20" into 20. No upper bound is applied, so 150 is stored as
					// is.
					int percent = Math.abs(Integer.parseInt(etPercent.getText().toString()));
					setBattery(percent);
					tvBatteryPercent.setText(percent + "%");
					dialog.dismiss();
				} catch (Exception e) {
					// not a valid number: the dialog stays open
				}
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
		public void startCallService() {
			// Only starting is gated by "flash_alert", which defaults to true; stopping always
			// goes ahead.
			if(isOnOff()){
			Intent i = new Intent(ColorAlerteActivity.this, Calling.class);
			startService(i);
		}
		}

		public boolean isOnOff() {
			return pre.getBoolean("flash_alert", true);

		}
		public void stopCallService() {
			Intent i = new Intent(ColorAlerteActivity.this, Calling.class);
			stopService(i);
		}
		public void startSMSService() {
			if(isOnOff()){
			Intent i = new Intent(ColorAlerteActivity.this, Message.class);
			startService(i);
			}
		}
		public void stopSMSService() {
			Intent i = new Intent(ColorAlerteActivity.this, Message.class);
			stopService(i);
		}

	public boolean isCall() {
		isCall = pre.getBoolean("call", true);
		return isCall;
	}
	public void setCall(boolean call) {
		isCall = call;
		editor.putBoolean("call", call);
		editor.commit();
	}
	public boolean isSMS() {
		isSMS = pre.getBoolean("sms", true);
		return isSMS;
	}
	public void setSMS(boolean sms) {
		isSMS = sms;
		editor.putBoolean("sms", sms);
		editor.commit();
	}
	public boolean isNormalMode() {
		isNormalMode = pre.getBoolean("nomal", true);
		return isNormalMode;
	}
	public void setNormalMode(boolean nomal) {
		isNormalMode = nomal;
		// The key is spelled "nomal" and must match the key that Calling.isNormalMode reads.
		editor.putBoolean("nomal",nomal);
		editor.commit();
	}
	public boolean isVibrateMode() {
		isVibrateMode = pre.getBoolean("vibrate", true);
		return isVibrateMode;
	}
	public void setVibrateMode(boolean vibrate) {
		isVibrateMode = vibrate;
		editor.putBoolean("vibrate", vibrate);
		editor.commit();
	}
	public boolean isSilentMode() {
		isSilentMode = pre.getBoolean("silent", true);
		return isSilentMode;
	}
	public void setSilentMode(boolean silent) {
		isSilentMode = silent;
		editor.putBoolean("silent", silent);
		editor.commit();
	}
	@Override
	protected void onDestroy() {
		// Only the test runner is stopped. Services started from this screen keep running after it
		// closes.
		if (nf != null) {
			nf.stop();
		}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back is consumed by returning true after finish(), so the default back handling is
			// skipped. Other keys go to super.
			boolean result = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (nf != null) {
					nf.stop();
				}
				finish();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
				break;
			}
			return result;
	}
}
