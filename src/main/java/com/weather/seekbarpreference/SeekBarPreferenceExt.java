/*
 * Shows the same slider dialog for an integer preference, but labels the two ends of the bar with
 * text from styleable attributes instead of the numeric bounds. The stored value still runs from
 * minValue to maxValue. onCreateDialogView reloads it on each opening and maps it onto the
 * zero-based SeekBar, and onProgressChanged maps it back. A positive close stores the value and
 * refreshes the summary; it has no save callback.
 */
package com.weather.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.resources.ColorPickerIds;
import com.resources.ColorPickerLayouts;
import com.resources.PreferenceAttrs;

public final class SeekBarPreferenceExt extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{   
    private TextView valueText;
    private String suffix = "";

    private SeekBar seekBar;
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private int currentValue;
    /**
     * End labels read from the styleable attributes MIN_LABEL and MAX_LABEL; they are display text
     * only and do not affect the range.
     */
    private String minLabel;
    private final String maxLabel;
  
    public SeekBarPreferenceExt(Context context, AttributeSet attrs)
    {
    	super(context,attrs);
    	
        this.suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // Without the text attribute the value is shown with no suffix.
        if(this.suffix == null)
            this.suffix = "";

        TypedArray typedArray = context.obtainStyledAttributes(attrs, PreferenceAttrs.SEEKBAR_STYLEABLE);
        this.minValue = typedArray.getInt(PreferenceAttrs.MIN_VALUE, 0);
        this.maxValue = typedArray.getInt(PreferenceAttrs.MAX_VALUE, 100);
        this.minLabel = typedArray.getString(PreferenceAttrs.MIN_LABEL);
        this.maxLabel = typedArray.getString(PreferenceAttrs.MAX_LABEL);
        typedArray.recycle();

        // Read after the styleable lookup; 50 when android:defaultValue is absent.
        this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",50);        
    }

    @Override
    public final CharSequence getSummary()
    {
        // The summary is a format pattern, so it must be set; "%d minutes" with 15 stored gives
        // "15 minutes".
        String s = super.getSummary().toString();
        int value = getPersistedInt(defaultValue);
        return String.format(s, value);
    }

    @Override
    protected final View onCreateDialogView()
    {
    	// Re-read from storage on each opening, so cancelling discards any drag.
    	this.currentValue = getPersistedInt(this.defaultValue);
    	
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ColorPickerLayouts.SEEKBAR_DIALOG,null);

        ((TextView)view.findViewById(ColorPickerIds.MIN_VALUE_TEXT)).setText(this.minLabel);
        ((TextView)view.findViewById(ColorPickerIds.MAX_VALUE_TEXT)).setText(this.maxLabel);
        this.seekBar = (SeekBar)view.findViewById(ColorPickerIds.SEEK_BAR);
        // Zero-based range: min 5 and max 25 give a bar of 0..20, and a stored 12 sits at progress
        // 7.
        this.seekBar.setMax(this.maxValue-this.minValue);
        this.seekBar.setProgress(this.currentValue-this.minValue);
        // Set after setProgress so the initial placement does not call onProgressChanged, whose
        // label update needs valueText.
        this.seekBar.setOnSeekBarChangeListener(this);
        this.valueText = (TextView)view.findViewById(ColorPickerIds.VALUE_TEXT);
        this.valueText.setText(Integer.toString(this.currentValue)+this.suffix);

        return view;
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        if(positiveResult)
        {
            // Stored only when persistence is on, while notifyChanged runs in either case so the
            // summary refreshes.
            if(shouldPersist())
                persistInt(currentValue);
            notifyChanged();            
        }
    }
    
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
        // Progress 7 plus min 5 restores 12; currentValue is what a positive close saves.
        currentValue = minValue+progress;
		valueText.setText(Integer.toString(this.currentValue)+this.suffix);
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
