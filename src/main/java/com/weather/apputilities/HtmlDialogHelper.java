/*
 * Fills a dialog supplied by the caller with a title and a WebView that loads the URL. Link taps
 * inside the page go through LinkClickWebViewClient, and a single negative button with a
 * do-nothing listener closes it. A null dialog means nothing happens.
 */
package com.weather.apputilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;

public final class HtmlDialogHelper {
  public static void showHtmlDialog(AlertDialog alertdialog, Context context, String url, String title, String buttonText) {
    if (alertdialog != null) {
      alertdialog.setTitle(title);
      WebView webview = new WebView(context);
      webview.loadUrl(url);
      webview.setWebViewClient(new LinkClickWebViewClient(context));
      alertdialog.setView(webview);
      // The dialog closes itself when this button is tapped.
      alertdialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttonText, new NoOpClickListener());
      alertdialog.show();
    }
  }
}
