/*
 * Sets up the toolbar with the app name and Up navigation, then loads one URL into a WebView. Its
 * client shows the progress bar from each page start to that page's finish, and pages the user
 * opens from there stay in the same WebView.
 */
package com.garritia.schoolconnect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.garritia.schoolconnect.custom.TfTextView;

/**
 * Shows the page given in the "url" extra (web site, report card, RFID attendance, documents
 * through the Google Docs viewer) in a WebView with JavaScript on. Back or Up closes the screen.
 */
public class WebViewActivity extends BaseActivity {

    Toolbar toolbar;
    WebView webview;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitleAppBar = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitleAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitleAppBar.setText(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        webview = findViewById(R.id.webview);
        // JavaScript is on for every page this screen loads, whatever URL the launching screen
        // passes.
        webview.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shown at each navigation start, redirects included, and hidden again in
                // onPageFinished.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra("url");
        // Logged at error level under the "WebView url" tag.
        Log.e("WebView url", "" + url);
        webview.loadUrl("" + url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled here; the back key closes the screen through the default activity
        // behaviour.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
