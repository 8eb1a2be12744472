/*
 * Shows a second reward list, built like RewardFragment but with 1 passed to both the adapter and
 * GetJson.getRewardInfo, and always fetched from offset 0. onCreateView inflates once and calls
 * preLoad, which fetches only on the first call where the view is prepared and isVisible is true.
 * getData shows the loading view for an empty list, hides the refresh layout and loads on a worker
 * thread into rewardInfos. mhandler then hides loading and either passes the records to the
 * adapter or shows nodata. Tapping the refresh layout repeats the fetch.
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

public class SendGiftFragment extends BaseFragment {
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
    /**
     * Runs on the Looper of the thread that created the fragment, so view changes happen there and
     * not on the worker thread that set rewardInfos.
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
        nodata = (TextView) view.findViewById(R.id.nodata);
        loading = (LinearLayout) view.findViewById(R.id.loading);
        layoutrefresh = (LinearLayout) view.findViewById(R.id.layoutrefresh);
        layoutrefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });
        // The adapter is created inside initView, before preLoad can call getData, so getItemCount
        // has an adapter to query.
        rewardHistoryAdapter = new RewardHistoryAdapter(getActivity(), new ArrayList<RewardInfo>(), 1);
        recyclerView.setAdapter(rewardHistoryAdapter);
    }

    @Override
    protected void preLoad() {
        // The first call with both flags set clears isPrepared, so the initial fetch runs once per
        // inflation.
        if (!isPrepared || !isVisible) {
            return;
        } else {
            isPrepared = false;
            getData();
        }
    }

    /**
     * 获取数据
     */
    public void getData() {
        Log.v("ssss", "token requested");
        // The loading view is shown only while the adapter holds no items.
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
                // Always requests from offset 0, so a refresh fetches the same starting records
                // again.
                rewardInfos = GetJson.getRewardInfo(getActivity(), userService.getLocalUserToken(getActivity()), 1, 0);
                if (rewardInfos != null && rewardInfos.size() > 0) {
                    // A null or empty result is reported as NO_DATA, which shows the nodata text.
                    message.what = GET_LIST_SUCCESS;
                } else {
                    message.what = NO_DATA;
                }
                message.sendToTarget();
            }
        });
        thread.start();
    }
}
