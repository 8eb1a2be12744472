/*
 * Computes a point on a cubic Bezier curve for a property animator, where the animation supplies
 * the start and end points and the constructor fixes the two inner control points.
 */
package com.allavel.view.periscope;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {
	
	private PointF pointF1;
	private PointF pointF2;
	
	public BezierEvaluator(PointF pointF1, PointF pointF2) {
		this.pointF1 = pointF1;
		this.pointF2 = pointF2;
	}
	
	@Override
	public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
		// At fraction 0.5, timeLeft is 0.5, so the four weights are 0.125, 0.375, 0.375 and 0.125.
		// At fraction 0 only startValue remains, and at 1 only endValue remains.
		float timeLeft = 1.0f - fraction;
		PointF point = new PointF();
		
		point.x = timeLeft * timeLeft * timeLeft * (startValue.x)
				+ 3 * timeLeft * timeLeft * fraction * (pointF1.x)
				+ 3 * timeLeft * fraction * fraction * (pointF2.x)
				+ fraction * fraction * fraction * (endValue.x);
		
		point.y = timeLeft * timeLeft * timeLeft * (startValue.y)
				+ 3 * timeLeft * timeLeft * fraction * (pointF1.y)
				+ 3 * timeLeft * fraction * fraction * (pointF2.y)
				+ fraction * fraction * fraction * (endValue.y);
		
		return point;
	}

}
