/*
 * Keeps a context and player controller for distortion adjustment, listens for clicks and focus
 * changes, and reports every touch and key event as not handled.
 */
package com.beltero.vrplayer.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.beltero.vrplayer.controllers.VrPlayerController;

public class DistortionAdjustmentView implements View.OnClickListener
, View.OnFocusChangeListener{
    private Context mContext;
    private VrPlayerController mContorller;
    private SeekBar[] mDistortionSeekBars;

    /**
     * Stores both arguments as given; the seek bar array stays null.
     */
    public DistortionAdjustmentView(Context context , VrPlayerController controller){
        mContext = context;
        mContorller = controller;

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFoucs) {

    }

    /**
     * Always returns false, so the touch event counts as not consumed.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    /**
     * Always returns false, so the key event counts as not consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
