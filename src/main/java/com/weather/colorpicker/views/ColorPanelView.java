/*
 * Draws a colour swatch: the whole padded area is filled grey, then the colour is painted over it
 * inset by one density unit, leaving a thin frame. setColor swaps the paint colour and redraws;
 * the swatch starts black.
 */
package com.weather.colorpicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A swatch: the colour inside a thin grey border.
 */
public final class ColorPanelView extends View {
	private final Paint borderPaint = new Paint();
	private final Paint colorPaint = new Paint();
	private final float borderWidth;

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One dp in pixels, e.g. 2 on a density-2 screen, used as the frame width.
		borderWidth = getResources().getDisplayMetrics().density;
		borderPaint.setColor(Color.GRAY);
		colorPaint.setColor(Color.BLACK);
	}

	public final void setColor(int color) {
		colorPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, top, right, bottom, borderPaint);
		canvas.drawRect(left + borderWidth, top + borderWidth, right - borderWidth, bottom - borderWidth, colorPaint);
	}
}
