package com.weather.apputilities;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.ViewHtmlActivity;
import com.weather.transparentclockweather.support.DebugLog;

/**
 * Decides where links tapped inside the HTML dialog go, so the WebView never follows a link
 * itself.
 */
final class LinkClickWebViewClient extends WebViewClient {
  final Context context;

  LinkClickWebViewClient(Context context1) {
    super();
    context = context1;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
    // Matches "mailto" anywhere in the URL, not only as the scheme, and opens an email chooser
    // instead of that address.
    if (url.contains("mailto")) {
      DebugLog.showToast(
        context,
        context.getResources().getString(R.string.msg_starting_email_application)
      );
      Context context1 = context;
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("plain/text");
      intent.putExtra("android.intent.extra.EMAIL", new String[] {
        "developer@mail.example"
      });
      intent.putExtra("android.intent.extra.SUBJECT", "com.weather.transparentclockweather");
      intent.putExtra("android.intent.extra.TEXT", "");
      context1.startActivity(Intent.createChooser(intent, "Send mail..."));
    } else
    if (url.contains("http://") || url.contains("https://") || url.contains("file:///")) {
      Context context2 = context;
      try {
        Intent intent1 = new Intent(context2, ViewHtmlActivity.class);
        intent1.putExtra("p_html_file", url);
        context2.startActivity(intent1);
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    // Always true, so the WebView never loads the tapped URL.
    return true;
  }
}
