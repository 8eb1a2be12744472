/*
 * Tracks whether the state set holds state_pressed and, only when that flips, multiplies all
 * layers by grey or clears the filter.
 */
package com.allavel.microy.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Draws its layers darkened while the view is pressed.
 */
public class StateDrawable extends LayerDrawable {

	private boolean mPressed;

	public StateDrawable(Drawable[] layers) {
		super(layers);
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean pressed = false;
		for (int s : states) {
			if (s == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		boolean changed = super.onStateChange(states);
		if (pressed == mPressed) {
			return changed;
		}
		mPressed = pressed;
		if (pressed) {
			setColorFilter(0xff999999, PorterDuff.Mode.MULTIPLY);
		} else {
			clearColorFilter();
		}
		// True asks for a redraw, since the filter changed.
		return true;
	}

	@Override
	public boolean isStateful() {
		// Without this the view never passes its states down, so onStateChange would not run.
		return true;
	}
}
