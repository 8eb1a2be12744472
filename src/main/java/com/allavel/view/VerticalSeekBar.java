package com.allavel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned a quarter to the left: the start is at the bottom, dragging up moves forward.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/** The thumb is placed by the size code, so it is run again for the new progress. */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int range = getHeight() - getPaddingTop() - getPaddingBottom();
			float y = getHeight() - getPaddingBottom() - event.getY();
			int progress = range > 0 ? Math.round(getMax() * Math.max(0f, Math.min(1f, y / range))) : 0;
			setProgress(progress);
			// The listener hears of the progress through setProgress; the drag's start and end
			// are told here.
			if (mListener != null) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mListener.onStartTrackingTouch(this);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mListener.onStopTrackingTouch(this);
				}
			}
			break;
		}
		return true;
	}

	private OnSeekBarChangeListener mListener;

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(l);
	}
}
