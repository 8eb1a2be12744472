/*
 * Builds a tipping list: a header with the singer name and a free-entry amount field, one
 * selectable row per entry of the sums string array, and a footer button that hands the chosen
 * amount, singer name and user id to a PayListener. Row clicks, touches and text changes post
 * messages to handler, which updates the field, the row highlight and the button label. The chosen
 * amount lives in charge and the highlighted row in lastView. The edit field and button are
 * captured into adapter fields when their holders are built, so handler relies on those holders
 * existing before its messages run.
 */
package com.allavel.huoxiu.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavel.common.Log;
import com.allavel.huoxiu.R;

public class RewardAdapter extends BaseMultipleItemAdapter{
    /**
     * Message codes for handler: refresh the label from the edit field, highlight a tapped amount
     * row, and switch to typed entry.
     */
    private final int INVALIDATE_EDIT = 0;
    private final int INVALIDATE_BTN = 1;
    private final int REQUEST_EDIT = 2;
    /**
     * Row labels loaded from R.array.sums; its length sets the content row count.
     */
    private String[] mSums;
    /**
     * Row currently highlighted; changeBg resets it when another row is picked, and REQUEST_EDIT
     * resets it when the edit field takes over.
     */
    private TextView lastView;
    /**
     * Amounts indexed by adapter position minus the header, so the row at position 1 maps to 6;
     * charge comes from here, while mSums only supplies the shown labels.
     */
    private int[] charges = {6,18,30,68,128,298};
    /**
     * Amount passed to PayListener.pay; set empty when the edit field is cleared.
     */
    private String charge = "";
    private String mSingerName = "";
    private String mUserid = "";
    private TextView rewardBtn;


    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
            // Caps input at six characters by deleting the character before the cursor, so typing
            // a seventh digit at the end removes it again; that deletion calls back here with six
            // characters and stops.
            if (arg0.length() > 6) {

                int start = editSum.getSelectionStart();
                int end = editSum.getSelectionEnd();
                editSum.getText().delete(start - 1, end);
                Toast.makeText(mContext, "超出最大限制", Toast.LENGTH_SHORT).show();
            }

