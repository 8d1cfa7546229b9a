/*
 * Base for the settings fragments. onCreate points the preference manager at a fixed
 * shared-preferences file name and finds the host activity's toolbar, and subclasses then set its
 * title and navigation icon through the setters. Subclasses must call super.onCreate before those
 * setters, since toolbar is null until then and a null toolbar is skipped.
 */
package com.weather.transparentclockweather.preferences;

import android.os.Bundle;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;

import com.weather.transparentclockweather.R;

public class ToolbarPreferenceFragment extends PreferenceFragment {
	
	Toolbar toolbar = null;
	private String title = "";	

	public final void setToolbarNavIcon(int id)
	{
		try {
			if(toolbar!=null)
				toolbar.setNavigationIcon(id);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void setToolbarTitle(String title)
	{
		// The title is stored even when there is no toolbar to show it.
		this.title = title;
		
		try {
			if(toolbar!=null)
				toolbar.setTitle(this.title);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
   
    @Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//set file name
        getPreferenceManager().setSharedPreferencesName("com.weather.transparentclockweather");
        toolbar = (Toolbar) getActivity().findViewById(R.id.actionbar);
        
		try {        
			if(toolbar!=null)
				toolbar.setNavigationIcon(R.drawable.ic_up);
        }
        catch(Exception e) {
        	e.printStackTrace();
        }    
    }

    @Override
	public void onPause() {    	
		super.onPause();
	}
}
