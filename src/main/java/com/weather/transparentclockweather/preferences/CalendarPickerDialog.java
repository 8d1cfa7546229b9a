/*
 * Shows a multi-choice dialog of the device calendars, checks each one according to a stored
 * boolean, and writes every calendar's choice back when OK is pressed. The calendar list and the
 * checked array are fields so that the click listeners can update them. Cancel writes nothing, so
 * any toggles made before it are dropped.
 */
package com.weather.transparentclockweather.preferences;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.calendar.CalendarList;
import com.weather.utilities.calendar.CalendarLoader;

public final class CalendarPickerDialog extends DialogFragment
{
	CalendarList calendars= null;
	boolean selectedCalendars[]= null;
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
    	
    	calendars= CalendarLoader.loadCalendars(this.getActivity());
    	
    	// Names and checks are index-aligned with the loaded list, so row i in the dialog is
    	// calendar i.
    	CharSequence[] calendarNames= new CharSequence[calendars.getCount()];
    	
    	for (int i=0; i<calendars.getCount(); i++)
    	{
    		calendarNames[i]= calendars.getName(i);
    	}

		selectedCalendars= new boolean[calendars.getCount()];
		
		for (int i=0; i<calendars.getCount(); i++)
		{
			int calendarId= 0;
			
			try
			{
				// A non-numeric id leaves calendarId at 0, so that calendar reads and writes the
				// key built for 0.
				calendarId= Integer.parseInt(calendars.getId(i));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
			
			// A calendar with no stored value defaults to checked.
			selectedCalendars[i]= WidgetSettings.preferences.getBoolean(CalendarLoader.calendarKey(calendarId), true);
			calendars.setChecked(i, selectedCalendars[i]);
		}
    	
    	builder.setTitle(this.getResources().getString(R.string.select_next_event_calendars))
    			.setMultiChoiceItems(calendarNames, selectedCalendars, new DialogInterface.OnMultiChoiceClickListener()
    						{
    							@Override
    							public void onClick(DialogInterface dialog, int which, boolean isChecked)
    							{
    								// The array shown by the dialog and the list's own flag are
    								// kept in step; OK saves from the list.
    								selectedCalendars[which]= isChecked;
    								calendars.setChecked(which, isChecked);
    							}
    						})
		    	.setPositiveButton("OK", new DialogInterface.OnClickListener()
		    			{
		    				public void onClick(DialogInterface dialog, int id)
		    				{
				    			// Every calendar is written, not only the toggled ones, so OK with
				    			// no changes also stores the defaults.
				    			for (int i=0; i<calendars.getCount(); i++)
				    			{
				    				int calendarId= 0;
				    				
				    				try
				    				{
				    					calendarId= Integer.parseInt(calendars.getId(i));
				    				}
				    				catch (NumberFormatException e)
				    				{
				    					e.printStackTrace();
				    				}
				    				
				    				DebugLog.log("Saving calendar preference " + CalendarLoader.calendarKey(calendarId) + " -> " + calendars.getId(i) + ": " + calendars.isChecked(i));
				    				
				    		    	WidgetSettings.preferences.putBoolean(CalendarLoader.calendarKey(calendarId), calendars.isChecked(i));
				    			}
		    				}
		    			})
		    	.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		    			{
		    				public void onClick(DialogInterface dialog, int id)
		    				{
		    					// User cancelled the dialog
		    				}
		    			});
    	
        return builder.create();
    }
}
