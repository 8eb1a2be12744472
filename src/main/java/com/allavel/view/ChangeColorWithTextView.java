package com.allavel.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allavel.huoxiu.R;

/**
 * A tab title whose colour slides from its android:textColor (alpha 0) to app:selectColor
 * (alpha 1), following the pager between two tabs.
 */
public class ChangeColorWithTextView extends TextView {
	private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
	private int normalColor;
	private int selectColor;

	public ChangeColorWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalColor = getCurrentTextColor();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorWithTextView);
		selectColor = a.getColor(R.styleable.ChangeColorWithTextView_selectColor, 0xFFE8453C);
		a.recycle();
	}

	public void setIconAlpha(float alpha) {
		setTextColor((Integer) EVALUATOR.evaluate(Math.max(0f, Math.min(1f, alpha)), normalColor, selectColor));
	}
}
