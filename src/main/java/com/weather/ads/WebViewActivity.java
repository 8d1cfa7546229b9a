/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra, and loads the
 * empty string when the extra is missing or empty. JavaScript is enabled, and a navigation client
 * toggles the progress bar and sends followed links to an external viewer. The close button or any
 * pause finishes the activity, so it closes whenever the user leaves it.
 */
package com.weather.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import com.resources.ColorPickerIds;
import com.resources.ColorPickerLayouts;

public class WebViewActivity extends Activity implements View.OnClickListener {

	Context context;
	/**
	 * WebViewNavigationClient shows this bar while a page loads and hides it when loading ends. It
	 * is assigned in onCreate before the client is attached.
	 */
	ProgressBar pBar = null;

	@Override
	public void onClick(View v) {

		if (v.getId() == ColorPickerIds.closeButton) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(ColorPickerLayouts.webViewLayout);

		Button close = (Button) findViewById(ColorPickerIds.closeButton);

		if (close != null) {
			close.setOnClickListener(this);
		}

		context = this;

		WebView wv = (WebView) findViewById(ColorPickerIds.webView);
		pBar = (ProgressBar) findViewById(ColorPickerIds.progressBar);

		Intent i = getIntent();
		String url = "";

		try {
			// Any failure while reading the extra falls back to the empty string.
			url = i.getStringExtra("url");

			if (url == null || url.equals("")) {
				url = "";
			}

		} catch (Exception e) {
			e.printStackTrace();
			url = "";
		}

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);

		wv.setWebViewClient(new WebViewNavigationClient(this));
		wv.loadUrl(url);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		finish();
	}
}
