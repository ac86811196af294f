/*
 * Shows the HTML body of one news item in a `WebView`. It receives the raw "title##date##content"
 * entry and the news type from `News`, and one second after `onCreate` a `Handler` runs
 * `addNewsItem`, which loads the third field. Two progress dialogs are involved. The cancellable
 * `statusShower` goes away once the load is started, and the non-cancellable `progressBar` goes
 * away when the page finishes. The return button and the back key reopen `News` with the same
 * type, while a restart message goes to `MainMenu`.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.shutien.CommandList;

public class NewsDetail extends CommonFunctionCallBackActivity {
	private CommonFunction cf;
	/**
	 * Created while the activity is being constructed on the main thread, so the posted task runs
	 * on the UI thread, where touching the `WebView` is allowed.
	 */
	private Handler objHandler = new Handler();
	private int newsType;
	private ProgressDialog statusShower, progressBar;
	/**
	 * Despite the name, it holds a single raw entry string taken from the clicked view's tag.
	 */
	private String newsList;
	private ADView adview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.newsdetail);
		cf = new CommonFunction(this.getClass().getSimpleName(),
				this, false, CommandPool.HospitalRegisterNewsServiceDetailActivityID, CommandPool.shutienHospitalID);
		Bundle b = getIntent().getExtras();
		newsList = b.getString(CommandPool.newStringForDetail);
		newsType = b.getInt(CommandPool.newsType);
		((Button) this.findViewById(R.id.ret))
				.setOnClickListener(returnToLastPage);

		// The load runs 1000 ms later, after `onCreate` has returned, so `statusShower` is already
		// assigned when `addNewsItem` checks it.
		objHandler.postDelayed(mTask, 1000);
		statusShower = ProgressDialog.show(this, "最新消息", "下載最新消息資訊", true, true,
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

						cancel(true);
					}
				});
		cf.startLog(CommandList.FlurryID);
		cf.checkService();

		adview = new ADView(this);
		FrameLayout frameL = (FrameLayout) this.findViewById(R.id.adlayout);
		frameL.addView(adview);

		WebView myWebView = (WebView) findViewById(R.id.Layoutmain);
		myWebView.getSettings();
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		// This second dialog cannot be cancelled. Only onPageFinished (or closing the screen)
		// dismisses it, so it stays up until a page has finished loading.
		progressBar = ProgressDialog.show(this,
				"網頁資訊讀取中", "讀取中");
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error is reported twice: a short toast, and the one alert dialog built
				// above, whose text is replaced on each error.
				Toast.makeText(NewsDetail.this, "Oh no! " + description,
						Toast.LENGTH_SHORT).show();
				alertDialog.setTitle("Error");
				alertDialog.setMessage(description);
				alertDialog.setButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						});
				alertDialog.show();
			}
		});
	}

	private Runnable mTask = new Runnable() {
		public void run() {
			addNewsItem();
		}
	};

	/**
	 * Only `statusShower`'s cancel listener calls this; `progressBar` cannot be cancelled and
	 * stays until the page finishes or the screen is destroyed.
	 */
	protected void cancel(boolean mayInterruptIfRunning) {
		statusShower.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		cf.startLog(CommandList.FlurryID);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (cf.isGoToNextPage())
			cf.sendMessageToService(CommandPool.stopService);
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
		if (adview != null && adview.isStop() == true) {
			adview.restartAD();
		}
	}

	@Override
	protected void onPause() {
		cf.sendMessageToService(CommandPool.stopService);
		adview.stopTimer();
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed within the first second: the delayed load does not run and the dialogs go.
		objHandler.removeCallbacks(mTask);
		statusShower.dismiss();
		// `progressBar` is dismissed here as well, because when no page ever finishes, nothing
		// else closes it.
		progressBar.dismiss();
		cf.stopIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent kevent) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			// Back leads to the list of the same news type, not to the main menu.
			returnSelectPage();
			// hand a harmless key on to the default handling
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, kevent);
	}

	private void addNewsItem() {
		LinearLayout.LayoutParams linearParams0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams0.gravity = Gravity.CENTER;

		// Used as the base URL, so relative links and resources in the HTML resolve against it.
		String desc = "http://www.hospital.example/";
		WebView myWebView = (WebView) findViewById(R.id.Layoutmain);
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		// the third "##" field holds the HTML body of the news item
		myWebView.loadDataWithBaseURL(
				desc,
				newsList.split("##")[2], "text/html",
				"utf-8", null);
		// Only the first spinner goes here; rendering continues and `onPageFinished` closes
		// `progressBar`.
		if (statusShower.isShowing())
			statusShower.dismiss();

	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	private void returnSelectPage() {
		Intent intent2Detail = new Intent();
		intent2Detail.setClass(NewsDetail.this, News.class);
		// `News` reads this in its `onCreate` and requests the list for this type again.
		intent2Detail.putExtra(CommandPool.newsType, newsType);
		startActivity(intent2Detail);
		this.finish();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		cf.nslog("Get restart message");
		// A restart from the service skips the list and returns straight to the main menu.
		Intent intent2Detail = new Intent();
		intent2Detail.setClass(NewsDetail.this, MainMenu.class);
		startActivity(intent2Detail);
		this.finish();
	}
}
