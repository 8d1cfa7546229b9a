/*
 * Intercepts every link navigation inside an HTML dialog's WebView. A URL containing "mailto"
 * opens an email chooser with a fixed recipient and subject. HTTP, HTTPS and file URLs open in
 * ViewHtmlActivity, with the URL passed in the "p_html_file" extra. The page itself never
 * navigates.
 */
package com.weather.apputilities;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.ViewHtmlActivity;
import com.weather.transparentclockweather.support.DebugLog;

final class LinkClickWebViewClient extends WebViewClient {
  final Context context;

  LinkClickWebViewClient(Context context) {
    super();
    this.context = context;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
    // The test is contains, not startsWith, so any URL with "mailto" anywhere takes this branch
    // first. The recipient is fixed and is not read from the URL.
    if (url.contains("mailto")) {
      DebugLog.showToast(
        context,
        context.getResources().getString(R.string.msg_starting_email_application)
      );
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("plain/text");
      intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
        "developer@mail.example"
      });
      intent.putExtra(Intent.EXTRA_SUBJECT, "com.weather.transparentclockweather");
      intent.putExtra(Intent.EXTRA_TEXT, "");
      context.startActivity(Intent.createChooser(intent, "Send mail..."));
    } else
    if (url.contains("http://") || url.contains("https://") || url.contains("file:///")) {
      try {
        // A failure to start the activity is printed, and the link stays unhandled.
        Intent intent = new Intent(context, ViewHtmlActivity.class);
        intent.putExtra("p_html_file", url);
        context.startActivity(intent);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    // Returning true for every URL, including schemes that match no branch, tells WebView the link
    // is handled, so nothing loads in place.
    return true;
  }
}
