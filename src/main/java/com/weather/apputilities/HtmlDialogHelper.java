package com.weather.apputilities;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

/**
 * Static helpers only; nothing here keeps state between calls.
 */
public final class HtmlDialogHelper {
  /**
   * Does nothing when alertdialog is null.
   */
  public static void showHtmlDialog(AlertDialog alertdialog, Context context, String url, String title, String buttonText) {
    if (alertdialog != null) {
      alertdialog.setTitle(title);
      WebView webview = new WebView(context);
      webview.loadUrl(url);
      webview.setWebViewClient(new LinkClickWebViewClient(context));
      alertdialog.setView(webview);
      // -2 is DialogInterface.BUTTON_NEGATIVE; the dialog closes itself when this button is
      // tapped.
      alertdialog.setButton(-2, buttonText, new NoOpClickListener());
      alertdialog.show();
    }
  }
}
