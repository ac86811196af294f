/*
 * Activity showing one of two image pages, chosen by two buttons at the top. onCreate wires the
 * buttons, starts logging, checks the background service through CommonFunction and opens page 1.
 * showPage parses a button's tag as the page number and rebuilds only when that number differs
 * from nowShowIndex. initPage marks the selected button, fills the LinearLayout with images whose
 * resource names come from the page number, and scrolls back to the top. Back, home and the return
 * button all start MainMenu and finish.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.shutien.CommandList;

/**
 * 程式名稱: About
 */
public class About extends CommonFunctionCallBackActivity{
	private LinearLayout base;
    private ProgressDialog statusShower;
    private CommonFunction cf;
	private Button []btmIndex;
	private int nowShowIndex;
	private ScrollView scrollMain;
	/**
	 * 程式初始化
	 *
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.about);
		cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterAboutActivityID,CommandPool.shutienHospitalID);
		((Button) this.findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
		base=(LinearLayout)findViewById(R.id.Layoutmain);
		scrollMain=(ScrollView)findViewById(R.id.scrollMain);
		cf.startLog(CommandList.FlurryID);
		cf.checkService();
		btmIndex=new Button[2];
		btmIndex[0]=(Button)this.findViewById(R.id.about01);
		btmIndex[0].setOnClickListener(showPage);
		btmIndex[1]=(Button)this.findViewById(R.id.about02);
		btmIndex[1].setOnClickListener(showPage);
		// Must be 1 or 2. initPage uses it both to choose which button is highlighted and as an
		// index into its image-count table.
		nowShowIndex=1;
		this.initPage(nowShowIndex);
	}
	@Override
	protected void onStart() {
		cf.startLog(CommandList.FlurryID);
		super.onStart();
	}
	@Override
    protected void onStop() {
        super.onStop();
        // onPause has already sent stopService, and here it is sent again only when isGoToNextPage
        // returns true.
        if(cf.isGoToNextPage())
        	cf.sendMessageToService(CommandPool.stopService);
        FlurryAgent.onEndSession(this);
    }
	@Override
	protected void onResume() {
		super.onResume();
		cf.checkService();
	}
    @Override
    protected void onPause() {
    	// Sent on every pause, and onResume calls checkService again when the page comes back.
    	cf.sendMessageToService(CommandPool.stopService);
    	super.onPause();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cf.stopIntent();
	}
	/**
	 * 攔截back的按鈕訊息
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK||keyCode==KeyEvent.KEYCODE_HOME){
			this.returnSelectPage();
			// Swapping in KEYCODE_0 stops the superclass from also acting on back or home after
			// returnSelectPage has run.
			keyCode=KeyEvent.KEYCODE_0;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 回到Menu頁面
	 *
	 */
    private void returnSelectPage(){
    	Intent intent = new Intent();
    	intent.setClass(About.this, MainMenu.class);
		startActivity(intent);
		this.finish();
    }
	private View.OnClickListener returnToLastPage=new View.OnClickListener(){
		public void onClick(View v){
			returnSelectPage();
		}
	};
	/**
	 * Runs when the user cancels the loading dialog, which initPage creates as cancelable. It
	 * closes the dialog and leaves for the menu.
	 */
	protected void cancel(boolean userRequest) {
        statusShower.dismiss();
        this.returnSelectPage();
	}
    private void initPage(int key){
        statusShower = ProgressDialog.show(this, "讀取資料", "資料讀取中，請稍候！！", true, true, new DialogInterface.OnCancelListener(){

			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}});
        if(key==1){
        	btmIndex[0].setBackgroundResource(R.mipmap.about0102);
        	btmIndex[1].setBackgroundResource(R.drawable.about0200);
        }
        else{
        	btmIndex[0].setBackgroundResource(R.drawable.about0100);
        	btmIndex[1].setBackgroundResource(R.mipmap.about0202);
        }   
		LinearLayout.LayoutParams onclickListParams=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		onclickListParams.gravity=Gravity.CENTER;
		// Indexed by page number, with slot 0 unused: page 1 shows 6 images and page 2 shows 5.
		int []maxSize={0,6,5};
		base.removeAllViews();
		for(int i=0;i<maxSize[key];i++){
			ImageView iv=new ImageView(this);
			// The name is "about" followed by page+2 and the image number, each as two digits.
			// Page 1 gives about0301 to about0306, and page 2 gives about0401 to about0405.
			// getIdentifier returns 0 for a missing name and getDrawable then throws, so every one
			// of these mipmaps must exist.
			String pictureName=String.format("about%02d%02d", key+2,i+1);
			this.cf.nslog(pictureName);
			int imageID=this.getResources().getIdentifier(pictureName, "mipmap",getPackageName());
			iv.setImageDrawable(this.getResources().getDrawable(imageID));
			iv.setLayoutParams(onclickListParams);
			base.addView(iv);
		}
		// Posted so that the scroll runs after the view has handled the newly added children
		// rather than the old content.
		scrollMain.post(new Runnable(){

			@Override
			public void run() {
				cf.nslog("Move to");
				scrollMain.fullScroll(ScrollView.FOCUS_UP);
			}
			
		});
        if (statusShower.isShowing())
        	statusShower.dismiss(); 
	}
	private View.OnClickListener showPage=new View.OnClickListener(){
		public void onClick(View v){
			// The button's tag must be the string 1 or 2. Any other text makes parseInt throw or
			// gives initPage a page it has no images for.
			int selectedPage=Integer.parseInt(v.getTag().toString());
			if(nowShowIndex!=selectedPage){
				nowShowIndex=selectedPage;
				initPage(nowShowIndex);
			}
		}
	};
}
