package com.allavel.view.periscope;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The floating hearts of a live concert, in the live screens' warm colours.
 */
public class LiveFavorLayout extends FavorLayout {

	public LiveFavorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		colors = new int[] { Color.rgb(0xFF, 0x3B, 0x30), Color.rgb(0xFF, 0x6F, 0x91), Color.rgb(0xFF, 0x95, 0x00),
				Color.rgb(0xFF, 0xD6, 0x0A) };
	}
}
