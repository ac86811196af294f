/*
 * Shows a list of news items of one type, fetched through the shared service helper `cf`, and lets
 * the user open any item in `NewsDetail`. `onCreate` sends the list request and shows a
 * cancellable spinner. The reply arrives in `callBackFunctionNewsList`, or a failure flag arrives
 * in `callBackFunction`. The reply is split into entries, and `addNews` builds one clickable block
 * per usable entry. The return button, the back key and a restart message all go to `MainMenu`,
 * while the lifecycle hooks keep the service check, the Flurry session and the ad timer in step
 * with the screen.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.adhelper.ADView;
import com.dradetor.mobile.register.libary.shutien.CommandList;

import java.util.ArrayList;

public class News extends CommonFunctionCallBackActivity {
	private CommonFunction cf;

	/**
	 * Read from the launching intent; it goes into the service request and is forwarded to
	 * `NewsDetail`, so coming back from a detail shows the same list.
	 */
	private int newsType;
	/**
	 * Reassigned by `showDetail`, so `cancel` and `onDestroy` act on whichever spinner was created
	 * last.
	 */
	private ProgressDialog statusShower;
	/**
	 * Raw "title##date##content" entries from the latest reply; it is rebuilt on each non-empty
	 * reply.
	 */
	private ArrayList<String> newsList;

	private ADView adview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before `setContentView` adds content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.commonviewwithad);

		cf = new CommonFunction(this.getClass().getSimpleName(),
				this, false, CommandPool.HospitalRegisterNewsServiceActivityID, CommandPool.shutienHospitalID);
		Bundle b = getIntent().getExtras();
		// `Bundle.getInt` yields 0 when the key is absent.
		newsType = b.getInt(CommandPool.newsType);

		((Button) this.findViewById(R.id.ret))
				.setOnClickListener(returnToLastPage);

		// ask the service for the news list of this type
		Bundle get = new Bundle();
		get.putInt(CommandPool.intenType, CommandPool.isGetNewsList);
		get.putInt(CommandPool.newsType, newsType);
		// The reply is asynchronous, so the spinner below stays up until a callback dismisses it
		// or the user cancels it.
		cf.sendMessageToService(get);
		statusShower = ProgressDialog.show(this, "最新消息", "等待最新消息資訊", true, true,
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
	}

	/**
	 * Called only from the spinners' cancel listeners; it gives up on the current load and leaves
	 * for the main menu.
	 */
	protected void cancel(boolean mayInterruptIfRunning) {
		statusShower.dismiss();
		returnSelectPage();
	}

	@Override
	protected void onStart() {

		super.onStart();
		cf.checkService();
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

		// A spinner may already be gone, dismissed by a callback or a cancel, so it is checked
		// first.
		if (statusShower.isShowing())
			statusShower.dismiss();
		super.onDestroy();
		cf.stopIntent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent kevent) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				|| (keyCode == KeyEvent.KEYCODE_HOME)) {
			returnSelectPage();
			// hand a harmless key on to the default handling
			keyCode = KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, kevent);
	}

	private View.OnClickListener returnToLastPage = new View.OnClickListener() {
		public void onClick(View v) {
			returnSelectPage();
		}
	};

	/**
	 * Shared by the title and date views of every block; the view's tag carries the whole raw
	 * entry, which becomes the detail page's input.
	 */
	private View.OnClickListener showDetail = new View.OnClickListener() {
		public void onClick(View v) {
			statusShower = ProgressDialog.show(News.this, "最新消息",
					"載入詳細最新消息資訊", true, true,
					new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});

			((TextView) v).setTextColor(Color.GREEN);
			Intent go = new Intent();
			go.setClass(News.this, NewsDetail.class);
			go.putExtra(CommandPool.newStringForDetail, v.getTag().toString());
			go.putExtra(CommandPool.newsType, newsType);
			startActivity(go);
			// This screen finishes, so the way back from the detail is `NewsDetail` starting a
			// fresh `News`, which requests the list again.
			News.this.finish();
		}
	};

	@Override
	public void callBackFunction(int flag) {
		super.callBackFunction(flag);
		// 10082: the list could not be fetched, so the spinner goes and the user is told.
		if (flag == CommandPool.isGetNewsList_No && statusShower.isShowing()) {
			statusShower.dismiss();
			cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError);
		}
	}

	@Override
	public void callBackFunctionNewsList(final String newslists) {
		if (statusShower.isShowing())
			statusShower.dismiss();
		// A reply whose last four characters are "null" counts as having no news: only a notice is
		// shown and no blocks are built.
		if (newslists.endsWith("null")) {
			final AlertDialog.Builder d = new AlertDialog.Builder(this);
			d.setTitle("最新消息");
			d.setMessage("目前查無相關最新消其資訊，請重新再試");
			d.setNeutralButton("確定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					return;
				}
			});
			d.show();
		}
		else {
			newsList = new ArrayList<String>();
			// `String.split` drops trailing empty pieces, so "A##d1##c1;;;;B##d2##c2;;;;" gives
			// two entries, not three.
			final String[] eachNews = newslists.split(";;;;");

			for (int i = 0; i < eachNews.length; i++) {
				newsList.add(eachNews[i]);
			}

			// `addNews` appends to the existing layout without clearing it, so a second reply
			// would add its blocks below the first.
			addNews();
		}
	}

	private void addNews() {
		// Title, date and divider are sized to 85% of the screen width, e.g. a 480 px wide display
		// gives 408 px.
		float width = this.getWindowManager().getDefaultDisplay().getWidth();
		int newsWidth = (int) (0.85 * width);

		LinearLayout.LayoutParams linearParams0 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams0.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
				newsWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams2.gravity = Gravity.CENTER;

		LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(
				newsWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		linearParams3.gravity = Gravity.RIGHT;

		LinearLayout ll = (LinearLayout) this.findViewById(R.id.Layoutmain);

		for (int i = 0; i < newsList.size(); i++) {
			// each entry is "title##date##content"
			String[] eachNews = newsList.get(i).split("##");
			// Entries with fewer than three fields, e.g. "T##d", get no block. So every tag handed
			// to `NewsDetail` has a third field for it to load.
			if (eachNews.length > 2) {
				// Each block is a vertical `lt`. It holds a row `lt3`, made of an icon and a
				// column `lt2` with the title and the right-aligned date, and then `lt4` with a
				// full-width divider image.
				LinearLayout lt = new LinearLayout(this);
				lt.setOrientation(LinearLayout.VERTICAL);
				lt.setLayoutParams(linearParams0);
				ll.addView(lt);

				LinearLayout lt3 = new LinearLayout(this);
				lt3.setOrientation(LinearLayout.HORIZONTAL);
				lt3.setLayoutParams(linearParams0);
				lt.addView(lt3);

				ImageView iv = new ImageView(this);
				iv.setImageResource(R.drawable.news0400);
				iv.setPadding(0, 3, 0, 0);
				iv.setLayoutParams(linearParams0);
				iv.setSelected(true);
				lt3.addView(iv);

				LinearLayout lt2 = new LinearLayout(this);
				lt2.setOrientation(LinearLayout.VERTICAL);
				lt2.setLayoutParams(linearParams0);

				lt3.addView(lt2);

				TextView tv = new TextView(this);
				tv.setText(eachNews[0]);
				tv.setLayoutParams(linearParams2);
				tv.setTextColor(Color.BLACK);
				tv.setOnClickListener(showDetail);
				tv.setTextSize(18);
				// The tag is the full unsplit entry rather than the title, because `NewsDetail`
				// re-splits it to reach the content field.
				tv.setTag(newsList.get(i));
				lt2.addView(tv);

				TextView tvt = new TextView(this);
				tvt.setText(eachNews[1]);
				tvt.setLayoutParams(linearParams3);
				tvt.setGravity(Gravity.RIGHT);
				tvt.setTextColor(Color.BLACK);
				tvt.setOnClickListener(showDetail);
				tvt.setTextSize(12);
				tvt.setTag(newsList.get(i));
				lt2.addView(tvt);

				LinearLayout lt4 = new LinearLayout(this);
				lt4.setOrientation(LinearLayout.VERTICAL);
				lt4.setLayoutParams(linearParams0);
				lt4.setPadding(0, 2, 0, 0);
				lt.addView(lt4);

				ImageView iv2 = new ImageView(this);
				iv2.setLayoutParams(linearParams2);
				iv2.setImageResource(R.drawable.news0300);
				iv2.setScaleType(ImageView.ScaleType.FIT_XY);
				lt4.addView(iv2);
			}
		}
	}

	/**
	 * Starts the main menu and closes this screen, so this page is not kept on the back stack.
	 */
	private void returnSelectPage() {
		Intent intent2Detail = new Intent();
		intent2Detail.setClass(News.this, MainMenu.class);
		startActivity(intent2Detail);
		this.finish();
	}

	@Override
	public void callBackFunctionRestart() {
		super.callBackFunctionRestart();
		if (cf != null) cf.nslog("Get restart message");
		returnSelectPage();
	}
}
