package com.allavel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: shows offset items above and below the selected one, which sits between two
 * lines in the middle. Dragging turns the wheel; on release it settles on the nearest item (a tap
 * on an item settles on that item) and the listener is told.
 */
public class WheelView extends View {
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex;
	/** How far the wheel is turned, in pixels from item 0 in the middle. */
	private float scrollY;
	private float lastY, downY;
	private boolean dragged;
	private int itemHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnWheelViewListener onWheelViewListener;

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(18 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (40 * density);
	}

	/** Number of items shown on each side of the selected one. */
	public void setOffset(int offset) {
		this.offset = offset;
		requestLayout();
	}

	/** May come before setItems: the index is kept. */
	public void setSeletion(int position) {
		selectedIndex = position;
		scrollY = position * itemHeight;
		invalidate();
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		setSeletion(Math.max(0, Math.min(selectedIndex, items.size() - 1)));
	}

	public String getSeletedItem() {
		return items.isEmpty() ? "" : items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		onWheelViewListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * (offset * 2 + 1), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		paint.setColor(Color.rgb(0x83, 0xCE, 0xF5));
		canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, paint);
		canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		for (int i = 0; i < items.size(); i++) {
			float y = middle + i * itemHeight - scrollY;
			if (y < -itemHeight || y > getHeight() + itemHeight) {
				continue;
			}
			boolean center = Math.abs(y - middle) < itemHeight / 2f;
			paint.setColor(center ? Color.rgb(0x0E, 0x88, 0xF3) : Color.GRAY);
			canvas.drawText(items.get(i), getWidth() / 2f, y - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > itemHeight / 4f) {
				dragged = true;
			}
			scrollY = Math.max(0, Math.min((items.size() - 1) * itemHeight, scrollY - (event.getY() - lastY)));
			lastY = event.getY();
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int index = Math.round(scrollY / itemHeight);
			if (!dragged) {
				index += Math.round((event.getY() - getHeight() / 2f) / itemHeight);
			}
			select(Math.max(0, Math.min(items.size() - 1, index)));
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void select(int index) {
		setSeletion(index);
		if (onWheelViewListener != null && !items.isEmpty()) {
			onWheelViewListener.onSelected(index, items.get(index));
		}
	}
}
