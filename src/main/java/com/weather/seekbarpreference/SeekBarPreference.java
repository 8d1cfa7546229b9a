/*
 * Presents an integer preference as a slider dialog bounded by a configurable minimum and maximum.
 * The constructor reads the label suffix and default from android-namespace attributes and the
 * bounds from a styleable array. Each time the dialog opens, onCreateDialogView reloads the stored
 * value and builds the view. onProgressChanged then keeps currentValue and the value label in step
 * with the slider. A positive close stores the value, refreshes the summary and calls the optional
 * ValueSavedListener.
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

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener
{   
    private TextView valueText;
    private String suffix = "";
    /**
     * Optional callback. It runs only after a positive close, once the value has been stored.
     */
    ValueSavedListener listener = null;

    private SeekBar seekBar;
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;
    private int currentValue;
  
    public SeekBarPreference(Context context, AttributeSet attrs)
    {
    	super(context,attrs);
    	
        // Raw android:text value, appended after the number in the value label.
        this.suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // Without the text attribute the value is shown with no suffix.
        if(this.suffix == null)
            this.suffix = "";
        // android:defaultValue as an int, 50 when absent. Used as the fallback whenever nothing is
        // stored yet.
        this.defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android","defaultValue",50);

        TypedArray a = context.obtainStyledAttributes(attrs, PreferenceAttrs.SEEKBAR_STYLEABLE);
        // Bounds default to 0 and 100. The slider range is derived from them in
        // onCreateDialogView.
        this.minValue = a.getInt(PreferenceAttrs.MIN_VALUE, 0);
        this.maxValue = a.getInt(PreferenceAttrs.MAX_VALUE, 100);
        // Recycle only after both reads, since the TypedArray cannot be used afterwards.
        a.recycle();   
    }
    
    public final void setListener(ValueSavedListener listener)
    {
    	this.listener = listener;
    }

    /**
     * Changes labels built from now on; an open dialog shows the new suffix only after the next
     * slider move.
     */
    public final void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }
    
    @Override
    public final CharSequence getSummary()
    {
        // Requires a summary to be set, because it is used as a format pattern: with "Volume %d"
        // and 30 stored, the result is "Volume 30".
        String s = super.getSummary().toString();
        int value = getPersistedInt(this.defaultValue);
        return String.format(s, value);
    }

    @Override
    protected final View onCreateDialogView()
    {
    	// Reloaded on every opening, so a value dragged in a cancelled dialog is discarded.
    	this.currentValue = getPersistedInt(this.defaultValue);
    	
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ColorPickerLayouts.SEEKBAR_DIALOG,null);

        ((TextView)view.findViewById(ColorPickerIds.MIN_VALUE_TEXT)).setText(Integer.toString(this.minValue));
        ((TextView)view.findViewById(ColorPickerIds.MAX_VALUE_TEXT)).setText(Integer.toString(this.maxValue));
        this.seekBar = (SeekBar)view.findViewById(ColorPickerIds.SEEK_BAR);
        // SeekBar progress starts at zero, so the range is shifted: with min 10 and max 60 the bar
        // runs 0..50, and a stored 35 becomes progress 25.
        this.seekBar.setMax(this.maxValue-this.minValue);
        this.seekBar.setProgress(this.currentValue-this.minValue);
        // The listener is registered after setProgress, so the initial position does not run
        // onProgressChanged before valueText is looked up.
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
            // Writes only when the preference is set to persist. notifyChanged still runs so
            // getSummary is re-read.
            if(this.shouldPersist())
                this.persistInt(this.currentValue);
            this.notifyChanged();            

            if(this.listener != null)
            	this.listener.onValueSaved();
        }
    }
    
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
        // Undoes the shift from onCreateDialogView: progress 25 plus min 10 gives 35. It fires for
        // user drags and programmatic changes alike.
        this.currentValue = this.minValue+progress;
		this.valueText.setText(Integer.toString(this.currentValue)+this.suffix);
	}
	
	/**
	 * Empty bodies required by the listener interface; only progress changes matter here.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
