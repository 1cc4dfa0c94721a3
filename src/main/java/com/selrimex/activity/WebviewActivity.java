/*
 * Shows a web page in an embedded WebView with JavaScript and zoom turned on, taking the url and
 * an optional title from the intent. When no url is given it falls back to a fixed default
 * address. A loading label is shown from page start until page finish. The back key first steps
 * back through the WebView history. When the history is empty, or the title-bar back button is
 * pressed, goBack runs. For pages opened as an advert it routes to the home page or to the login
 * screen, depending on login state or a saved skip-login preference.
 */
package com.selrimex.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.utils.SharedPreferencesUtils;

/**
 * Description: <br>
 * 网页显示
 */

public class WebviewActivity extends BaseActivity {
    private WebView myWebView;
    private ImageView btnGoBack;
    private TextView textLoading;
    /**
     * Set from the advert extra; it decides where goBack leads.
     */
    private boolean isAdvert = false;
    private WebViewClient myWebViewClient = new WebViewClient(){

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            textLoading.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            textLoading.setVisibility(View.VISIBLE);
        }

    };

    private View.OnClickListener webviewBackClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            goBack();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A missing or empty extra both fall back to the default address.
        if (TextUtils.isEmpty(url)) {
            url = "http://www.recipes.example";
        }

        isAdvert = intent.getBooleanExtra("advert", false);
        textLoading = (TextView) findViewById(R.id.tv_loading);
        btnGoBack = (ImageView) findViewById(R.id.titlebar_btnleft);
        btnGoBack.setOnClickListener(webviewBackClickListener);
        myWebView = (WebView) findViewById(R.id.webview);

        // 支持javascript
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        // 设置Web视图
        myWebView.setWebViewClient(myWebViewClient);

        myWebView.loadUrl(url);

        TextView titleBar = (TextView) findViewById(R.id.titlebar_title);
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setText(title);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back consumes the key either way: it moves through the page history first and only
            // leaves the screen when there is none.
            if (myWebView.canGoBack()) {
                myWebView.goBack();
            } else {
                goBack();
            }
        } else {
            // Keys other than back get the default handling.
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void goBack() {
        if (isAdvert) {
            gotoHomePage();
        } else {
            finish();
            slideFromLeft();
        }
    }

    private void gotoHomePage() {
        // A saved skip-login preference sends the user to the home page even when not logged in.
        boolean isSkipLogin = SharedPreferencesUtils.getBooleanPreference(WebviewActivity.this,
                "isSkipLogin", false);
        if (isLogin() || isSkipLogin) {
            Intent intent = new Intent(this, HomePageFragmentActivity.class);
            startActivity(intent);
            slideFromRight();
            // Finishing after starting the next screen keeps this page off the back stack.
            finish();
        }else {
            Intent intent = new Intent(this, LoginAndRegisterActivity.class);
            startActivity(intent);
            scaleZoomIn();
            finish();
        }
    }

}
