/*
 * Displays an HTML page in a WebView and routes link taps through MailLinkClient. The URL comes
 * from the p_html_file extra, or is the bundled help page when that extra is null, empty or
 * unreadable.
 */
package com.weather.transparentclockweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class ViewHtmlActivity extends Activity {
	
	/**
	 * Set in onCreate; MailLinkClient uses it for toasts.
	 */
	Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.help);    
        
        context = this;        
        WebView  webview = (WebView) findViewById(R.id.webview);  

        Intent myIntent = getIntent();
    	String strUrl; 
    	
    	try{
    		strUrl = myIntent.getStringExtra("p_html_file");
    		if (strUrl == null || strUrl.equals(""))
    		{
    			strUrl = "file:///android_asset/help.html"; 
    		}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		strUrl = "file:///android_asset/help.html";
    	}
    	
    	webview.getSettings().setAllowFileAccess(false);
    	webview.getSettings().setJavaScriptEnabled(true);  
    	webview.loadUrl(strUrl);  
        
        webview.setWebViewClient(new MailLinkClient(this));    
    }
       
    @Override
    public void onPause() {
    	
    	super.onPause();
    	// Finishing on pause closes the page whenever another activity comes to the front, such as
    	// the mail chooser or viewer started by MailLinkClient.
    	finish();
    }   
}
