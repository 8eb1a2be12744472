/*
 * Replaces a run of text with the same text drawn over a filled rounded box that is PADDING pixels
 * wider on each side. getSize reports that width to the text layout. draw then paints the box from
 * the line's top to its bottom, and the text over it.
 */
package com.allavel.view.clock;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text in textColor on a rounded box of backgroundColor, as on a flip clock's digit.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
	private static final float CORNER = 6f;
	private static final float PADDING = 4f;
	private int backgroundColor;
	private int textColor;

	public RoundedBackgroundSpan(int backgroundColor, int textColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// The width kept in the line is the text width plus padding on both sides, e.g. 20.4 px of
		// text gives round(28.4) = 28.
		return Math.round(paint.measureText(text, start, end) + 2 * PADDING);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
			int bottom, Paint paint) {
		// The paint is shared with the rest of the line, so its colour is saved here and put back
		// at the end.
		int color = paint.getColor();
		RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + 2 * PADDING, bottom);
		paint.setColor(backgroundColor);
		canvas.drawRoundRect(rect, CORNER, CORNER, paint);
		paint.setColor(textColor);
		canvas.drawText(text, start, end, x + PADDING, y, paint);
		paint.setColor(color);
	}
}
