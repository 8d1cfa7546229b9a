/*
 * Stores a time of day as an "hour:minute" string and edits it in a dialog holding a TimePicker.
 * The constructor takes the button captions from styleable attributes. onSetInitialValue parses
 * the stored or default string into the hour and minute fields. onBindDialogView copies those
 * fields into the picker, which must already exist from onCreateDialogView. On a positive close
 * the fields are refreshed from the picker and the string is saved if the change listener accepts
 * it.
 */
package com.weather.timepickerpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import com.resources.PreferenceAttrs;

public class TimePreference extends DialogPreference
{
	private int hour=0;
	private int minute=0;

	private TimePicker timePicker=null;
	private String positiveText;
	private String negativeText;

	public TimePreference(Context context, AttributeSet attrs)
    {
		super(context, attrs);
		
        TypedArray a = context.obtainStyledAttributes(attrs, PreferenceAttrs.TIME_STYLEABLE);
        this.positiveText = a.getString(PreferenceAttrs.POSITIVE_TEXT);
        this.negativeText = a.getString(PreferenceAttrs.NEGATIVE_TEXT);
        a.recycle();
		
		this.setPositiveButtonText(this.positiveText);
		this.setNegativeButtonText(this.negativeText);
	}

	@Override 
	protected void onBindDialogView(View v)
	{
		super.onBindDialogView(v);
		// timePicker is null until onCreateDialogView runs; the framework creates the view before
		// binding it.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
	}

	@Override 
	protected View onCreateDialogView()
	{
		timePicker=new TimePicker(getContext());
		return(timePicker);
	}

	@Override 
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);
		
		if (!positiveResult)
        {
			return;
		}

		// The fields are updated before persisting, so the next opening of the dialog shows the
		// picked time.
		this.hour = timePicker.getCurrentHour();
		this.minute = timePicker.getCurrentMinute();
		
		// No zero padding: 7 and 5 give "7:5", which onSetInitialValue still parses.
		String time = String.valueOf(hour)+":"+String.valueOf(minute);

		// A change listener returning false keeps the value from being stored.
		if(callChangeListener(time))
        {
			persistString(time);
		}
	}

	@Override 
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// The XML default is taken as a string in the same "hour:minute" form.
		return(a.getString(index));
	}

	@Override 
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		String time=null;

		if (restoreValue)
        {
			if (defaultValue == null)
            {
				// With nothing stored and no default, "00:00" yields hour 0 and minute 0.
				time=getPersistedString("00:00");
			}
            else
            {
				time=getPersistedString(defaultValue.toString());
			}
		}
		else 
        {
			time=defaultValue.toString();
		}

		// The string needs a colon between two integers: "08:30" gives hour 8 and minute 30.
		this.hour = Integer.parseInt(time.split(":")[0]);
		this.minute = Integer.parseInt(time.split(":")[1]);
	}
}
