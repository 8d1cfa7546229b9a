/*
 * Loads the advanced appearance settings from their XML resource and shows them under a toolbar
 * with this screen's title and the up icon. The fragment registers neither of its change or click
 * handlers on any preference, so values there are saved through the framework's default handling.
 */
package com.weather.transparentclockweather.preferences;

import android.os.Bundle;
import android.preference.Preference;

import com.weather.transparentclockweather.R;

public final class AdvancedAppearanceFragment extends ToolbarPreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_appearance_advanced);
		setToolbarTitle(getResources().getString(R.string.appearance_advanced_settings));
		setToolbarNavIcon(R.drawable.ic_up);

	}
	
	
    @Override
	public void onPause() {    	
		super.onPause();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
			
		return false;
	}
	
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		return false;
	}
	
}
