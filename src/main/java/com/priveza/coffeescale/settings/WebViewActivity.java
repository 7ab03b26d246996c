/*
 * Chooses the page once in onCreate from the "type" extra. Only the exact value privacy selects
 * the privacy title and HTML; a missing extras bundle or any other value selects the terms. The
 * HTML comes from a string resource, not from the network.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.priveza.coffeescale.R;

/**
 * Shows the privacy policy (extra "type" = "privacy") or the terms of use (any other type).
 */
public class WebViewActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        boolean privacy = getIntent().getExtras() != null
                && "privacy".equals(getIntent().getExtras().getString("type"));
        getActionBar().setTitle(getResources().getString(privacy ? R.string.string_privacy : R.string.string_terms));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = (WebView) findViewById(R.id.activity_webview);
        webView.loadDataWithBaseURL(null,
                getResources().getString(privacy ? R.string.webview_privacy : R.string.webview_terms),
                "text/html", "UTF-8", null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
