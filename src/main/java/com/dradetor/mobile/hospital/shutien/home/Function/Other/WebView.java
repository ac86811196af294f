/*
 * Displays either an HTML string or a remote page in an embedded web view, chosen by the SHOW_Type
 * extra, with SHOW_URL carrying the content in both cases and FUN_Name setting the theme. A cover
 * is shown before loading, and MyWebViewClient hides it when a page finishes. Certificate errors
 * raise a dialog instead. The class shares its name with android.webkit.WebView, so the platform
 * view is always written with its full name.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.network.NetworkHelper;

public class WebView extends FMActivate {

    public static final String SHOW_Type = "HtmlString or UrlString";
    public static final String SHOW_URL = "Detail Url String";
    public static final String FUN_Name = "FunctionName String";


    /**
     * These are the two values for SHOW_Type; SHOW_URL holds markup when the type is
     * SHOW_Type_Html and an address otherwise.
     */
    public static final String SHOW_Type_Html = "HtmlString";
    public static final String SHOW_Type_URL = "URLString";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must come before setContentView, since window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_content);

        Bundle extras = getIntent().getExtras();
        String showType = extras.getString(SHOW_Type);
        String detailUrl = extras.getString(SHOW_URL);
        String funName = extras.getString(FUN_Name);
        setFunctionTheme(funName);

        showCover();
        android.webkit.WebView base = (android.webkit.WebView) findViewById(R.id.base);

        base.getSettings().setJavaScriptEnabled(true);
        // Wide viewport with overview mode fits the page width to the screen. Pinch zoom is
        // allowed with the on-screen controls hidden.
        base.getSettings().setUseWideViewPort(true);
        base.getSettings().setLoadWithOverviewMode(true);

        base.getSettings().setSupportZoom(true);
        base.getSettings().setBuiltInZoomControls(true);
        base.getSettings().setDisplayZoomControls(false);

        base.setWebViewClient(new MyWebViewClient());

        // Any type other than SHOW_Type_Html is treated as a URL. HTML is loaded with a fixed base
        // URL so relative links resolve against that site.
        if (showType.equals(WebView.SHOW_Type_Html)) {
            base.loadDataWithBaseURL("https://www.clinic.example/", detailUrl, "text/html", "UTF-8", null);

        } else {
            // Addresses pass through NetworkHelper.route before loading, as Team does for
            // pictures.
            base.loadUrl(NetworkHelper.route(detailUrl));
        }

    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {

            super.onPageFinished(view, url);
            // Removes the cover shown in onCreate once loading ends.
            hideCover();
        }

        // a page whose certificate fails is not loaded; the user is told why
        @Override
        public void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, SslError error) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            String message = "取得的網頁憑證發生問題";
            // The primary error picks a specific message for untrusted, expired or mismatched
            // certificates, and any other type keeps the generic text. The stopped-loading note is
            // appended in every case.
            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "取得的網頁憑證是不被信任(SSL_UNTRUSTED)";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "取得的網頁憑證已經失效(SSL_EXPIRED)";

                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "取得的網頁憑證與主機名稱不符(SSL_IDMISMATCH).";
                    break;
                default:
                    break;
            }
            message += " 已停止載入。";
            builder.setTitle("SSL憑證問題");
            builder.setMessage(message);
            // Both buttons cancel the handler, so either choice leaves the page unloaded.
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();

                }
            });
            builder.setNegativeButton("取消載入", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();

        }
    }
}
