package com.garritia.schoolconnect.fees;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.garritia.schoolconnect.BaseActivity;
import com.garritia.schoolconnect.R;
import com.garritia.schoolconnect.custom.TfTextView;

/**
 * Runs the online fee payment page ("url" extra: HDFC host + payment/start?paymentID=..) for
 * FeesHomeActivity's result launcher.
 *
 * URL contract with the payments server: when the payment ends (paid, failed or cancelled at the
 * gateway) the page finally navigates to a URL whose path contains "payment/response", carrying
 * the query parameters status and msg, e.g.
 * https://payments-host.example/config/payment/response?status=SUCCESS&msg=Payment%20successful.%20Receipt%20No%2012
 * This screen then finishes with RESULT_OK and the msg value in the "msg" extra; the caller opens
 * the receipts when msg contains "Receipt". Back or Up finishes with a cancelled message.
 */
public class FeesWebViewActivity extends BaseActivity {

    Toolbar toolbar;
    WebView webview;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_webview);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitleAppBar = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitleAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitleAppBar.setText("PAY FEES");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.progressBar);
        webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return checkPaymentResponse(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!checkPaymentResponse(url)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });

        String url = getIntent().getStringExtra("url");
        Log.e("Payment url", "" + url);
        webview.loadUrl("" + url);
    }

    /**
     * Ends the screen with the server's msg once the payment response URL is reached.
     */
    private boolean checkPaymentResponse(String url) {
        if (url == null || !url.contains("payment/response")) {
            return false;
        }
        if (!isFinishing()) {
            String msg = Uri.parse(url).getQueryParameter("msg");
            Log.e("Payment response", "" + url);
            setResult(RESULT_OK, new Intent().putExtra("msg", msg == null ? "" : msg));
            finish();
        }
        return true;
    }

    private void setCancelledResult() {
        setResult(RESULT_CANCELED, new Intent().putExtra("msg", "Payment cancelled by user"));
    }

    @Override
    public void onBackPressed() {
        setCancelledResult();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setCancelledResult();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
