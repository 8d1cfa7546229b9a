/*
 * Intercepts every link opened in ViewHtmlActivity's WebView. A URL containing "mailto" opens a
 * chooser for a plain-text email with a fixed recipient and subject. An http or https URL goes to
 * an external viewer. Nothing is ever loaded inside the WebView itself.
 */
package com.weather.transparentclockweather;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weather.transparentclockweather.support.DebugLog;

final class MailLinkClient extends WebViewClient {

	final ViewHtmlActivity activity;
	
	MailLinkClient(ViewHtmlActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String strUrl) {
    	
    	Intent email = null;
    		    	
    	// Every intercepted URL is first shown as a toast.
    	DebugLog.showToast(activity.context, strUrl);
    	
    	// contains matches anywhere in the URL, so this test runs before the http check, and the
    	// address in the mailto link is not used.
    	if(strUrl.contains("mailto")){        	
    		
        	DebugLog.showToast(activity.context,this.activity.getResources().getString(R.string.msg_starting_email_application));
        	
        	email = new Intent(android.content.Intent.ACTION_SEND); 
        	email.setType("text/plain"); 
        	email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "contact@mail.example" }); 
        	email.putExtra(android.content.Intent.EXTRA_SUBJECT, "com.weather.transparentclockweather"); 
        	email.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
        	activity.startActivity(Intent.createChooser(email, "Send mail...")); 
            return true; 
    	}
    	else if (strUrl.contains("http://") || strUrl.contains("https://")) {
    			Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(strUrl));
				activity.startActivity(intent);
            return true; 
        }
    	// Returning true for any other scheme drops the link with no action.
    	return true;
    }    
}
