package com.allavel.view.grobas.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that fills itself with its picture (centre crop) and, when set to load on create,
 * enlarges it a little and pans it slowly across the spare part, as its MovingAnimator says.
 */
public class MovingImageView extends ImageView {
	/** Extra enlargement that gives a moving picture room to pan. */
	private static final float MOVING_SCALE = 1.3f;
	private MovingAnimator movingAnimator = new MovingAnimator();
	private boolean loadOnCreate;
	private float scale, spareX, spareY;

	public MovingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public MovingAnimator getMovingAnimator() {
		return movingAnimator;
	}

	/** true: the picture moves as soon as it is shown; false: it stands still, centre cropped. */
	public void setLoadOnCreate(boolean loadOnCreate) {
		this.loadOnCreate = loadOnCreate;
		updateMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	private void updateMatrix() {
		movingAnimator.stop();
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		scale = Math.max((float) vw / dw, (float) vh / dh) * (loadOnCreate ? MOVING_SCALE : 1f);
		spareX = dw * scale - vw;
		spareY = dh * scale - vh;
		setPosition(0.5f);
		if (loadOnCreate) {
			movingAnimator.start();
		}
	}

	/** fraction 0 shows the start corner of the spare part, 1 the far one. */
	private void setPosition(float fraction) {
		int type = movingAnimator.direction;
		float fx = type == MovingAnimator.VERTICAL_MOVE ? 0.5f : fraction;
		float fy = type == MovingAnimator.HORIZONTAL_MOVE ? 0.5f : fraction;
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(-spareX * fx, -spareY * fy);
		setImageMatrix(matrix);
	}

	/**
	 * How the picture moves: movement type (AUTO_MOVE picks the direction with more room) and the
	 * number of passes (each one way; a negative number keeps it going).
	 */
	public class MovingAnimator {
		public static final int AUTO_MOVE = 0;
		public static final int HORIZONTAL_MOVE = 1;
		public static final int VERTICAL_MOVE = 2;
		public static final int DIAGONAL_MOVE = 3;
		private int movementType = AUTO_MOVE;
		private int direction = DIAGONAL_MOVE;
		private int repetition = -1;
		private ValueAnimator animator;

		public void setMovementType(int movementType) {
			this.movementType = movementType;
			updateMatrix();
		}

		public void setRepetition(int repetition) {
			this.repetition = repetition;
		}

		void start() {
			direction = movementType != AUTO_MOVE ? movementType : spareX >= spareY ? HORIZONTAL_MOVE : VERTICAL_MOVE;
			float room = Math.max(spareX, spareY);
			animator = ValueAnimator.ofFloat(0f, 1f);
			// About 30 pixels a second, at least 3 s a pass.
			animator.setDuration(Math.max(3000, (long) (room * 1000 / (30 * getResources().getDisplayMetrics().density))));
			animator.setRepeatMode(ValueAnimator.REVERSE);
			animator.setRepeatCount(repetition < 0 ? ValueAnimator.INFINITE : Math.max(0, repetition - 1));
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setPosition((Float) animation.getAnimatedValue());
				}
			});
			animator.start();
		}

		void stop() {
			if (animator != null) {
				animator.cancel();
				animator = null;
			}
		}
	}
}
