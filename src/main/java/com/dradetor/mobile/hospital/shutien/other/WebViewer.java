/*
 * Shows one web page in a WebView, chosen by the "type" extra: 1004 loads the booking page and any
 * other value loads a form, each address passed through NetworkHelper.route. A cancelable progress
 * dialog covers loading; MyWebViewClient dismisses it when a page finishes, and cancelling it
 * leaves for MainMenu. Links open inside the same WebView, except tel: links, which open the
 * dialer. Back, Home, the return button and the restart callback go to MainMenu after setting
 * goToNextPage, and onStop reads that flag.
 */
package com.dradetor.mobile.hospital.shutien.other;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.shutien.CommandList;

public class WebViewer extends CommonFunctionCallBackActivity{

    final Context context = this;
    private ProgressDialog progressDialog;
    private CommonFunction cf;
    private int[] allItems;
    private int nowShowIndex;
    /**
     * Button tags are 1-based page numbers, so the previously selected button's ID is
     * allItems[nowShowIndex - 1]; tapping the page already shown does nothing.
     */
    final private View.OnClickListener showPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index=Integer.parseInt(view.getTag().toString());
            if(nowShowIndex!=index) {
                ((ImageButton) findViewById(allItems[nowShowIndex - 1])).setSelected(false);
                nowShowIndex = Integer.parseInt(view.getTag().toString());
                ((ImageButton) view).setSelected(true);
                initPage(nowShowIndex);
            }
        }
    };
    /**
     * Runs from the progress dialog's cancel listener; it closes the dialog and leaves the page.
     */
    protected void cancel(boolean autoCancel) {
        progressDialog.dismiss();
        returnSelectPage();
    }
    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }
    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        Intent intent=new Intent();
        intent.setClass(this,MainMenu.class);
        startActivity(intent);
        if(cf!=null)
            cf.setGoToNextPage(true);
        this.finish();
    }
    private View.OnClickListener returnToLastPage=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            returnSelectPage();
        }
    };
    private void returnSelectPage(){
        Intent intent=new Intent();
        intent.setClass(this,MainMenu.class);
        startActivity(intent);
        // Setting the flag before finish makes onStop skip its stop message for this exit.
        cf.setGoToNextPage(true);
        this.finish();
    }
    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onStop() {
        // The stop message is sent only when the page is not being left through returnSelectPage
        // or the restart callback.
        if(!cf.isGoToNextPage()) {
            //請勿修改分類
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)||(keyCode == KeyEvent.KEYCODE_HOME)) {
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        cf=new CommonFunction(this.getClass().getSimpleName(), this, false, CommandPool.WebView, CommandPool.shutienHospitalID);
        // Called before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        int type = getIntent().getExtras().getInt("type");
        ((Button)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        // Indeterminate and cancelable; with touches outside ignored, the Back key is the way to
        // cancel it, which triggers cancel(true).
        progressDialog = ProgressDialog.show(context, "", "載入中...", true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                    }
                });
        progressDialog.setCanceledOnTouchOutside(false);
        final WebView wv=(WebView)findViewById(R.id.base);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new MyWebViewClient());
        if(type==1004)
            wv.loadUrl(NetworkHelper.route("https://register.example/team/booking/booking.html"));
        else
            wv.loadUrl(NetworkHelper.route("https://docs.google.com/forms/d/e/FORM_ID/viewform"));
	}

	private class MyWebViewClient extends WebViewClient {
        /**
         * Returning true marks each URL as handled here; ordinary links load in this same view
         * instead of an external browser.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                // ACTION_DIAL only opens the dialer with the number filled in, and the page is
                // reloaded afterwards.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                view.reload();
                return true;
            }
            view.loadUrl(url);
            return true;
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Later page loads also reach this method, so the dialog is dismissed only while it is
            // still showing.
            if (progressDialog.isShowing()) progressDialog.dismiss();
        }
    }
    private void initPage(int index)
    {
    }
}
