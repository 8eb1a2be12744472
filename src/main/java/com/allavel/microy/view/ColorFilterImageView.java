/*
 * Intercepts setImageDrawable to wrap the given drawable in a StateDrawable built from a
 * one-element array, then passes that wrapper to ImageView in place of the original drawable.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ColorFilterImageView extends ImageView {


    public ColorFilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorFilterImageView(Context context) {
        this(context, null);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        StateDrawable newDrawable = new StateDrawable(new Drawable[]{drawable});
        super.setImageDrawable(newDrawable);
    }
}
