/*
 * Shows a list of reward records fetched for the logged-in user. onCreateView inflates the layout
 * once and calls preLoad, which starts getData the first time the view is both prepared and
 * visible. Tapping the refresh layout calls getData(0) again. getData shows a loading view when
 * the list is empty and fetches on a worker thread into the shared rewardInfos field. It then
 * posts a message to mhandler, which hides the loading view and either hands the records to the
 * adapter or shows the nodata text.
 */
package com.allavel.huoxiu.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavel.common.Log;
import com.allavel.common.entity.RewardInfo;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.adapter.RewardHistoryAdapter;
import com.allavel.utils.GetJson;
import com.allavel.utils.user.UserService;

import java.util.ArrayList;

public class RewardFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RewardHistoryAdapter rewardHistoryAdapter;
    private TextView nodata;
    private View rootView = null;
    private boolean isPrepared = false;
    private UserService userService;
    private LinearLayout layoutrefresh = null;
    private LinearLayout loading = null;
    private final int GET_LIST_SUCCESS = 0;
    private final int NO_DATA = 1;
    private ArrayList<RewardInfo> rewardInfos = null;
    private boolean loadMore = false;
    /**
     * Receives the worker thread's result on the Looper of the thread that created the fragment,
     * where the views may be changed; rewardInfos is read here after the worker has set it.
     */
    Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GET_LIST_SUCCESS:
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    rewardHistoryAdapter.addAll(rewardInfos);
                    break;
                case NO_DATA:
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    nodata.setVisibility(View.VISIBLE);
                // NO_DATA falls through to default, which only breaks.
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.reward_fragment, null);
            initView(rootView);
            userService = UserService.getInstance();
            isPrepared = true;
            preLoad();
        }
        return rootView;
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The 0 passed here matches the 0 given to GetJson.getRewardInfo in getData;
        // SendGiftFragment passes 1 in both places.
        rewardHistoryAdapter = new RewardHistoryAdapter(getActivity(), new ArrayList<RewardInfo>(), 0);
        recyclerView.setAdapter(rewardHistoryAdapter);
        nodata = (TextView) view.findViewById(R.id.nodata);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        layoutrefresh = (LinearLayout) view.findViewById(R.id.layoutrefresh);
        layoutrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData(0);
            }
        });
    }

    @Override
    protected void preLoad() {
        // The first call with both flags set clears isPrepared, so the initial fetch runs only
        // once per inflation.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            isPrepared = false;
            getData(0);
        }
    }

    /**
     * 获取数据
     */
    public void getData(final int start) {
        Log.v("ssss", "token requested");
        // The loading view is shown only while the adapter holds no items, so a refresh over an
        // existing list runs without covering it.
        boolean islist = (rewardHistoryAdapter == null || rewardHistoryAdapter.getItemCount() == 0);
        if (islist) {
            if (loading != null && loading.getVisibility() != View.VISIBLE) {
                loading.setVisibility(View.VISIBLE);
            }
        }
        // The refresh layout is hidden while a request runs.
        if (layoutrefresh != null && layoutrefresh.getVisibility() == View.VISIBLE) {
            layoutrefresh.setVisibility(View.GONE);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = mhandler.obtainMessage();
                // The request runs on this worker thread, with start as its last argument and the
                // token taken from UserService's local storage.
                rewardInfos = GetJson.getRewardInfo(getActivity(), userService.getLocalUserToken(getActivity()), 0, start);
                if (rewardInfos != null && rewardInfos.size() > 0) {
                    // loadMore is set only by a successful fetch with start above zero, and any
                    // null or empty result clears it; a successful fetch from 0 leaves it as it
                    // was.
                    if (start > 0) {
                        loadMore = true;
                    }
                    message.what = GET_LIST_SUCCESS;
                } else {
                    loadMore = false;
                    message.what = NO_DATA;
                }
                // Delivers the message to mhandler, from which it was obtained.
                message.sendToTarget();
            }
        });
        thread.start();
    }
}
