/*
 * Clips everything the view draws, background and picture alike, to a rounded rectangle the size
 * of the view; onSizeChanged rebuilds the outline, and draw applies it around the normal drawing.
 */
package com.allavel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture (and background) is clipped to a rectangle with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
	private static final float RADIUS_DP = 6f;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundCornerImageView(Context context) {
		super(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius in pixels is 6 dp times the screen density, e.g. 18 px at density 3.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		mRect.set(0, 0, w, h);
		// Without the reset, each resize would add another rectangle to the old outline.
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// The clip is undone by the save count, so it does not stay on the canvas for whatever is
		// drawn after this view.
		int save = canvas.save();
		canvas.clipPath(mPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
