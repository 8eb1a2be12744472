/*
 * A gift-sending bar inflated from XML. Once inflation finishes it looks up its child views and
 * wires taps on the target label and on the count area to handlers. Each handler measures the
 * tapped view on screen and turns its position into an offset from the centre of Utils.getWidth()
 * and a distance up from Utils.getHeight(). It passes both values, with the view's width, to the
 * hosting activity.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allavel.huoxiu.KTVActivity;
import com.allavel.huoxiu.R;

import im.apollox.utils.Utils;

public class SendGiftBar extends LinearLayout
{
	private TextView         targetView;
	private Button           giveButton;
	private FrameLayout      countFrameLayout;
	private PopupWindow      giftnumWindow;
	private CheckBox         showgiftCheck;
	private LinearLayout     giftWrapper;
	private KTVActivity      mActivity;
	
	public SendGiftBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The cast requires the bar to be inflated inside that activity; any other context throws
		// ClassCastException while the view is being built.
		mActivity = (KTVActivity)context;
	}

	@Override
	protected void onFinishInflate()
	{
		// Runs after the XML children exist, so findViewById can find them here, which it cannot
		// do in the constructor.
		targetView = (TextView)findViewById(R.id.target_text);
		targetView.setOnClickListener(mOnTargetSelect);
		countFrameLayout = (FrameLayout) findViewById(R.id.count_edit_layout);
		countFrameLayout.setOnClickListener(mOnCountSelect);
		
		giveButton = (Button)findViewById(R.id.sendgift_button);
		giftWrapper = (LinearLayout)findViewById(R.id.send_gift_wrapper);
	}
	
	private OnClickListener mOnTargetSelect = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int offsetx ;
			int offsety ;
			int width = targetView.getWidth();
			int[] location = new int[2];
			targetView.getLocationOnScreen(location);
			// Offset of the label's centre from half of Utils.getWidth(). For a label at x=100
			// that is 200 wide, with a width of 1080, this gives 100 - 540 + 100 = -340.
			offsetx = location[0] - Utils.getWidth() / 2 + width / 2;
			// Distance measured upward from the label's top edge to Utils.getHeight().
			offsety = Utils.getHeight() - location[1];
			mActivity.showTarget(offsetx, offsety, width);
		}
	};
	
	private OnClickListener mOnCountSelect = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int offsetx ;
			int offsety ;
			int width = countFrameLayout.getWidth();
			int[] location = new int[2];
			// The same offset arithmetic as the target handler, applied to the count area.
			countFrameLayout.getLocationOnScreen(location);
			offsetx = location[0] - Utils.getWidth() / 2 + width / 2;
			offsety = Utils.getHeight() - location[1];
			mActivity.showGiftNum(offsetx, offsety, width);
		}
	};
	
	private OnClickListener mOnCheckedChange = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};

	private OnClickListener mOnSendClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		}
	};
}