            // Each change, the trimming deletion included, posts INVALIDATE_EDIT so the button
            // label follows the field.
            Message msg = handler.obtainMessage();
            msg.what = INVALIDATE_EDIT;
            msg.sendToTarget();
        };
    };
    private PayListener payListener;
    private EditText editSum;
    private Context mContext;

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case INVALIDATE_EDIT:
                    // An empty field clears charge and shows the bare label; otherwise the typed
                    // text becomes charge.
                    if (editSum.getText().length() == 0) {
                       charge = "";
                       rewardBtn.setText("打赏");
                    } else {
                        charge = editSum.getText().toString();
                        rewardBtn.setText("打赏 " + charge + " 元");
                    }
                    break;
                // Focuses the tapped row, greys the edit field, relabels the button with the
                // charge set before posting, highlights the row, and lets changeBg reset the
                // previous one.
                case INVALIDATE_BTN:
                    ((TextView) msg.obj).requestFocus();
                    editSum.setCursorVisible(false);
                    editSum.setTextColor(mContext.getResources().getColor(
                            R.color.color_e9e9e9));
                    rewardBtn.setText("打赏 "+charge+" 元");
                    ((TextView) msg.obj).setBackgroundDrawable(mContext
                            .getResources().getDrawable(R.drawable.reward_btn_press));
                    ((TextView) msg.obj).setTextColor(mContext.getResources()
                            .getColor(R.color.choice_subtitle));
                    changeBg((TextView) msg.obj);
                    break;
                // Restores the field's focus and colour and un-highlights lastView; the typed text
                // replaces charge only when non-empty, so an empty field keeps the last row's
                // amount on the label.
                case REQUEST_EDIT:
                    editSum.setCursorVisible(true);
                    editSum.requestFocus();
                    editSum.setTextColor(mContext.getResources().getColor(
                            R.color.black));
                    lastView.setBackgroundDrawable(mContext.getResources()
                            .getDrawable(R.drawable.reward_btn));
                    lastView.setTextColor(mContext.getResources().getColor(
                            R.color.choice_title));
                    if (editSum.getText().length() > 0) {
                        charge = editSum.getText().toString();
                    }
                    rewardBtn.setText("打赏 "+charge+" 元");

                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    public RewardAdapter(Context context) {
        super(context);
        mSums = context.getResources().getStringArray(R.array.sums);
        mContext = context;
        // One header and one footer around the sums rows.
        mHeaderCount = 1;
        mBottomCount = 1;
    }

    /**
     * Both extra constructors chain to the first, so mSums and the header and footer counts are
     * set whichever one is used.
     */
    public RewardAdapter(Context context,String singerName){
        this(context);
        mSingerName = singerName;
    }

    public RewardAdapter(Context context,String singerName,String userid){
        this(context);
        mSingerName = singerName;
        mUserid = userid;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder){
            ((HeaderViewHolder)holder).singerTv.setText(mSingerName);
            Log.v("ssss","mSingerName:"+mSingerName);
        }else if(holder instanceof ContentViewHolder){
        	((ContentViewHolder) holder).mTextView.setText(mSums[position- mHeaderCount]);
        	// Binding the first content row selects it as if tapped: charge becomes charges[0] and
        	// handler highlights the row.
        	if (position == 1) {
        		charge = charges[position-1]+"";

        		Message msg = handler.obtainMessage(INVALIDATE_BTN);
        		msg.obj = ((ContentViewHolder) holder).mTextView;
        		msg.sendToTarget();
        	}
        }else if (holder instanceof BottomViewHolder){

        }
    }

	@Override
	public RecyclerView.ViewHolder onCreateHeaderView(ViewGroup parent) {
		return new HeaderViewHolder(mLayoutInflater.inflate(R.layout.sum_head_item, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentView(ViewGroup parent) {
		return new ContentViewHolder(mLayoutInflater.inflate(R.layout.sum_content_item, parent, false));
	}

	@Override
	public RecyclerView.ViewHolder onCreateBottomView(ViewGroup parent) {
		return new BottomViewHolder(mLayoutInflater.inflate(R.layout.sum_foot_item, parent, false));
	}

	@Override
	public int getContentItemCount() {
		return mSums.length;
	}

	@Override
	public int getItemCount() {
		return super.getItemCount();
	}

	public class ContentViewHolder extends RecyclerView.ViewHolder{
        TextView mTextView;
        RelativeLayout contentCard;
		ContentViewHolder(View view) {
			super(view);
			mTextView = (TextView)view.findViewById(R.id.sumText);
			contentCard = (RelativeLayout)view.findViewById(R.id.content_card);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // Subtracting the single header row turns the row position into a charges
                    // index; charge is set before posting so INVALIDATE_BTN shows the new amount.
                    charge = charges[getPosition()-1]+"";
					Message msg = handler.obtainMessage(INVALIDATE_BTN);
					msg.obj = mTextView;
					msg.sendToTarget();
					Log.v("ssss","onClick--> position = "+getPosition());
				}

			});
		}
	}

	public class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout sum_headview;
        RelativeLayout sumView;
        TextView singerTv;
		HeaderViewHolder(View view) {
			super(view);
			sum_headview = (LinearLayout)view.findViewById(R.id.sum_headview);
			sumView = (RelativeLayout)view.findViewById(R.id.sumView);
			singerTv = (TextView)view.findViewById(R.id.singer_name);
			// The header's edit field is stored in the adapter field that handler and textWatcher
			// read.
			editSum = (EditText) view.findViewById(R.id.editSum);
			editSum.addTextChangedListener(textWatcher);
			editSum.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Message msg = handler.obtainMessage(REQUEST_EDIT);
					msg.sendToTarget();
                    // Returning false leaves the touch unconsumed, so the EditText still receives
                    // the event itself.
                    return false;
                }
            });

			// Tapping anywhere in the sum area also switches to typed entry.
			sumView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Message msg = handler.obtainMessage(REQUEST_EDIT);
					msg.sendToTarget();
				}
			});
        }

	}

	public class BottomViewHolder extends RecyclerView.ViewHolder {
        CardView footView;

		BottomViewHolder(View view) {
			super(view);
			footView = (CardView) view.findViewById(R.id.footView);
            // Stored in the adapter field so handler can rewrite the button label.
            rewardBtn = (TextView) view.findViewById(R.id.rewardBtn);

            view.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Sends the current charge, which is empty if the field was last cleared.
                   payListener.pay(charge , mSingerName , mUserid);
               }
           });
		}

	}

    /**
     * Resets the previous row's background and colour unless it is the same view, then records the
     * new one; picking the second row after the first resets the first.
     */
    private void changeBg(TextView textview) {
        if (lastView != null && lastView != textview) {
            lastView.setBackgroundDrawable(mContext.getResources().getDrawable(
                    R.drawable.reward_btn));
            lastView.setTextColor(mContext.getResources().getColor(
                    R.color.choice_title));
        }

        lastView = textview;

    }

    /**
     * Called from the footer click with the amount string, singer name and user id.
     */
    public interface PayListener{
        void pay(String price,String singerName,String userid);
    }

    public void setPayListener(PayListener payListener){
        this.payListener = payListener;
    }
}
