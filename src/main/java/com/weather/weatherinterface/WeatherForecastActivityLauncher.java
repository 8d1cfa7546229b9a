/*
 * Shows a splash screen for 1350 ms, then opens WeatherForecastActivity and closes itself. The
 * attribution area and one provider panel are shown when AppConfig.getServer() is FORECA, WUN or
 * YR; for any other provider all four panels stay hidden. A background thread does the wait, so
 * the UI thread is not blocked while the splash is on screen.
 */
package com.weather.weatherinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.weather.WeatherProvider;

public class WeatherForecastActivityLauncher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.splash_screen);
		
		// All four panels are hidden first, so at most one provider panel is visible afterwards.
		final LinearLayout ll = (LinearLayout)findViewById(R.id.attributionLayout);
		ll.setVisibility(View.GONE);
		
		final LinearLayout wunll = (LinearLayout)findViewById(R.id.wunLayout);
		wunll.setVisibility(View.GONE);

		final LinearLayout yrnoll = (LinearLayout)findViewById(R.id.yrnoLayout);
		yrnoll.setVisibility(View.GONE);
		
		final LinearLayout forecall = (LinearLayout)findViewById(R.id.forecaLayout);
		forecall.setVisibility(View.GONE);		

		if (AppConfig.getServer() == WeatherProvider.FORECA) {
			ll.setVisibility(View.VISIBLE);
			forecall.setVisibility(View.VISIBLE);			
		} else if (AppConfig.getServer() == WeatherProvider.WUN) {
			ll.setVisibility(View.VISIBLE);
			wunll.setVisibility(View.VISIBLE);
		} else if (AppConfig.getServer() == WeatherProvider.YR) {
			ll.setVisibility(View.VISIBLE);
			yrnoll.setVisibility(View.VISIBLE);
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The launch is in finally, so an interrupted sleep still opens the forecast screen.
		new Thread() {
			public void run() {
				try {
					sleep(1350);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// NEW_TASK with CLEAR_TOP removes activities above an existing forecast
					// activity; NO_USER_ACTION suppresses onUserLeaveHint for this switch.
					Intent wfIntent = new Intent(WeatherForecastActivityLauncher.this, WeatherForecastActivity.class);
					wfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					wfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					wfIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					startActivity(wfIntent);
					// Finishing removes the splash from the back stack.
					finish();
				}
			}
		}.start();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
