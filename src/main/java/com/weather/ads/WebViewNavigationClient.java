/*
 * Drives the progress bar of its WebViewActivity during page loads and keeps link navigation out
 * of the WebView. Links containing http or https text open through an ACTION_VIEW intent, and
 * every other link is dropped.
 */
package com.weather.ads;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebViewNavigationClient extends WebViewClient {
	final WebViewActivity activity;

	WebViewNavigationClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		activity.pBar.setVisibility(View.GONE);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		activity.pBar.setVisibility(View.VISIBLE);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// contains rather than startsWith is used, so a URL with either scheme text anywhere is
		// handed off. Returning true in every case stops the WebView from loading the URL itself.
		if (url.contains("http://") || url.contains("https://")) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			activity.startActivity(i);
		}
		return true;
	}
}
