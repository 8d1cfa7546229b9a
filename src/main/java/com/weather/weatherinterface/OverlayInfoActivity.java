/*
 * Shows a full-screen overlay whose layout comes from the "layoutId" intent extra, overlay_ptr if
 * the extra is absent, and closes when its OK button is tapped.
 */
package com.weather.weatherinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.weather.transparentclockweather.R;

public class OverlayInfoActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

         Intent i = getIntent();
         if (i != null) {
 			setContentView(i.getIntExtra("layoutId", R.layout.overlay_ptr));
         } else {
        	 setContentView(0);
         }
 		// Layouts without btnOk get no listener, so the overlay can only be left with back.
 		Button b = (Button) findViewById (R.id.btnOk);
 		if (b != null)
 			b.setOnClickListener(this);
 		
 	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btnOk:
				finish();
		}

	}
	
	@Override
    protected void onPause() {
        super.onPause();
    }
	
}
