/*
 * Hosts the settings fragments under one toolbar and handles going back through them. It creates
 * the shared preference store if none exists and adds the main preferences fragment on a fresh
 * start. It redraws all widgets whenever it pauses, so changed settings show on them. The toolbar
 * button and the back key both go through navigateBack, but only the back key may close the
 * activity.
 */
package com.weather.transparentclockweather.preferences;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.weather.transparentclockweather.ActivityBase;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.utilities.PreferenceStore;

public class PreferencesActivity extends ActivityBase
{
	public View.OnClickListener navigationClickListener= null;

	/**
	 * The back stack count is read before popBackStack takes effect. With three entries, the title
	 * becomes that of entry 1, the one left on top. Popping the last entry restores the main
	 * settings title and icon.
	 */
	private void navigateBack(boolean canClose)
	{
		Toolbar toolbar= (Toolbar)this.findViewById(R.id.actionbar);
		
		if (this.getSupportFragmentManager().getBackStackEntryCount()>1)
		{
			this.getSupportFragmentManager().popBackStack();
			toolbar.setTitle(this.getSupportFragmentManager().getBackStackEntryAt(this.getSupportFragmentManager().getBackStackEntryCount()-2).getName());
		}
		else if (this.getSupportFragmentManager().getBackStackEntryCount()==1)
		{
			this.getSupportFragmentManager().popBackStack();
			toolbar.setTitle(R.string.settings_category);
			toolbar.setNavigationIcon(R.drawable.ic_settings);
		}
		else if (canClose == true)
		{
			// An empty stack closes the activity only when called from the back key.
			this.finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (WidgetSettings.preferences==null)
		{
			WidgetSettings.preferences= new PreferenceStore(this, "com.weather.transparentclockweather");
		}
		
		setContentView(R.layout.settings);
		
    	this.setToolbarTitle(this.getResources().getString(R.string.selectLocation_name));
    	
		this.setToolbarIcon(R.drawable.ic_settings);
		
		this.getToolbar().setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					navigateBack(false);
				}
			});
		
		

		// On recreation the fragment manager restores the fragments itself, so adding here would
		// duplicate them.
		if (savedInstanceState == null)
		{
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new MainPreferencesFragment()).commit();
		}
	}


	@Override
	public void onPause()
	{
		try
		{
			WidgetTicker.updateAllWidgets(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	this.navigateBack(true);
	    	
	    	// Back is handled here instead of by the superclass.
	    	return false;
	    }
	    else
	    	return super.onKeyDown(keyCode, event);
	}
	
}
