/*
 * Loads a list of image URLs with a "roomlist" request and shows them in a pull-to-refresh list
 * through a PhotoWallAdapter. request runs when the view is created and again on each pull.
 * mHandler copies the returned strings into the static Images.imageThumbUrls array, builds a new
 * adapter over that array and attaches it, then stops the refresh indicator in onFinish. Back
 * exits through DashBoard, and the menu button opens the side menu.
 */
package com.allavel.microy.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.allavel.huoxiu.DashBoard;
import com.allavel.huoxiu.R;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.microy.view.PTRListView;
import com.allavel.model.Images;
import com.allavel.model.PhotoWallAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class KTVListFragment extends AbsFragment implements AdapterView.OnItemClickListener, PTRListView.OnRefreshListener {

	private PTRListView mListView;
	private KTVListFragment self;
	private PhotoWallAdapter mAdapter;

	private AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(String content) {
			JSONObject result = ApiHandler.parse(content);
			if (ApiHandler.isSuccess(result)) {
				List<String> ktv = ApiHandler.parseStringList(result, "response");
				// A new array is sized to the response and filled in list order; for example,
				// three URLs fill indices 0 to 2. The static field then points at the new array,
				// while any earlier adapter keeps its old one.
				Images.imageThumbUrls = new String[ktv.size()];
				int i=  0;
				for(String o: ktv) {
					Images.imageThumbUrls[i] = o;
					i++;
				}
				
				// Inside the anonymous handler, this refers to the handler, so the fragment is
				// reached through self, which onCreate sets. The adapter receives the application
				// context, the list and the fragment.
				mAdapter = new PhotoWallAdapter(self.getActivity()
						.getApplicationContext(), 0, Images.imageThumbUrls,
						mListView, self);
				mListView.setAdapter(mAdapter);
			} else {
				// On a non-success response only a toast is shown; the adapter already attached,
				// if any, stays in place.
				showToast("没有主播");
			}
		}

		@Override
		public void onFinish() {
			mListView.setRefreshComplete();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		self = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ktvlist, null);
		mListView = (PTRListView) root.findViewById(R.id.list_ktv_content);
		root.findViewById(R.id.list_ktv_menu).setOnClickListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		request();
	}

	@Override
	public void onRefresh() {
		request();
	}

	@Override
	public void onBackPressed() {
		((DashBoard) getActivity()).exit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.list_ktv_menu) {
			((DashBoard) getActivity()).showMenu(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	private void request() {
		RequestParams params = new RequestParams();
		params.put("action", "roomlist");
		mClient.get("http://service.example/mobile/apis/?", params, mHandler);
	}

}
