/*
 * Shows a color picker dialog in which the ColorPickerView reports each change through
 * onColorChanged, which updates the ColorPanelView preview and forwards the color to a listener
 * when one is set. Two image buttons restore colors held in static fields: initialColor comes from
 * the constructor and currentColor from setCurrentColor, so every instance shares both values. A
 * hex button opens a second dialog that parses typed hex digits and pushes the value into the
 * picker and the panel.
 */
package com.weather.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.resources.ColorPickerIds;
import com.resources.ColorPickerLayouts;
import com.weather.colorpicker.views.ColorPanelView;
import com.weather.colorpicker.views.ColorPickerView;
import com.weather.colorpicker.views.OnColorChangedListener;

public final class ColorPickerDialog extends AlertDialog implements OnColorChangedListener {

	Context context;
	ColorPickerView colorPicker;
	ColorPanelView colorPanel;
	private ImageButton recentColorButton ;
	private Button hexButton;
	/**
	 * Static, so each new dialog overwrites the color that the reset button of any instance
	 * restores.
	 */
	private static int initialColor = Color.WHITE;
    static int currentColor = Color.WHITE;
	private ImageButton resetButton;
	private OnColorChangedListener listener;

	public ColorPickerDialog(Context ctx, int initialColor) {

		super(ctx);
		this.context = ctx;
		ColorPickerDialog.initialColor = initialColor;
        getWindow().setFormat(PixelFormat.RGBA_8888);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(ColorPickerLayouts.colorPickerDialog, null);
		setView(layout);
		setTitle("Pick a color");
		colorPicker = (ColorPickerView) layout.findViewById(ColorPickerIds.colorPickerView);
		// setLayerType exists only from API 11 on, so software rendering is forced only where the
		// call is available.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			colorPicker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		colorPanel = (ColorPanelView) layout.findViewById(ColorPickerIds.colorPanel);
		resetButton = (ImageButton) layout.findViewById(ColorPickerIds.resetButton);
		recentColorButton = (ImageButton) layout.findViewById(ColorPickerIds.recentColorButton);
		hexButton = (Button)layout.findViewById(ColorPickerIds.hexButton);
		hexButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(ColorPickerLayouts.hexDialog);
				try{
					final EditText colorEditText = (EditText) dialog.findViewById(ColorPickerIds.hexInput);
					if (colorEditText!=null){
						// Only the RGB part is shown: 0xFF3366CC masks to 0x3366CC and formats as
						// 3366CC, zero-padded to six uppercase digits.
						colorEditText.setText(String.format("%06X", (0xFFFFFF & colorPicker.getColor())));
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				dialog.setTitle("Set color");
				Button okButton = (Button) dialog.findViewById(ColorPickerIds.okButton);
				Button cancelButton = (Button) dialog.findViewById(ColorPickerIds.cancelButton);
				okButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						EditText text = (EditText) dialog.findViewById(ColorPickerIds.hexInput);
						final String input = text.getText().toString().toUpperCase();
						try{
							// Empty text, non-hex text or a value too large for an int, such as
							// FFFFFFFF, throws NumberFormatException. The toast reports it, and
							// the dialog still closes.
							int col = Integer.parseInt(input, 16);
							colorPicker.setColor(col);
							// In int arithmetic, subtracting 0x1000000 is the same as adding
							// 0xFF000000. So 0x3366CC reaches the panel as opaque 0xFF3366CC when
							// at most six digits were typed.
							colorPanel.setColor(col - 0x1000000);
						} catch(Exception e){
							Toast.makeText(context, "Invalid color Hex value.", Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
					}
				});
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
				
			}
		});
		View.OnClickListener colorChangedsimpleListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the button is looked up in a freshly inflated layout before the color is restored
				if (v.getId() == ColorPickerIds.recentColorButton){
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(ColorPickerLayouts.colorPickerDialog, null);
					ImageButton noOpacityButton = (ImageButton) layout.findViewById(ColorPickerIds.recentColorButton);
					if (noOpacityButton !=null){
						// Restores the value last stored by setCurrentColor, or white if it was
						// never called.
						colorPicker.setColor(currentColor);
					}
				}

			}
		};
		recentColorButton.setOnClickListener(colorChangedsimpleListener);
		View.OnClickListener resetColorChangedListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId() == ColorPickerIds.resetButton){
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(ColorPickerLayouts.colorPickerDialog, null);
					ImageButton resetButton = (ImageButton) layout.findViewById(ColorPickerIds.resetButton);
					if (resetButton !=null){
						// Restores the static initialColor, which is the value given to the most
						// recently constructed dialog.
						colorPicker.setColor(initialColor);
					}
				}
			}
		};
		resetButton.setOnClickListener(resetColorChangedListener);
		// The cast requires the recent button's parent to be a LinearLayout. Its left and right
		// padding are set to the picker's drawing offset, rounded to whole pixels.
		LinearLayout parentNoOpacity = (LinearLayout) recentColorButton.getParent();
		parentNoOpacity.setPadding(
				Math.round(colorPicker.getDrawingOffset()),
				0,
				Math.round(colorPicker.getDrawingOffset()),
				0
		);
		// The listener is attached before the starting color is set, so any change callback fired
		// by setColor already reaches the panel.
		colorPicker.setOnColorChangedListener(this);
		colorPicker.setColor(Color.WHITE);
		recentColorButton.setBackgroundColor(Color.WHITE);
		resetButton.setBackgroundColor(initialColor);
	}
	
	public final void updateViews(){
		colorPicker.refresh();
	}
	
	@Override
	public final void onColorChanged(int color) {
		
		// Adds 0xFF000000 to the color, so a value whose alpha byte is zero, such as 0x00FF0000,
		// reaches the panel as opaque 0xFFFF0000.
		colorPanel.setColor( -0x1000000 + color);
		if(listener != null){
			listener.onColorChanged(color);
		}
	}

	
	public final int getColor() {
		return colorPicker.getColor();
	}

	public final void setColor(int color) {
		colorPicker.setColor(color);
	}

	/**
	 * Writes the static field as well as this button's background, so the recent button of dialogs
	 * built later also restores this color.
	 */
	public final void setCurrentColor(int currentColor) {
		 
		 recentColorButton.setBackgroundColor(currentColor);
        ColorPickerDialog.currentColor = currentColor;	        
	    }

}
