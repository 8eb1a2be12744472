/*
 * Vertical gift tile that the constructor stacks as a 40dp icon, a black name line and an orange
 * price line. bindView fills all three from one PresentAdapter.Gift and loads the icon from its
 * resource URL through PhotoLoader.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavel.huoxiu.R;
import com.allavel.model.PresentAdapter;

import im.apollox.imageloader.PhotoLoader;
import im.apollox.utils.Utils;

public class GiftView extends LinearLayout {

	private ImageView mIcon;
	private TextView mName;
	private TextView mPrice;
	private Context thisContext;
	
	public GiftView(Context context) {
		this(context, null);
		this.thisContext = context;
	}

	public GiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.thisContext = context;
		setOrientation(VERTICAL);
		
		mIcon = new ImageView(context);
		LayoutParams p1 = new LayoutParams(Utils.dp2px(40), Utils.dp2px(40));
		p1.gravity = Gravity.CENTER_HORIZONTAL;
		p1.topMargin = Utils.dp2px(8);
		addView(mIcon, p1);
		
		mName = new TextView(context);
		mName.setTextSize(12);
		mName.setTextColor(0xff000000);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// mName and mPrice share this one params object, so both lines are wrap-content and
		// centered horizontally.
		params.gravity = Gravity.CENTER_HORIZONTAL;
		addView(mName, params);
		
		mPrice = new TextView(context);
		mPrice.setTextSize(12);
		mPrice.setTextColor(0xfffda029);
		addView(mPrice, params);
	}

	/**
	 * Rebinds the tile to a gift. The price line reads as the money_name string, a full-width
	 * colon and gift.mPrice, so a price of 50 ends in ：50.
	 */
	public void bindView(PresentAdapter.Gift gift) {
		PhotoLoader.getIntance().bind(gift.mResUrl, mIcon);
		mName.setText(gift.mName);
		// thisContext is the context either constructor was given.
		mPrice.setText(this.thisContext.getString(R.string.money_name)+"："+gift.mPrice);
	}

}
