/*
 * Keeps the picked colour as hue, saturation and value and draws it as a gradient square plus a
 * vertical hue bar, each with a tracker. onSizeChanged lays out both rectangles and builds the
 * fixed gradients, and onDraw rebuilds only the square's horizontal gradient for the current hue.
 * Touches go through onTouchEvent to pick, which updates the HSV fields, redraws and tells the
 * listener; setColor takes the same route, so listeners hear changes made by code too.
 */
package com.weather.colorpicker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation (left to right) / value (top to bottom) square and a hue bar on
 * its right. Touching either one picks a colour; the picked colour is always opaque.
 */
public final class ColorPickerView extends View {
	private static final int AREA_NONE = 0;
	private static final int AREA_SAT_VAL = 1;
	private static final int AREA_HUE = 2;

	private float hue = 0f;
	private float sat = 0f;
	private float val = 1f;

	private final float density;
	/** Space around the drawing, so the trackers fit at the edges. */
	private final float drawingOffset;
	private final float hueBarWidth;
	private final float spacing;

	private final RectF satValRect = new RectF();
	private final RectF hueRect = new RectF();
	private final Paint satValPaint = new Paint();
	private final Paint valPaint = new Paint();
	private final Paint huePaint = new Paint();
	private final Paint borderPaint = new Paint();
	private final Paint trackerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Set on ACTION_DOWN and kept for the whole gesture, so a finger dragged from one area over
	 * the other keeps changing the first.
	 */
	private int touchArea = AREA_NONE;
	private OnColorChangedListener listener = null;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		drawingOffset = 8f * density;
		hueBarWidth = 30f * density;
		spacing = 10f * density;
		borderPaint.setColor(Color.GRAY);
		trackerPaint.setStyle(Paint.Style.STROKE);
		trackerPaint.setStrokeWidth(2f * density);
		trackerPaint.setColor(Color.WHITE);
	}

	public final void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public final int getColor() {
		// HSVToColor gives full alpha, so the result is always opaque.
		return Color.HSVToColor(new float[] { hue, sat, val });
	}

	/**
	 * Moves the trackers to the colour (its alpha is not kept) and tells the listener.
	 */
	public final void setColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hue = hsv[0];
		sat = hsv[1];
		val = hsv[2];
		invalidate();
		notifyListener();
	}

	public final float getDrawingOffset() {
		return drawingOffset;
	}

	public final void refresh() {
		invalidate();
	}

	private void notifyListener() {
		if (listener != null)
			listener.onColorChanged(getColor());
	}

	/**
	 * As wide as allowed, and high enough for a square saturation/value area.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			width = Math.round(260f * density);
		// Example: at density 2 an unspecified width becomes 520 px and the height 520 - 60 - 20 =
		// 440 px; after the 16 px offsets both sides of the square are 408 px, when there is no
		// padding.
		int height = Math.round(width - hueBarWidth - spacing);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED)
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float top = drawingOffset + getPaddingTop();
		float bottom = h - drawingOffset - getPaddingBottom();
		float right = w - drawingOffset - getPaddingRight();
		hueRect.set(right - hueBarWidth, top, right, bottom);
		satValRect.set(drawingOffset + getPaddingLeft(), top, hueRect.left - spacing, bottom);
		int[] hues = new int[361];
		for (int i = 0; i <= 360; i++)
			hues[i] = Color.HSVToColor(new float[] { 360 - i, 1f, 1f });
		huePaint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		valPaint.setShader(new LinearGradient(0, satValRect.top, 0, satValRect.bottom, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn before onSizeChanged has run or when padding leaves no room.
		if (satValRect.width() <= 0 || satValRect.height() <= 0)
			return;
		float b = density;
		// saturation/value area: white to the pure hue, darkened downwards
		canvas.drawRect(satValRect.left - b, satValRect.top - b, satValRect.right + b, satValRect.bottom + b, borderPaint);
		// Rebuilt on every draw because its right end is the current hue at full saturation and
		// value.
		satValPaint.setShader(new LinearGradient(satValRect.left, 0, satValRect.right, 0, Color.WHITE,
				Color.HSVToColor(new float[] { hue, 1f, 1f }), Shader.TileMode.CLAMP));
		canvas.drawRect(satValRect, satValPaint);
		canvas.drawRect(satValRect, valPaint);
		float x = satValRect.left + sat * satValRect.width();
		float y = satValRect.top + (1f - val) * satValRect.height();
		// Black tracker on the pale upper-left part of the square and white elsewhere, so it stays
		// visible.
		trackerPaint.setColor(val > 0.5f && sat < 0.5f ? Color.BLACK : Color.WHITE);
		canvas.drawCircle(x, y, 6f * b, trackerPaint);

		// hue bar: 360 at the top, 0 at the bottom
		canvas.drawRect(hueRect.left - b, hueRect.top - b, hueRect.right + b, hueRect.bottom + b, borderPaint);
		canvas.drawRect(hueRect, huePaint);
		// e.g. hue 90 puts the tracker three quarters of the way down.
		float hy = hueRect.top + (1f - hue / 360f) * hueRect.height();
		trackerPaint.setColor(Color.WHITE);
		canvas.drawRect(hueRect.left - 2f * b, hy - 2f * b, hueRect.right + 2f * b, hy + 2f * b, trackerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Hue is tested first: both areas are widened by drawingOffset (8 dp) while only 10 dp
			// apart, so near the gap a touch belongs to the hue bar.
			if (contains(hueRect, event.getX(), event.getY()))
				touchArea = AREA_HUE;
			else if (contains(satValRect, event.getX(), event.getY()))
				touchArea = AREA_SAT_VAL;
			else
				touchArea = AREA_NONE;
		}
		// A gesture that did not start in an area goes to View's default handling.
		if (touchArea == AREA_NONE)
			return super.onTouchEvent(event);
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
			pick(event.getX(), event.getY());
		// ACTION_CANCEL ends the gesture without picking, keeping the last picked colour.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			touchArea = AREA_NONE;
		// Returning true keeps the later move and up events of this gesture coming here.
		return true;
	}

	/** Touches just outside an area still count, so its edges are easy to reach. */
	private boolean contains(RectF r, float x, float y) {
		return x >= r.left - drawingOffset && x <= r.right + drawingOffset && y >= r.top - drawingOffset && y <= r.bottom + drawingOffset;
	}

	private void pick(float x, float y) {
		if (touchArea == AREA_HUE) {
			// e.g. a touch a quarter of the way down gives 360 * 0.75 = 270; positions beyond the
			// bar are clamped to 360 or 0.
			hue = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
		} else if (touchArea == AREA_SAT_VAL) {
			sat = clamp((x - satValRect.left) / satValRect.width());
			// Value falls from 1 at the top to 0 at the bottom; clamp keeps a finger dragged
			// outside the square on its edge.
			val = 1f - clamp((y - satValRect.top) / satValRect.height());
		}
		invalidate();
		notifyListener();
	}

	private static float clamp(float v) {
		return v < 0f ? 0f : (v > 1f ? 1f : v);
	}
}
