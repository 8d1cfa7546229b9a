/*
 * Shows the battery's plug source, level, status, health, temperature, voltage and technology,
 * beside an ad and a button that opens the system power usage screen. The battery receiver is
 * registered in onResume and unregistered in onPause, so it updates the views only while the
 * screen is in front, and the two calls must stay paired. Each ACTION_BATTERY_CHANGED rewrites
 * every text view from that intent's extras. The ad helper follows onStart, onStop and onDestroy.
 */
package com.weather.transparentclockweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.PercentFormatter;

public class BatteryInfoActivity extends ActivityBase {
	
	private AdBase adHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.battery_info);
		setToolbarTitle(getResources().getString(R.string.batteryTitle));
		
		adHelper = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
		if (!adHelper.isReady())
    		finish();
        
		adHelper.loadAd();
		
		this.findViewById(R.id.btnPowerUsage).setOnClickListener(clickListener);
		
	}
	
	@Override
	public void onDestroy(){
		
		if (adHelper != null)
        	adHelper.onDestroy(this);
    	
        super.onDestroy();
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		// This must match the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(batteryReceiver);
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction(Intent.ACTION_POWER_CONNECTED); 
		intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the last known
		// battery state at once and the views fill without waiting for a change.
		registerReceiver(batteryReceiver, intentFilter);
				}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (adHelper != null)
    		adHelper.onResume(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		if (adHelper != null)
			if (adHelper != null)
		adHelper.onPause(this);
	};
		
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {    

        @Override    
        public final void onReceive(Context context, Intent intent) {    
                
            String action = intent.getAction();    

            if (action.equals(Intent.ACTION_BATTERY_CHANGED))     
            {
                //call methods for battery status detection
            	
            	try{
            		
            		// Any exception while reading extras or setting text is caught below and
            		// logged. Views already written in this pass keep their new text, and the rest
            		// keep their old text.
            		boolean batPresent = intent.getExtras().getBoolean(BatteryManager.EXTRA_PRESENT);
                	int batStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                	int batHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                	// The raw level defaults to -1, so a missing level fails the percentage check
                	// below, whereas batLevel defaults to 0.
                	int batRawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                	int batScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                	int batPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                	int batVoltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                	int batTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                	String batTechology = intent.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
                	int batLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                	
        			// The level is scaled only when the raw level is valid and the scale is
        			// positive, so a zero scale never divides. For example, raw 45 on scale 50
        			// gives 4500 / 50 = 90. Otherwise batLevel keeps the unscaled EXTRA_LEVEL
        			// value.
        			if (batRawlevel >= 0 && batScale > 0) {
        				batLevel = (batRawlevel * 100) / batScale;
        			}
        			
        			TextView varView = (TextView)findViewById(R.id.biPlugged);
            		String plugType = getResources().getString(R.string.bitPluggedNotPlugged);
            		
                	// Only AC and USB have their own text. Any other plugged value, including 0,
                	// keeps the not-plugged string.
                	switch(batPlugged)
                	{
                		case BatteryManager.BATTERY_PLUGGED_AC:
                			plugType = getResources().getString(R.string.bitPluggedAC);
                		break;
                		case BatteryManager.BATTERY_PLUGGED_USB:
                			plugType = getResources().getString(R.string.bitPluggedUSB);
                		break;
                	}
                	
                	varView.setText(plugType);
                	varView = (TextView)findViewById(R.id.biPresent);
                	varView.setText(getResources().getString(R.string.bitYes));
                	varView = (TextView)findViewById(R.id.biLevel);
                	varView.setText(PercentFormatter.formatPercent(batLevel) + "%");
                	varView = (TextView)findViewById(R.id.biStatus);
                	String statusValue = "Unknown";
                	
                	// A status value not listed below keeps the literal "Unknown", which does not
                	// come from a string resource.
                	switch(batStatus)
					{
						case BatteryManager.BATTERY_STATUS_CHARGING:
							statusValue = getResources().getString(R.string.bitChargeCharging);
						break;
						case BatteryManager.BATTERY_STATUS_DISCHARGING:                                                        
								statusValue = getResources().getString(R.string.bitChargeDischarging);
						break;                                                
						case BatteryManager.BATTERY_STATUS_NOT_CHARGING:                                                        
								statusValue = getResources().getString(R.string.bitChargeNotCharging);
						break;
						case BatteryManager.BATTERY_STATUS_FULL:                                                        
								statusValue = getResources().getString(R.string.bitChargeFullyCharged);
						break;
					}
					
					varView.setText(statusValue);
					
					varView = (TextView)findViewById(R.id.biHealth);
					statusValue = getResources().getString(R.string.bitHealthGood);
					
					// Health starts at the good text, so any value not matched below also shows as
					// good.
					switch(batHealth){
						case BatteryManager.BATTERY_HEALTH_GOOD:    
							statusValue = getResources().getString(R.string.bitHealthGood);                             
						break;                                                
						case BatteryManager.BATTERY_HEALTH_OVERHEAT:                  
							statusValue = getResources().getString(R.string.bitHealthOverHeat);
						break;                                                
						case BatteryManager.BATTERY_HEALTH_DEAD:                    
							statusValue = getResources().getString(R.string.bitHealthDead);
						break;              
						case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:        
							statusValue = getResources().getString(R.string.bitHealthOverVoltage);
						break;
						case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: 
							statusValue = getResources().getString(R.string.bitHealthFailure);
						break;
					}
					
					varView.setText(statusValue);
                	
                	varView = (TextView)findViewById(R.id.biTemperature);
                	// EXTRA_TEMPERATURE is in tenths of a degree Celsius. Integer division drops
                	// the fraction before both conversions: 315 gives 31 °C, and (int)(31 * 1.8 +
                	// 32) = (int)87.8 = 87 °F.
                	String tempValue = ((batTemperature/10) + " \u00b0C");
                	tempValue += " / " + (int) (((batTemperature/10) * 1.8) + 32) + " \u00b0F"; // Convert to Fahrenheit
                	varView.setText("" + tempValue);                             
                	varView = (TextView)findViewById(R.id.biVoltage);
                	// EXTRA_VOLTAGE is reported in millivolts.
                	varView.setText( batVoltage + " mV");
                	varView = (TextView)findViewById(R.id.biTechnology);
                	varView.setText( batTechology);
                	
				} catch (Exception ex) {
					DebugLog.logException(ex);
				}
            }
            else if(action.equals(Intent.ACTION_POWER_CONNECTED))                  
            {
      
            }
            else if(action.equals(Intent.ACTION_POWER_DISCONNECTED))               
            {         
              
            }
        }
	
	};
	
	/**
	 * Opens the system power usage summary through its intent action.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			
			Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_POWER_USAGE_SUMMARY);
		    startActivity(intent);
		}
	};    

}
