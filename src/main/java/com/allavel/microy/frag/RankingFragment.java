/*
 * Shows one of three ranking lists in a single pull-to-refresh list and swaps adapters by tab.
 * mCurrentTab picks the tab; toggleTab highlights its header, sets the matching adapter and loads
 * it once when empty, while onRefresh reloads the current tab. All requests share mHandler, which
 * reads the "action" field of the reply to choose the adapter to fill. Item clicks take the user
 * id from the current tab's adapter and open UserActivity.
 */
package com.allavel.microy.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.allavel.huoxiu.DashBoard;
import com.allavel.huoxiu.MicroyPref;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.UserActivity;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.view.PTRListView;
import com.allavel.model.RicherAdapter;
import com.allavel.model.ShowerAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class RankingFragment extends AbsFragment implements PTRListView.OnRefreshListener {
	/**
	 * Tab indexes for mCurrentTab; the third tab uses a second ShowerAdapter, mShowAdapter2.
	 */
	private static final int SHOW_TAB = 0;
	private static final int RICH_TAB = 1;
	private static final int GIFT_TAB = 2;
	
	private PTRListView mListView;
	/**
	 * Made in onCreate so each tab keeps its own rows across view rebuilds and tab switches.
	 */
	private ShowerAdapter mShowAdapter, mShowAdapter2;
	private RicherAdapter mRichAdapter;
	
	private View mStarView, mRichView, mGiftView;
	/**
	 * The highlighted tab view; changeView deselects it before selecting the next one.
	 */
	private View mCurrentView;
	
	private int mCurrentTab = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowAdapter = new ShowerAdapter(getActivity());
		mShowAdapter2 = new ShowerAdapter(getActivity());
		mRichAdapter = new RicherAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranking, null);
		view.findViewById(R.id.ranking_back).setOnClickListener(this);
		view.findViewById(R.id.ranking_menu).setOnClickListener(this);
		
		mStarView = view.findViewById(R.id.ranking_star);
		mStarView.setOnClickListener(this);
		
		mRichView = view.findViewById(R.id.ranking_rich);
		mRichView.setOnClickListener(this);
		
		mGiftView = view.findViewById(R.id.ranking_gift);
		mGiftView.setOnClickListener(this);
		
		mListView = (PTRListView) view.findViewById(R.id.rank_list);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(mListener);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Each new view reapplies the current tab, which also puts its adapter on the list.
		toggleTab();
	}

	@Override
	public void onRefresh() {
		// Only the gift list sends the user id; the other two lists send no userid parameter.
		if (mCurrentTab == SHOW_TAB) {
			update("showerlist", null);
		} else if (mCurrentTab == RICH_TAB) {
			update("richerlist", null);
		} else {
			update("giftlist", MicroyPref.getUserId(getActivity()));
		}
	}
	
	@Override
	public void onBackPressed() {
		((DashBoard)getActivity()).backHome();
	}
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (vid == R.id.ranking_back) {
			((DashBoard)getActivity()).backHome();
		} else if (vid == R.id.ranking_menu) {
			((DashBoard)getActivity()).showMenu(true);
		} else if (vid == R.id.ranking_star) {
			mCurrentTab = SHOW_TAB;
			toggleTab();
		} else if (vid == R.id.ranking_rich) {
			mCurrentTab = RICH_TAB;
			toggleTab();
		} else if (vid == R.id.ranking_gift) {
			mCurrentTab = GIFT_TAB;
			toggleTab();
		}
	}
	
	private AdapterView.OnItemClickListener mListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			Intent i = new Intent(getActivity(), UserActivity.class);
			String userid;
			if (mCurrentTab == SHOW_TAB) {
				userid = mShowAdapter.getItem(pos).mUserId;
			} else if (mCurrentTab == RICH_TAB) {
				userid = mRichAdapter.getItem(pos).mUserId;
			} else {
				userid = mShowAdapter2.getItem(pos).mUserId;
			}
			i.putExtra("user_id", userid);
			startActivity(i);
		}
	};
	
	
	
	private void changeView(View v) {
		// Null on the first call, so the first tab is only selected and nothing is cleared.
		if (mCurrentView != null) {
			mCurrentView.setSelected(false);
		}
		mCurrentView = v;
		mCurrentView.setSelected(true);
	}
	
	private void toggleTab() {
		if (mCurrentTab == SHOW_TAB) {
			changeView(mStarView);
			mListView.setAdapter(mShowAdapter);
			// Loads only when the adapter is empty; later reloads come from pull-to-refresh.
			if (mShowAdapter.getCount() == 0) {
				mListView.setRefreshing();
				update("showerlist", null);
			}
		} else if (mCurrentTab == RICH_TAB) {
			changeView(mRichView);
			mListView.setAdapter(mRichAdapter);
			if (mRichAdapter.getCount() == 0) {
				mListView.setRefreshing();
				update("richerlist", null);
			}
		} else {
			changeView(mGiftView);
			mListView.setAdapter(mShowAdapter2);
			if (mShowAdapter2.getCount() == 0) {
				mListView.setRefreshing();
				update("giftlist", MicroyPref.getUserId(getActivity()));
			}
		}
	}
	
	private void update(String action, String id) {
		RequestParams params = new RequestParams();
		params.put("action", action);
		// A null id leaves out the userid parameter completely.
		if (id != null) {
			params.put("userid", id);
		}
		mClient.get("http://service.example/iumobile/apis/?", params, mHandler);
	}
	
	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(String content) {
			JSONObject response = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(response)) {
				// Any action other than showerlist or richerlist, a missing one included, fills
				// mShowAdapter2.
				String action = ApiHandler.parseString(response, "action");
				List<JSONObject> list = ApiHandler.parseList(response, "response");
				if ("showerlist".equals(action)) {
					// Cleared before adding, so each reply replaces the tab's rows instead of
					// appending to them.
					mShowAdapter.clear();
					for (JSONObject obj : list) {
						mShowAdapter.add(new ShowerAdapter.ShowerModel(obj));
					}
					mShowAdapter.notifyDataSetChanged();
				} else if ("richerlist".equals(action)) {
					mRichAdapter.clear();
					for (JSONObject obj : list) {
						mRichAdapter.add(new RicherAdapter.RicherModel(obj));
					}
					mRichAdapter.notifyDataSetChanged();
				} else {
					mShowAdapter2.clear();
					for (JSONObject obj : list) {
						mShowAdapter2.add(new ShowerAdapter.ShowerModel(obj));
					}
					mShowAdapter2.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFinish() {
			// Runs after success or failure, so the pull indicator stops either way.
			mListView.setRefreshComplete();
		}
	};
}
