/*
 * Shows the about screen: version line, fixed texts and links that open a browser, the mail client
 * or an in-app HTML viewer. onCreate sets the layout and toolbar, creates and loads the ad
 * controller, and attaches one shared click listener to every tappable view. The listener
 * dispatches on the view id; tapping the icon five times flips the stored and in-memory logging
 * flags and redraws the version line. onStart, onStop and onDestroy forward to the ad controller
 * when it exists.
 */
package com.weather.transparentclockweather;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DeviceUtils;

public class About extends ActivityBase
{
	/**
	 * Created in onCreate; each lifecycle method checks for null before forwarding to it.
	 */
	private AdBase adController = null;
	
	/**
	 * tapCount counts icon taps since the last toggle and lives only as long as this activity
	 * instance.
	 */
	int tapCount = 0, extraCount = 0;

    /**
     * Shared by all clickable views in onCreate; an id with no case does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
           	switch(v.getId())
        	{
	        	case R.id.image:
	        	{
	        		tapCount++;

	        		// five taps on the icon toggle activity logging
	        		if(tapCount >= 5)
	        		{
	        			// The stored flag and the in-memory logging flag (loggingEnabled) are both flipped, so
	        			// the change applies without a restart. The version text is then redrawn
	        			// to add or drop the [DBG] tag.
	        			boolean enable = !WidgetSettings.preferences.getBoolean("logActivity", false);
	        			// The toast reports the state being switched to, computed from the stored
	        			// flag.
	        			DebugLog.showToast(About.this, "Logging " + (enable ? "enabled" : "disabled"));
	        			WidgetSettings.preferences.putBoolean("logActivity", enable);
	        			WidgetSettings.loggingEnabled = enable;
	        			// Reset so another five taps switch logging back.
	        			tapCount = 0;
	        			updateVersionText();
	        		}
	        		break;
	        	}

	        	case R.id.textWebsite:
	        	{
	            	Uri uri = Uri.parse("http://www.vendor.example");
	            	// An ACTION_VIEW intent with an http URI lets the system choose a browser.
	            	Intent callBrowser = new Intent(Intent.ACTION_VIEW).
	            		setData(uri);
	            	startActivity(callBrowser);
	        		break;
	        	}

	        	case R.id.textPrivacyPolicy:
	        	{
	        		// display URL in browser application
	            	Uri uri = Uri.parse("http://www.vendor.example/privacy_policy.php");
	            	Intent callBrowser = new Intent(Intent.ACTION_VIEW).setData(uri);
	            	startActivity(callBrowser);
	        		break;
	        	}

	        	case R.id.textEULA:
	        	{
	        		// EULA: display in web view
	        		Intent intent = new Intent(getBaseContext(), ViewHtmlActivity.class);
					// The asset URL travels under the extra key "p_html_file" to ViewHtmlActivity.
					intent.putExtra("p_html_file", "file:///android_asset/EULA.html");
					startActivity(intent);
					
	        		break;
	        	}
	        	
	        	case R.id.textCredits:
	        	{
	        		Intent intent = new Intent(getBaseContext(), ViewHtmlActivity.class);
					intent.putExtra("p_html_file", "file:///android_asset/credits.html");
					startActivity(intent);
	        		break;
	        	}

	        	case R.id.textEmail:
	        	{
			        // ACTION_SEND with a one-element recipient array, the package name as subject
			        // and an empty body; the "plain/text" type decides which apps offer to handle
			        // it.
			        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@vendor.example" });
			        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getPackageName());
			        emailIntent.setType("plain/text");
			        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			        startActivity(emailIntent);
	        	    break;
	        	}
	        	
	        	case R.id.textGooglePlay:
        		{
	            	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.weather.transparentclockweather");
	            	Intent callBrowser = new Intent(Intent.ACTION_VIEW).
	            		setData(uri);
	            	startActivity(callBrowser);
	            	break;
        		}
	        	
	        	case R.id.textBlog:
        		{
	            	Uri uri = Uri.parse("http://www.vendor.example/blog.php");
	            	Intent callBrowser = new Intent(Intent.ACTION_VIEW).
	            		setData(uri);
	            	startActivity(callBrowser);
	            	break;
        		}
	        	
	        	// Text and icon share a case, so tapping either opens the same profile.
	        	case R.id.textTwitter:
	        	case R.id.imgTwitter:
	        	{
	        		Uri uri = Uri.parse("http://twitter.com/intent/user?screen_name=exampledev");
	        		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
	        		startActivity(intent);
	        		break;
	        	}

	        	case R.id.textFacebook:
	        	case R.id.imgFacebook:
	        	{
	        		Uri uri = Uri.parse("http://www.facebook.com/examplepage");
	        		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
	        		startActivity(intent);
	        		break;
	        	}
        	}           
        }
    };
	
	/**
	 * The version line comes from the installed package's versionName plus flags read from
	 * preferences. If the package lookup fails, only a stack trace is printed and the text is left
	 * as it was.
	 */
	final void updateVersionText()
	{
		try
		{
			PackageInfo pInfo = this.getPackageManager().getPackageInfo("com.weather.transparentclockweather", 0);
			String appName = getApplicationContext().getString(R.string.app_name);
			
			// add logging indicator in version text
			boolean logging = WidgetSettings.preferences.getBoolean("logActivity", false);
			boolean logLocation = WidgetSettings.preferences.getBoolean("logLocation", false);
			TextView tv = (TextView) findViewById(R.id.textVersion);
			// With both flags off, the text ends in the version name and a trailing space. With
			// logging on, " [DBG]" follows that space, and " [LOC]" follows when logLocation is
			// set.
			tv.setText(
					appName + " version " + pInfo.versionName + "" +
					" " + (logging ? " [DBG]" : "") + 
					(logLocation ? " [LOC]" : ""));
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		
		// initializing the layout
		setContentView(R.layout.about);

		// Must follow setContentView, because the toolbar is looked up in the layout just set.
		setToolbarTitle(getResources().getString(R.string.about_widget));
		
  		// ads
  		adController = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
        if(!adController.isReady())
        {
        	// finish() only schedules closing; the setup below still runs in this call.
        	finish();
        }
         
        // load ad
        adController.loadAd();
        
		ImageView icon = (ImageView) findViewById(R.id.image);
        // The author text gets no click listener; it is a plain label.
        TextView tv = (TextView) findViewById(R.id.textAuthor);
        TextView website = (TextView) findViewById(R.id.textWebsite);
        TextView privacyPolicy = (TextView) findViewById(R.id.textPrivacyPolicy);
        TextView eula = (TextView) findViewById(R.id.textEULA);
        TextView credits = (TextView) findViewById(R.id.textCredits);
        TextView email = (TextView) findViewById(R.id.textEmail);
        TextView gplay = (TextView) findViewById(R.id.textGooglePlay);
        TextView blogsite = (TextView) findViewById(R.id.textBlog);
        TextView twitter = (TextView) findViewById(R.id.textTwitter);
        TextView facebook = (TextView) findViewById(R.id.textFacebook);
        
        ImageView imgTwitter = (ImageView) findViewById(R.id.imgTwitter);
        ImageView imgFacebook = (ImageView) findViewById(R.id.imgFacebook);

        icon.setOnClickListener(this.clickListener);
        gplay.setOnClickListener(this.clickListener);
        email.setOnClickListener(this.clickListener);
        blogsite.setOnClickListener(this.clickListener);
        website.setOnClickListener(this.clickListener);
        twitter.setOnClickListener(this.clickListener);
        facebook.setOnClickListener(this.clickListener);
        imgTwitter.setOnClickListener(this.clickListener);
        imgFacebook.setOnClickListener(this.clickListener);
        privacyPolicy.setOnClickListener(this.clickListener);
        eula.setOnClickListener(this.clickListener);
        credits.setOnClickListener(this.clickListener);
        
        if(DeviceUtils.hideGooglePlayLink(this))
        {
        	// Only the view is hidden; its listener stays attached.
        	gplay.setVisibility(View.GONE);
        }
        
        try
        {
			PackageInfo pInfo = this.getPackageManager().getPackageInfo("com.weather.transparentclockweather", 0);
			String appName = getApplicationContext().getString(R.string.app_name);
			
			// Called here as well as after each logging toggle, so the tags match the stored flags
			// when the screen opens.
			updateVersionText();
						
			tv.setText("by Example Apps");
			gplay.setText("-  " + appName + " on Google Play");
			blogsite.setText("-  Example Apps blog");
			website.setText("-  Example Apps homepage");
		}
		catch(Exception e)
		{
			e.printStackTrace();
  			// Any failure while filling the texts is also shown to the user as a long toast.
  			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
	}
	
  	@Override
	public void onDestroy()
  	{
		if(this.adController != null)
  		{
			// The ad controller is released before the activity's own teardown.
			this.adController.onDestroy(this);
  		}

   		super.onDestroy();
   	}

  	@Override
  	public void onStart()
  	{
  		super.onStart();   		

        if(this.adController != null)
  		    this.adController.onResume(this);
  	}

  	@Override
	public void onStop()
  	{
  		super.onStop();

  		if(this.adController != null && this.adController != null)
  		{
  			this.adController.onPause(this);
  		}
   	}
}
