/*
 * A drag passes through stages that share the fields. A touch down stores touchY, and a long press
 * calls startDrag, which takes a snapshot of the row and sets dragFrom and grabOffset. While
 * dragFrom is set, onTouchEvent handles every event itself: moves update touchY and trigger a
 * redraw, and dispatchDraw paints the snapshot over the rows. On release the target row is found,
 * the drag state is cleared, and only then is the listener called.
 */
package com.weather.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A ListView whose rows can be reordered: a long press picks a row up, an image of it follows the
 * finger (the list scrolls near its edges), and releasing it over another row tells the
 * DragDropListener the two positions. The listener moves the data.
 */
public final class DragDropListView extends ListView {
	private DragDropListener dragDropListener = null;
	/**
	 * INVALID_POSITION means no drag is active; any other value is the adapter position that was
	 * picked up.
	 */
	private int dragFrom = INVALID_POSITION;
	private Bitmap dragImage = null;
	private final Paint dragPaint = new Paint();
	private int touchY = 0;
	/** Distance from the top of the picked row to the finger. */
	private int grabOffset = 0;

	public DragDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 180 out of 255 makes the dragged image partly see-through.
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no click follows; false lets the list
				// handle it as usual.
				return startDrag(view, position);
			}
		});
	}

	public final void setDragDropListener(DragDropListener listener) {
		this.dragDropListener = listener;
	}

	/**
	 * Drops a drag in progress and redraws every row from the adapter.
	 */
	public final void refresh() {
		stopDrag();
		invalidateViews();
	}

	private boolean startDrag(View row, int position) {
		// Without a listener a drop would have nobody to tell, and Bitmap.createBitmap throws for
		// a zero width or height, so in those cases the long press is ignored.
		if (dragDropListener == null || row.getWidth() == 0 || row.getHeight() == 0)
			return false;
		dragImage = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragImage));
		dragFrom = position;
		// touchY still holds the touch-down position here. Example: a finger at 230 on a row
		// starting at 200 gives an offset of 30, which keeps the image under the same point of the
		// finger.
		grabOffset = touchY - row.getTop();
		invalidate();
		return true;
	}

	private void stopDrag() {
		dragFrom = INVALID_POSITION;
		if (dragImage != null) {
			// Recycling frees the pixel memory at once, and nulling the field stops dispatchDraw
			// from drawing it.
			dragImage.recycle();
			dragImage = null;
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			touchY = (int) ev.getY();
		// While a drag is active, returning true takes the rest of the gesture away from the row
		// views, so moves reach onTouchEvent.
		return dragFrom != INVALID_POSITION || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
				touchY = (int) ev.getY();
			return super.onTouchEvent(ev);
		}

		touchY = (int) ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// scroll while the row is held near the top or bottom edge
				int edge = getHeight() / 8;
				if (touchY < edge)
					smoothScrollBy(-edge / 2, 50);
				else if (touchY > getHeight() - edge)
					smoothScrollBy(edge / 2, 50);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// from and to are read before endTouch because stopDrag resets dragFrom; to may
				// equal from, and the listener is still called in that case.
				int from = dragFrom;
				int to = dropPosition(touchY);
				endTouch(ev);
				// No callback is made when the list has no rows or when no row lies under the
				// point.
				if (to != INVALID_POSITION)
					dragDropListener.onItemMoved(from, to);
				break;
			case MotionEvent.ACTION_CANCEL:
				endTouch(ev);
				break;
		}
		return true;
	}

	/**
	 * The row under y; above the first or below the last row gives that row.
	 */
	private int dropPosition(int y) {
		if (getChildCount() == 0)
			return INVALID_POSITION;
		// A finger above the top row gives the first visible position. pointToPosition is asked at
		// mid-width, so the finger's x does not matter.
		if (y < getChildAt(0).getTop())
			return getFirstVisiblePosition();
		if (y >= getChildAt(getChildCount() - 1).getBottom())
			return getLastVisiblePosition();
		return pointToPosition(getWidth() / 2, y);
	}

	/**
	 * Ends the drag and lets the list clear its own touch state (pressed row, long press).
	 */
	private void endTouch(MotionEvent ev) {
		stopDrag();
		// A copy is cancelled instead of the original and recycled afterwards, so the caller's
		// event is left unchanged.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The image is drawn after the children so it lies on top of the rows, at the left edge,
		// with its top shifted so the grab point follows the finger.
		super.dispatchDraw(canvas);
		if (dragImage != null)
			canvas.drawBitmap(dragImage, 0, touchY - grabOffset, dragPaint);
	}
}
