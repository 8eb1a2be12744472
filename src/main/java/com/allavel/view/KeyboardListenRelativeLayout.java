package com.allavel.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard opens (KEYBOARD_STATE_SHOW) or closes again
 * (KEYBOARD_STATE_HIDE), judged from the visible part of the given dialog's window.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
	public static final int KEYBOARD_STATE_SHOW = -3;
	public static final int KEYBOARD_STATE_HIDE = -2;

	private IOnKeyboardStateChangedListener mListener;
	private boolean mKeyboardShown;

	public interface IOnKeyboardStateChangedListener {
		void onKeyboardStateChanged(int state);
	}

	public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener, Dialog dialog) {
		mListener = listener;
		final View decor = dialog.getWindow().getDecorView();
		decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect visible = new Rect();
				decor.getWindowVisibleDisplayFrame(visible);
				int screenHeight = getResources().getDisplayMetrics().heightPixels;
				// More than a quarter of the screen hidden below the window means a keyboard.
				boolean shown = screenHeight - visible.bottom > screenHeight / 4;
				if (shown != mKeyboardShown) {
					mKeyboardShown = shown;
					if (mListener != null) {
						mListener.onKeyboardStateChanged(shown ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
					}
				}
			}
		});
	}
}
