/*
 * Shows a full-screen splash that cycles a loading image and then opens the main menu. onCreate
 * sets up the window, picks a screen-height bucket for CommonFunction, and posts a Handler
 * runnable for one second later. The runnable swaps the frame every 100 ms and after ten ticks
 * opens MainMenu and finishes this activity. onResume asks cf to check the service, onPause sends
 * it the stop command, and onDestroy cancels pending ticks.
 */
package com.dradetor.mobile.hospital.shutien;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.ApplicationShare;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.Arrays;

public class MainActivity extends CommonFunctionCallBackActivity {

	// share class
	private ApplicationShare share;
	CommonFunction cf;

	int type = 0;
	// handler and flag
	private Handler handler = new Handler();
	private int countDown;

	// string and control
	private ImageView loadingImage;
	private int[] imageList;

	// AsyncTask
	AsyncTask<Void, Void, Void> mRegisterTask;

	// auto refresh
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			countDown++;
			// The frame index wraps over the seven images, so tick 8 shows imageList[1].
			loadingImage.setImageDrawable(getResources().getDrawable(
					imageList[countDown % imageList.length]));
			cf.nslog(String.valueOf(countDown));

			// The first tick runs at 1000 ms and the next nine follow 100 ms apart, so the menu
			// opens about 1.9 s after onCreate.
			if (countDown < 10)
				handler.postDelayed(this, 100);
			else {
				handler.removeCallbacks(runnable);
				gotoNextPage(CommandPool.HospitalRegisterMainMenuActivityID);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// A window feature has to be requested before setContentView, so this call must stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.main);
		countDown = 0;
		share = ((ApplicationShare) getApplication());

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// known screen heights; unknown heights fall back to 800
		int[] screenTypeList = { 320, 480, 800, 854, 950, 960, 1280 };
		// binarySearch needs the list kept sorted and only matches exact heights: 1280 gives index
		// 6, while 720 gives a negative result and falls back to index 2.
		int c = Arrays.binarySearch(screenTypeList,
				metrics.heightPixels);
		if (c < 0) {
			c = 2;
		}
		cf = new CommonFunction(this.getClass().getSimpleName(),
				MainActivity.this, false, CommandPool.HospitalRegisterMainActivityID,
				CommandPool.shutienHospitalID);
		cf.nslog(String
				.format("density=%f,dpi=%d,heightPixels=%d,width.Pixels=%d,scaleDensity=%f",
						metrics.density, metrics.densityDpi,
						metrics.heightPixels, metrics.widthPixels,
						metrics.scaledDensity));
		cf.startLog(CommandList.FlurryID);
		cf.setScreenType(screenTypeList[c]);

		imageList = new int[] { R.mipmap.menu040601, R.mipmap.menu040602,
				R.mipmap.menu040603, R.mipmap.menu040604, R.mipmap.menu040605,
				R.mipmap.menu040606, R.mipmap.menu040607 };

		loadingImage = (ImageView) findViewById(R.id.loadingMenu);
		// countDown is reset to zero just above, so each onCreate gets a full run of ten ticks.
		handler.postDelayed(runnable, 1000);
		checkTodayRegisterInfo();

	}

	private void checkTodayRegisterInfo() {
		cf.nslog("Check register info");

	}

	@Override
	protected void onResume() {
		cf.nslog("on resume");
		cf.checkService();
		super.onResume();
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Left before the countdown ends: the splash opens nothing more.
		handler.removeCallbacks(runnable);
		cf.stopIntent();
		super.onDestroy();
	}

	/**
	 * Only the main-menu ID sets a target class; finish takes the splash off the back stack so
	 * Back does not return to it.
	 */
	private void gotoNextPage(int cmd) {
		Intent intent = new Intent();

		Boolean a = false;
		switch (cmd) {
		case CommandPool.HospitalRegisterMainMenuActivityID:
			intent.setClass(MainActivity.this, MainMenu.class);
			a = true;
			break;
		default:
			break;

		}
		startActivity(intent);
		finish();
	}

	/**
	 * Logs each broadcast it receives and does nothing else.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			cf.nslog("mHandleMessageReceiver");

		}
	};

}
