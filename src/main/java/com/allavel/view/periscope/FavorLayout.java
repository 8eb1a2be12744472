/*
 * Each addFavor call adds a new heart glyph at the bottom centre and fades and grows it in over
 * 200 ms. It then moves the heart for 3 s along the curve a BezierEvaluator gives from two random
 * control points, from its start to a random point on the top edge, fading it out, and removes it
 * when the sequence ends. Each heart's colour is picked at random from colors, which a subclass
 * may replace.
 */
package com.allavel.view.periscope;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Floating hearts for likes: each addFavor() pops a heart up at the bottom centre, which then
 * drifts to the top along a random Bezier curve, fading out, and is removed.
 */
public class FavorLayout extends RelativeLayout {
	/**
	 * Each heart picks one of these at random, and a subclass may assign its own array in its
	 * constructor.
	 */
	protected int[] colors = { Color.rgb(0xFF, 0x4F, 0x6E), Color.rgb(0xFF, 0xB3, 0x00), Color.rgb(0x4C, 0xAF, 0xFF),
			Color.rgb(0x7E, 0xD3, 0x21) };
	private Random random = new Random();

	public FavorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFavor() {
		final TextView heart = new TextView(getContext());
		heart.setText("\u2665");
		heart.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
		heart.setTextColor(colors[random.nextInt(colors.length)]);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		addView(heart, lp);
		// The heart is measured at once so its size is known for the path before any layout.
		heart.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		int w = getWidth(), h = getHeight();
		int hw = heart.getMeasuredWidth(), hh = heart.getMeasuredHeight();
		// The start is the heart's bottom-centre spot in this layout's coordinates, e.g. a 1080 by
		// 1920 layout and a 60 by 80 heart give (510, 1840).
		PointF start = new PointF((w - hw) / 2f, h - hh);
		// Math.max(1, ...) keeps nextInt's bound positive when the layout has no size yet or is
		// narrower than the heart.
		PointF end = new PointF(random.nextInt(Math.max(1, w - hw)), 0);
		// The first control point lies in the lower half and the second in the upper half, so the
		// curve climbs.
		PointF control1 = new PointF(random.nextInt(Math.max(1, w)), h / 2f + random.nextInt(Math.max(1, h / 2)));
		PointF control2 = new PointF(random.nextInt(Math.max(1, w)), random.nextInt(Math.max(1, h / 2)));

		AnimatorSet enter = new AnimatorSet();
		enter.playTogether(ObjectAnimator.ofFloat(heart, View.ALPHA, 0.2f, 1f),
				ObjectAnimator.ofFloat(heart, View.SCALE_X, 0.2f, 1f), ObjectAnimator.ofFloat(heart, View.SCALE_Y, 0.2f, 1f));
		enter.setDuration(200);

		ValueAnimator path = ValueAnimator.ofObject(new BezierEvaluator(control1, control2), start, end);
		path.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				PointF point = (PointF) animation.getAnimatedValue();
				// Layout keeps the heart at its start; the translation carries it along the curve.
				heart.setTranslationX(point.x - heart.getLeft());
				heart.setTranslationY(point.y - heart.getTop());
				// Alpha drops to 0 as the path animation completes.
				heart.setAlpha(1f - animation.getAnimatedFraction());
			}
		});
		path.setInterpolator(new AccelerateDecelerateInterpolator());
		path.setDuration(3000);

		AnimatorSet all = new AnimatorSet();
		all.playSequentially(enter, path);
		all.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Finished hearts are removed so they do not pile up as children.
				removeView(heart);
			}
		});
		all.start();
	}
}
