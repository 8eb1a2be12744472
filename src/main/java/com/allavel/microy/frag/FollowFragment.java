/*
 * Shows two user lists in one pull-to-refresh list: users being followed and users who follow.
 * Tapping a tab sets mCurrentTab, and toggleTab swaps in that tab's adapter, fetching from the
 * server only while the adapter is empty. Pulling the list always refetches the current tab.
 * update sends a "focuslist" request with type "1" or "2", and the handler built for that tab
 * replaces the tab's rows on success and stops the refresh indicator when done. Tapping an avatar
 * maps the tapped view back to a row position and opens that user's profile.
 */
package com.allavel.microy.frag;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.huoxiu.ChatActivity;
import com.allavel.huoxiu.DashBoard;
import com.allavel.huoxiu.MicroyPref;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.UserActivity;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.view.PTRListView;
import com.allavel.model.UserModel;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class FollowFragment extends AbsFragment implements PTRListView.OnRefreshListener {

	private int mCurrentTab = 0;
	private View mFollowingView;
	private View mFollowedView;
	private FollowAdapter mFollowAdapter;
	private FollowAdapter mFollowedAdapter;
	private PTRListView mListView;
	private static final int FOLLOWING = 0;
	private static final int FOLLOWED = 1;
	private Timer timer;

	/**
	 * Each request gets its own handler, which puts the rows into the tab that asked for them,
	 * whichever tab is current when the response arrives.
	 */
	private AsyncHttpResponseHandler handler(final int tab) {
		return new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			// If the response is not a success, the tab keeps its previous rows; onFinish still
			// stops the indicator.
			JSONObject result = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(result)) {
				List<JSONObject> users = ApiHandler
						.parseList(result, "response");
				if (tab == FOLLOWING) {
					// Clearing first makes a reload replace the rows instead of appending to them;
					// the rows are then rebuilt in response order.
					mFollowAdapter.clear();
					for (JSONObject o : users) {
						mFollowAdapter.add(new UserModel(o));
					}
					mFollowAdapter.notifyDataSetChanged();
				} else {
					mFollowedAdapter.clear();
					for (JSONObject o : users) {
						mFollowedAdapter.add(new UserModel(o));
					}
					mFollowedAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onFinish() {
			// The HTTP library calls onFinish after both success and failure, so the pull
			// indicator does not stay spinning after an error.
			mListView.setRefreshComplete();

		}

	};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapters are built once per fragment instance, before any view exists, so rows
		// loaded earlier survive a recreated view and toggleTab does not refetch a tab that
		// already has rows.
		mFollowAdapter = new FollowAdapter();
		mFollowedAdapter = new FollowAdapter();
	}

	public void onDestory() {
		timer.cancel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.follow, null);
		root.findViewById(R.id.follow_back).setOnClickListener(this);
		root.findViewById(R.id.follow_menu).setOnClickListener(this);
		mFollowingView = root.findViewById(R.id.following);
		mFollowedView = root.findViewById(R.id.followed);
		mFollowingView.setOnClickListener(this);
		mFollowedView.setOnClickListener(this);
		mListView = (PTRListView) root.findViewById(R.id.follow_list);
		mListView.setOnRefreshListener(this);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This does not call the base version, so the front/back visibility step is replaced here
		// by loading the current tab; with mCurrentTab starting at 0, the first screen is the
		// following tab.
		toggleTab();
	}

	@Override
	public void onBackPressed() {
		((DashBoard) getActivity()).backHome();
	}

	@Override
	public void onClick(View v) {
		// The tab cases set mCurrentTab before toggleTab, because toggleTab reads it to choose the
		// adapter and the request type.
		switch (v.getId()) {
		case R.id.follow_back: {
			((DashBoard) getActivity()).backHome();
			break;
		}
		case R.id.follow_menu: {
			((DashBoard) getActivity()).showMenu(true);
			break;
		}

		case R.id.following: {
			mCurrentTab = FOLLOWING;
			toggleTab();
			break;
		}

		case R.id.followed: {
			mCurrentTab = FOLLOWED;
			toggleTab();
			break;
		}

		}
	}

	@Override
	public void onRefresh() {
		// This maps the tab to the server's type code: FOLLOWING sends "1", any other tab sends
		// "2". Unlike toggleTab, it refetches even when rows are present.
		if (mCurrentTab == FOLLOWING) {
			update("1");
		} else {
			update("2");
		}
	}

	private void toggleTab() {
		if (mCurrentTab == FOLLOWING) {
			mFollowingView.setSelected(true);
			mFollowedView.setSelected(false);
			mListView.setAdapter(mFollowAdapter);
			// For example, the first visit to a tab finds it empty, so it shows the spinner and
			// requests the tab. A later visit with rows only swaps the adapter. A tab whose
			// response had zero rows stays empty and is requested again on each visit.
			if (mFollowAdapter.isEmpty()) {
				mListView.setRefreshing();
				update("1");
			}
		} else {
			mFollowingView.setSelected(false);
			mFollowedView.setSelected(true);
			mListView.setAdapter(mFollowedAdapter);
			if (mFollowedAdapter.isEmpty()) {
				mListView.setRefreshing();
				update("2");
			}
		}
	}

	private void update(String type) {
		RequestParams params = new RequestParams();
		params.put("action", "focuslist");
		params.put("userid", MicroyPref.getUserId(getActivity()));
		params.put("type", type);
		// The handler's tab is derived from the same type string ("1" is FOLLOWING, anything else
		// is FOLLOWED). A late response therefore fills the tab that asked for it, even after the
		// user has switched tabs.
		mClient.get("http://service.example/mobile/apis/?", params, handler("1".equals(type) ? FOLLOWING : FOLLOWED));
	}

	/**
	 * Holds UserModel rows for one tab. add and clear do not refresh the list, so callers must
	 * call notifyDataSetChanged afterwards.
	 */
	private class FollowAdapter extends BaseAdapter {

		private List<UserModel> mList = new ArrayList<UserModel>();

		public FollowAdapter() {

		}

		public void add(UserModel user) {
			mList.add(user);
		}

		public void clear() {
			mList.clear();

		}

		public UserModel getUser(int pos) {
			return mList.get(pos);
		}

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
			// The position doubles as the row id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			// A view and its holder are built only when there is no recycled view. The avatar
			// listener is attached once per inflated row, and recycled rows reach their holder
			// through the tag.
			if (v == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.follow_item, null);
				ViewHolder holder = new ViewHolder();
				holder.mAvatarView = (ImageView) view
						.findViewById(R.id.follow_item_avatar);
				holder.mNameView = (TextView) view
						.findViewById(R.id.follow_item_name);
				holder.mAvatarView.setOnClickListener(mAvatarListener);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			UserModel user = mList.get(position);
			// The avatar image address is derived from the user id, so only mUserId and mNickName
			// are needed to draw a row.
			PhotoLoader.getIntance().bind(
					ApiHandler.getAvatar(user.mUserId), 
					holder.mAvatarView);
			holder.mNameView.setText(user.mNickName);
			return view;
		}
	}

	/**
	 * This expects the clicked view to sit exactly two levels below the list row. It climbs two
	 * parents and asks the list for that row's position, which callers index into the current
	 * tab's adapter.
	 */
	private int getIndexByView(View v) {
		ViewGroup r = (ViewGroup) v.getParent().getParent();
		return mListView.getPositionByView(r);
	}

	private View.OnClickListener mMessageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The unread count is zeroed and the adapter is notified so the row redraws before the
			// chat opens with the user's id and nickname.
			int pos = getIndexByView(v);
			UserModel user;
			if (mCurrentTab == FOLLOWING) {
				user = mFollowAdapter.getUser(pos);
				user.mUnRead = 0;
				mFollowAdapter.notifyDataSetChanged();
			} else {
				user = mFollowedAdapter.getUser(pos);
				user.mUnRead = 0;
				mFollowedAdapter.notifyDataSetChanged();
			}
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("user_id", user.mUserId);
			intent.putExtra("nickname", user.mNickName);
			startActivity(intent);
		}
	};

	private View.OnClickListener mAvatarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int pos = getIndexByView(v);
			UserModel user;
			// mCurrentTab picks the same adapter that toggleTab attached, so the position refers
			// to the rows on screen.
			if (mCurrentTab == FOLLOWING) {
				user = mFollowAdapter.getUser(pos);
			} else {
				user = mFollowedAdapter.getUser(pos);
			}
			Intent i = new Intent(getActivity(), UserActivity.class);
			i.putExtra("user_id", user.mUserId);
			startActivity(i);
		}
	};



	/**
	 * Caches the row's child views, found once per inflated row; getView fills only the avatar and
	 * the name.
	 */
	public static class ViewHolder {
		ImageView mAvatarView;
		TextView mNameView;
		TextView mOnLineView;
		TextView mShopView;
	}
}
