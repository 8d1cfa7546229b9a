package com.weather.transparentclockweather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinsScratch3 {
	@Test
	public void scratch() throws Exception {
		ImageView v = new ImageView(RuntimeEnvironment.getApplication());
		v.setBackgroundColor(Color.argb(155, 0x33, 0x66, 0x99));
		v.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 10, 10);
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		System.out.println(">> pixel " + Integer.toHexString(b.getPixel(5, 5)));
		v.buildDrawingCache();
		Bitmap c = v.getDrawingCache();
		System.out.println(">> cache " + c + " " + (c == null ? "" : Integer.toHexString(c.getPixel(5, 5)) + " " + c.getConfig()));
		Bitmap o = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		o.eraseColor(Color.argb(155, 0x33, 0x66, 0x99));
		System.out.println(">> erase " + Integer.toHexString(o.getPixel(5, 5)));
	}
}
