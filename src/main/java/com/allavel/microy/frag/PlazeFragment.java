/*
 * Shows a pull-to-refresh list of meetup posts loaded from a web API, and on a flipped back side a
 * form for publishing a new post. onCreateView wires both sides, the two spinners and a repeating
 * timer that calls onRefresh; onRefresh calls update, which sends a GET whose reply mHandler turns
 * into PlazeModel rows in mList for MyAdapter to draw. The form's cost buttons, date dialog and
 * spinners each store their choice in a field, and submit checks those fields and posts them.
 * isFrontSide is set after every flip and tells onViewCreated which side to restore. Row buttons
 * find their row through getIndexByView and open a chat or a user page.
 */
package com.allavel.microy.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.allavel.huoxiu.ChatActivity;
import com.allavel.huoxiu.DashBoard;
import com.allavel.huoxiu.MicroyPref;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.UserActivity;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.utils.PageFlipper;
import com.allavel.microy.view.DateTimePicker;
import com.allavel.microy.view.PTRListView;
import com.allavel.model.PlazeModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlazeFragment extends AbsFragment implements PTRListView.OnRefreshListener {
	/**
	 * DATE_TIME and END_TIME say which field the shared date dialog fills; mDateType holds the one
	 * picked by the last click.
	 */
	private static final int DATE_TIME = 0;
	private static final int END_TIME = 1;
	
	private PTRListView mListView;
	private MyAdapter mAdapter;
	private List<PlazeModel> mList;
	private EditText mLocationView;
	
	private int mDateType;
	
	private TextView mDateView, mEndView;
	/**
	 * Strings in "yyyy-MM-dd HH:mm" form set by the dialog; they stay null until picked, and
	 * submit refuses to post while either is empty.
	 */
	private String mDateTime, mEndTime;
	/**
	 * Built on the first showDialog call and reused after that, so its Set handler reads mDateType
	 * at click time.
	 */
	private Dialog mDatePicker;
	
	private View mCostAA, mCostFree;
	/**
	 * 0 selects the AA button and 1 the free button; the number is posted unchanged as the cost
	 * parameter.
	 */
	private int mCostType = 0;
	
	private Spinner mMaleCount, mFemaleCount;
	/**
	 * Spinner positions, not parsed counts; picking the third entry stores 2, and submit posts
	 * "2".
	 */
	private int mMale, mFemale;
	
	private Timer timer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made here and not in onCreateView, so fetched rows outlive a destroyed view and
		// onViewCreated can skip reloading them.
		mList = new ArrayList<PlazeModel>();
		mAdapter = new MyAdapter();
	}

	@Override
	public void onDestroyView() {
		// Stops the repeating refresh before the views its requests update are torn down.
		timer.cancel();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.plaze, null);

		mFrontSide = view.findViewById(R.id.plaze_front);
		mBackSide = view.findViewById(R.id.plaze_back);
		
		// Each flipit call switches sides; every caller updates isFrontSide right after, because
		// PageFlipper's side is not read back.
		mPageFlipper = new PageFlipper(mFrontSide, mBackSide);
		
		mListView = (PTRListView) view.findViewById(R.id.plaze_list);
		mLocationView = (EditText) view.findViewById(R.id.plaze_location);
		
		view.findViewById(R.id.plaze_home).setOnClickListener(this);
		view.findViewById(R.id.plaze_publish).setOnClickListener(this);
		view.findViewById(R.id.plaze_back_btn).setOnClickListener(this);
		view.findViewById(R.id.plaze_submit_btn).setOnClickListener(this);
		
		mCostAA = view.findViewById(R.id.plaze_cost_aa);
		mCostAA.setOnClickListener(this);
		
		mCostFree = view.findViewById(R.id.plaze_cost_free);
		mCostFree.setOnClickListener(this);
		
		mDateView = (TextView) view.findViewById(R.id.plaze_date_select);
		mDateView.setOnClickListener(this);
		
		mEndView = (TextView) view.findViewById(R.id.plaze_end_btn);
		mEndView.setOnClickListener(this);
		
		mMaleCount = (Spinner) view.findViewById(R.id.plaze_male_count);
		// Entries come from a string array resource; only the chosen index is kept, through
		// mMaleListener.
		ArrayAdapter<CharSequence> maleAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.male, R.layout.spinner_item);
		maleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMaleCount.setAdapter(maleAdapter);
		mMaleCount.setOnItemSelectedListener(mMaleListener);
		
		mFemaleCount = (Spinner) view.findViewById(R.id.plaze_female_count);
		ArrayAdapter<CharSequence> femaleAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.female, R.layout.spinner_item);
		femaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mFemaleCount.setAdapter(femaleAdapter);
		mFemaleCount.setOnItemSelectedListener(mFemaleListener);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);

		// reload the list every second
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				onRefresh();
			}
		};
		// The first run comes after 1000 ms and later runs every 1000 ms, each sending a new
		// plazelist GET.
		timer.schedule(task, 1000, 1000);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The views are newly inflated, so the back side gets its cost highlight and spinner
		// positions back from the saved fields.
		if (isFrontSide) {
			mFrontSide.setVisibility(View.VISIBLE);
			mBackSide.setVisibility(View.GONE);
			// The refresh indicator and a load run only when there are no rows yet.
			if (mList.isEmpty()) {
				mListView.setRefreshing();
				update();
			}
		} else {
			mFrontSide.setVisibility(View.GONE);
			mBackSide.setVisibility(View.VISIBLE);
			toggleCost();
			mMaleCount.setSelection(mMale);
			mFemaleCount.setSelection(mFemale);
		}
	}
	
	/**
	 * Back first returns from the form to the list, and only leaves for home from the list side.
	 */
	public void onBackPressed() {
		if (isFrontSide) {
			((DashBoard)getActivity()).backHome();
		} else {
			mPageFlipper.flipit();
			isFrontSide = true;
		}
	}
	
	/**
	 * One method handles every header and form button, since the fragment is the click listener
	 * for all of them.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.plaze_home) {
			((DashBoard)getActivity()).backHome();
		} else if (id == R.id.plaze_publish) {
			mPageFlipper.flipit();
			isFrontSide = false;
			// Applies the current mCostType so the form opens with the right cost button
			// highlighted.
			toggleCost();
		} else if (id == R.id.plaze_back_btn) {
			mPageFlipper.flipit();
			isFrontSide = true;
		} else if (id == R.id.plaze_submit_btn) {
			submit();
		} else if (id == R.id.plaze_cost_aa) {
			mCostType = 0;
			toggleCost();
		} else if (id == R.id.plaze_cost_free) {
			mCostType = 1;
			toggleCost();
		} else if (id == R.id.plaze_date_select) {
			// Set before showDialog because the dialog's Set handler uses it to pick which field
			// and label to fill.
			mDateType = DATE_TIME;
			showDialog();
		} else if (id == R.id.plaze_end_btn) {
			mDateType = END_TIME;
			showDialog();
		}
	}

	@Override
	public void onRefresh() {
		update();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void showDialog() {
		if (mDatePicker == null) {
			mDatePicker = new Dialog(getActivity());
			RelativeLayout dialogView = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.date_time_dialog, null);
			final DateTimePicker picker = (DateTimePicker) dialogView.findViewById(R.id.DateTimePicker);
			((Button) dialogView.findViewById(R.id.SetDateTime)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picker.clearFocus();
					// Both fields use this one pattern, so the two posted time strings share a
					// format.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					if (mDateType == DATE_TIME) {
						mDateTime = formatter.format(picker.getCalendar().getTime());
						mDateView.setText(mDateTime);
					} else {
						mEndTime = formatter.format(picker.getCalendar().getTime());
						mEndView.setText(mEndTime);
					}
			    	mDatePicker.dismiss();
				}
			});
							
			((Button) dialogView.findViewById(R.id.CancelDialog)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDatePicker.dismiss();
				}
			});
						
			// Android requires window features to be requested before setContentView; calling them
			// the other way round throws.
			mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDatePicker.setContentView(dialogView);
		}
		mDatePicker.show();
	}
	
	private AdapterView.OnItemSelectedListener mMaleListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Only the position is stored; submit reads this field rather than the spinner.
			mMale = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	private AdapterView.OnItemSelectedListener mFemaleListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			mFemale = position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * For a cost type of 0 or 1, exactly one of the two cost views ends up selected.
	 */
	private void toggleCost() {
		mCostAA.setSelected(mCostType == 0);
		mCostFree.setSelected(mCostType == 1);
	}
	
	private void update() {
		RequestParams params = new RequestParams();
		params.put("action", "plazelist");
		// The list request is tagged with the stored user id; the reply goes to mHandler.
		params.put("userid", MicroyPref.getUserId(getActivity()));
		mClient.get("http://service.example/iumobile/apis/?", params, mHandler);
	}
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			// Cleared before the success check, so a reply that parses as unsuccessful leaves an
			// empty list on screen.
			mList.clear();
			JSONObject response = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(response)) {
				List<JSONObject> list = ApiHandler.parseList(response, "response");
				for (JSONObject obj : list) {
					mList.add(new PlazeModel(obj));
				}
			}
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFinish() {
			// onFinish follows success and failure alike, so the pull indicator always stops.
			mListView.setRefreshComplete();
		}
	};
	
	/**
	 * Checks run in order (address, start time, end time); the first empty one shows a toast and
	 * nothing is sent.
	 */
	private void submit() {
		String address = mLocationView.getText().toString().trim();
		if (TextUtils.isEmpty(address)) {
			showToast(R.string.date_location_hint);
		} else if (TextUtils.isEmpty(mDateTime)) {
			showToast("请选择约唱时间");
		} else if (TextUtils.isEmpty(mEndTime)) {
			showToast("请选择报名截止时间");
		} else {
			RequestParams params = new RequestParams();
			params.put("action", "plazepost");
			params.put("userid", MicroyPref.getUserId(getActivity()));
			params.put("address", address);
			params.put("cost", String.valueOf(mCostType));
			params.put("actiondate", mDateTime);
			params.put("endtime", mEndTime);
			params.put("female", String.valueOf(mFemale));
			params.put("male", String.valueOf(mMale));
			mClient.post("http://service.example/iumobile/apis/?", params, mSubmitHandler);
		}
	}
	
	private AsyncHttpResponseHandler mSubmitHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			JSONObject response = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(response)) {
				showToast("发布成功！");
			}
		}
	};

	private View.OnClickListener mMessageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = getIndexByView(v);
			PlazeModel model = mList.get(position);
			// Chat opens only when the post's model is marked as followed; otherwise a toast
			// explains and nothing opens.
			if (!model.getIsFav()) {
				showToast("发私信前，请先关注对方");
			} else {
				Intent i = new Intent(getActivity(), ChatActivity.class);
				i.putExtra("user_id", model.getUserid());
				i.putExtra("nickname", model.getNickName());
				startActivity(i);
			}
		}
	};
	
	private View.OnClickListener mAvatarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getIndexByView(v);
			PlazeModel model = mList.get(position);
			Intent i = new Intent(getActivity(), UserActivity.class);
			i.putExtra("user_id", model.getUserid());
			startActivity(i);
		}
	};
	
	// the clicked view's grandparent is the list row
	private int getIndexByView(View v) {
		// If the date_item layout changes this nesting, the cast or the position lookup stops
		// finding the row.
		ViewGroup view = (ViewGroup) v.getParent().getParent();
		return mListView.getPositionByView(view);
	}
	
	/**
	 * Cached in the row's tag so findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		ImageView mAvatarView;
		TextView mNameView;
		TextView mDateView;
		TextView mCountView;
		TextView mRegisterView;
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Click listeners are attached only on inflation; they find the position at click
			// time, so recycled rows still open the right model.
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(R.layout.date_item, null);
				ViewHolder holder = new ViewHolder();
				holder.mAvatarView = (ImageView) view.findViewById(R.id.date_item_avatar);
				holder.mNameView = (TextView) view.findViewById(R.id.date_item_name);
				holder.mDateView = (TextView) view.findViewById(R.id.date_item_date);
				holder.mCountView = (TextView) view.findViewById(R.id.date_item_count);
				holder.mRegisterView = (TextView) view.findViewById(R.id.date_item_register);
				holder.mAvatarView.setOnClickListener(mAvatarListener);
				view.findViewById(R.id.date_item_message).setOnClickListener(mMessageListener);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			PlazeModel model = mList.get(position);
			PhotoLoader.getIntance().bind(model.getUrl(), holder.mAvatarView);
			// The name view holds the post's address.
			holder.mNameView.setText(model.getAddress());
			holder.mDateView.setText("日期：" + model.getTime());
			// With a male count of 2, a female count of 3 and cost type 0, this reads "人数：2男3女
			// 费用：0".
			holder.mCountView.setText("人数：" + model.getMaleCount() + "男" + 
					model.getFemaleCount() + "女" + " 费用：" + model.getCostType());
			holder.mRegisterView.setText("报名截止：" + model.getEndTime());
			return view;
		}
		
	}
}
