/*
 * Shows a pull-to-refresh list of live-room entries beneath a header holding an auto-scrolling ad
 * banner. getData fetches one page on a worker thread through GetJson.getDailyList and posts the
 * result to mhandler, which on the main thread replaces or appends rows and rebuilds the banner.
 * DailyAdapter.getView requests the next page when the second-to-last row is drawn, so paging is
 * driven by drawing rather than by a scroll listener. The fields start, ads and loadAd are shared
 * by these paths and decide the paging offset and whether the banner is rebuilt. A second handler,
 * mHandler, advances the banner every three seconds until onDestroy, and AdPageAdapter maps its
 * huge page range onto two sets of ad image views.
 */
package com.allavel.huoxiu.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.allavel.common.entity.DailyInfo;
import com.allavel.common.entity.DailyItem;
import com.allavel.huoxiu.R;
import com.allavel.utils.GetJson;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.StringUtil;
import com.allavel.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DailyFragment extends BaseFragment  {
    /**
     * Cached across onCreateView calls, so the layout is inflated and initView runs only once per
     * fragment instance.
     */
    private View rootview;
    private Display display;
    public PullToRefreshListView mPullRefreshListView;
    private LinearLayout loading = null;
    private LinearLayout nomoredata;
    private RelativeLayout list_rl = null;

    public static final String ARGUMENT = "argument";
    private String TAG ="DailyFragment";
    private DailyAdapter dailyAdapter;
    private DailyItem dailyItem;
    private ImageView[] mDots;
    private RelativeLayout dotView;

    private LinearLayout layoutrefresh;

    /**
     * Values for Message.what sent from the getData worker thread to mhandler; REFRESH_LIST
     * replaces the list, GET_LIST_SUCCESS appends, NO_DATA ends loading without touching rows.
     */
    private final int GET_LIST_SUCCESS = 0;
    private final int NO_DATA = 1;
    private final int REFRESH_LIST = 2;
    private final int GETDATA = 3;
    /**
     * Offset of the last page requested by getView's paging trigger; mhandler resets it to 0 on
     * REFRESH_LIST so paging can start again.
     */
    private int start = 0;
    private ArrayList<DailyInfo> dailyInfos;
    private boolean isLoadView;
    private ArrayList<DailyInfo.ad> ads = new ArrayList<DailyInfo.ad>();
    /**
     * True only while the user drags the list; a fling leaves it as it was, so onScroll keeps
     * reporting direction through a fling that began with a drag.
     */
    private boolean scrollFlag = false;
    private int lastVisibleItemPosition = 0;
    private boolean isPrepared;
    private View footerView = null;
    private View headView = null;
    private ViewPager viewpager;
    private AdPageAdapter adapter;
    /**
     * Two rows of ad views, each holding one view per ad. The same outer array is handed to
     * AdPageAdapter, so initPageAdapter's new rows reach the adapter without building a new one.
     */
    private ImageView[][] mImageViews = new ImageView[2][];
    private LinearLayout dotslayout;
    /**
     * Interval in milliseconds between automatic banner page turns.
     */
    private final long delay = 3000;
    private final int AUTO = 0;
    private RelativeLayout adview;
    /**
     * When true, the next successful page replaces ads; it is set on refresh and cleared once a
     * non-empty ad list is shown, so appended pages keep the current banner.
     */
    private boolean loadAd = true;
    private AdPageChangeListener adPageChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgentWrapper.onEvent(getActivity(), "xianchang_resume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null check keeps re-attachment from inflating twice; preLoad runs here right after
        // initView so the views it needs already exist.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.daily_activity, container, false);
            loading = (LinearLayout) rootview.findViewById(R.id.loading);
            initView();
            isPrepared = true;
            isVisible = true;
            preLoad();
        }
        return rootview;
    }

    @Override
    protected void preLoad() {
        // Loads only when both flags are set; clearing isPrepared afterwards means later calls
        // from the base class do not fetch page 0 again.
        if(!isPrepared||!isVisible){
            return;
        }
        // display must be set before any rows are drawn, because getView sizes each row from its
        // width; it is assigned before the first fetch starts.
        this.display = getActivity().getWindowManager().getDefaultDisplay();
        isPrepared = false;
        getData(0,true);
    }

    private void initView() {
        mPullRefreshListView = (PullToRefreshListView) rootview.findViewById(R.id.daily_lv);
        mPullRefreshListView.requestFocus();
        footerView = View.inflate(getActivity(),R.layout.footview,null);
        nomoredata = (LinearLayout) footerView.findViewById(R.id.nomoredata);
        // Adding the footer before setAdapter keeps it in the wrapped list; it holds the "no more
        // data" and page-loading indicators that getData and mhandler toggle.
        mPullRefreshListView.getRefreshableView().addFooterView(footerView, null, false);

        headView = View.inflate(getActivity(),R.layout.daily_headview,null);
        mPullRefreshListView.getRefreshableView().addHeaderView(headView, null, false);
        dailyAdapter = new DailyAdapter(getActivity(),R.layout.daily_item,new ArrayList<DailyInfo>());
        mPullRefreshListView.setAdapter(dailyAdapter);
        // 设置PullToRefresh下拉刷新监听事件
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getData(0,true);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position counts the rows placed ahead of the data, including headView,
                // so 2 is subtracted: a click at position 2 opens adapter item 0.
                MobclickAgentWrapper.onEvent(getActivity(),"dailyRoom_click","room_"+dailyAdapter.getItem(position - 2).getSingerName());
                OpenActivity.open(getActivity(),dailyAdapter.getItem(position - 2).getAction());
            }
        });
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only the idle and touch-scroll states change the flag; the fling state is
                // ignored on purpose of the rule above.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    scrollFlag = false;
                }else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
                    scrollFlag = true;
                }
            }
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reports direction only when the first visible row changes: moving from row 3 to
                // row 5 calls tabScroll(true) and stores 5; staying on 5 returns early without
                // updating anything.
                if(scrollFlag){
                    if (firstVisibleItem > lastVisibleItemPosition) {
                        onEventListener.tabScroll(true);
                    }else if (firstVisibleItem < lastVisibleItemPosition) {
                        onEventListener.tabScroll(false);
                    }else
                        return;
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
        list_rl = (RelativeLayout) rootview.findViewById(R.id.list_rl);
        loading = (LinearLayout) rootview.findViewById(R.id.loading);
        layoutrefresh = (LinearLayout) rootview.findViewById(R.id.layoutrefresh);
        TextView refreshbutton = (TextView) rootview.findViewById(R.id.refreshbutton);
        if(refreshbutton!=null) {
            refreshbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getData(0, true);
                }
            });
        }
        // The banner views live in headView, so they scroll with the list.
        viewpager = (ViewPager)headView.findViewById(R.id.viewpager);
        adview = (RelativeLayout)headView.findViewById(R.id.adview);
        dotslayout = (LinearLayout)headView.findViewById(R.id.dotslayout);
        dotView = (RelativeLayout)headView.findViewById(R.id.dotView);
        adapter = new AdPageAdapter(mImageViews);
        viewpager.setAdapter(adapter);
        // ads is still empty here, so this selects page 0; the first AUTO message is then queued,
        // and mHandler keeps re-posting it every delay milliseconds.
        viewpager.setCurrentItem(ads.size()*50);
        //让ViewPager开始滚动
        mHandler.sendEmptyMessageDelayed(AUTO,delay);
    }

    /**
     * 获取直播间数据
     */
    public void getData(final int start, final boolean refresh) {
        // Prepares the UI for a request and starts the fetch thread. The full-screen spinner and
        // hidden list are used only for a refresh while the adapter is empty; with rows already
        // shown, the pull-to-refresh header is the only indicator.
        boolean shouldCleanList = dailyAdapter==null||dailyAdapter.getCount()==0;
        if (refresh && shouldCleanList && loading != null) {
            if(loading.getVisibility()!= View.VISIBLE) {
                loading.setVisibility(View.VISIBLE);
            }
        }
        // A paging request (not a refresh, offset above 0) swaps the footer's "no more data" label
        // for its loading spinner; mhandler reverses this on NO_DATA.
        if(!refresh&&start>0){
            nomoredata.setVisibility(View.GONE);
            LinearLayout listLoading = (LinearLayout) footerView.findViewById(R.id.listLoading);
            if(listLoading !=null){
                listLoading.setVisibility(View.VISIBLE);
            }
        }
        if (refresh && shouldCleanList && list_rl != null && list_rl.getVisibility() == View.VISIBLE) {
            list_rl.setVisibility(View.INVISIBLE);
        }
        // Any new request hides the retry panel; NO_DATA shows it again only if the list is still
        // empty.
        if (layoutrefresh != null && layoutrefresh.getVisibility() == View.VISIBLE) {
            layoutrefresh.setVisibility(View.GONE);
        }
        // The network call runs off the main thread, and results return through mhandler. The
        // page (its rows and ads) goes in the message, so the handler reads this request's page.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The parameter start shadows the field; the worker uses the offset passed in, and
                // the field is changed only by getView and mhandler.
                Message message = mhandler.obtainMessage();
                DailyItem dailyItem = GetJson.getDailyList(getActivity(),start);
                message.obj = dailyItem;
                // A null result or null row list is reported as NO_DATA, as is an empty row list.
                if(dailyItem!=null&&dailyItem.getDailyInfos()!=null){
                    ArrayList<DailyInfo> dailyInfos = dailyItem.getDailyInfos();
                    if(dailyInfos != null && dailyInfos.size() > 0){
                        // A refresh that found rows pauses two seconds before sending, so the
                        // pull-to-refresh header stays until mhandler calls onRefreshComplete
                        // after the pause.
                        if (refresh) {
                            message.what = REFRESH_LIST;
                            loadAd = true;
                            if (dailyAdapter.getCount() > 0)
                                message.arg2 = GETDATA;
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            }
                        } else {
                            message.what = GET_LIST_SUCCESS;
                        }
                    }
                    // Any non-empty list is sent with the what chosen above; an empty one is sent
                    // as NO_DATA, which leaves existing rows in place.
                    if(dailyInfos.size() > 0){
                        message.arg1 = start;
                        message.sendToTarget();
                    }else {
                        message.what = NO_DATA;
                        message.sendToTarget();
                    }
                }else{
                    message.what = NO_DATA;
                    message.sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Binds one row; position is the adapter position, without the header rows.
     */
    private void setViewHolder(ViewHolder viewHolder, DailyInfo dailyInfo, int position){
        TextView daily_audience_count = viewHolder.daily_audience_count;
        CircleImageView user_img = viewHolder.user_img;
        TextView daily_title = viewHolder.daily_title;
        RelativeLayout daily_item_view = viewHolder.daily_item_view;
        TextView daily_state = viewHolder.daily_state;
        TextView daily_like_count = viewHolder.daily_like_count;
        TextView daily_singer = viewHolder.daily_singer;
        ImageView singerImg = viewHolder.singerImg;
        View splitLine = viewHolder.splitLine;
        // The split line is hidden only above the first row, and only when no banner is shown
        // above it.
        if(ads.size()==0&&position==0){
            splitLine.setVisibility(View.GONE);
        }else {
            splitLine.setVisibility(View.VISIBLE);
        }
        PicassoUtil.loadImage(getActivity(),dailyInfo.getUserimage(),user_img);
        PicassoUtil.loadLiveImage(getActivity(),dailyInfo.getBgUrl(),singerImg);
        daily_audience_count.setText(StringUtil.formatPlayCount(dailyInfo.getTotalclick()));
        daily_like_count.setText(StringUtil.formatPlayCount(dailyInfo.getZancount()));
        daily_title.setText(dailyInfo.getSubtitle());
        // Status 0 shows the start time on the date background at 10sp, status 1 shows the live
        // label on the live background at 12sp, and any other value hides the label.
        if(dailyInfo.getLivesstatus()==0){
            daily_state.setVisibility(View.VISIBLE);
            daily_state.setTextSize(10);
            daily_state.setText(dailyInfo.getLivestarttime());
            daily_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.date_bg));
        }else if(dailyInfo.getLivesstatus()==1){
            daily_state.setVisibility(View.VISIBLE);
            daily_state.setTextSize(12);
            daily_state.setBackgroundDrawable(getResources().getDrawable(R.drawable.daily_live_bg));
            daily_state.setText("正在直播");
        }else {
            daily_state.setVisibility(View.GONE);
        }
        daily_singer.setText(dailyInfo.getSingerName());
    }

    /**
     * Builds a fresh view for every ad in both rows; both rows load the same image and action for
     * column j, so either copy can be shown for ad j.
     */
    private void initPageAdapter() {
        mImageViews[0] = new ImageView[ads.size()];
        mImageViews[1] = new ImageView[ads.size()];
        for (int i = 0; i < mImageViews.length; i++) {
            for (int j = 0; j < mImageViews[i].length; j++) {
                ImageView iv = new ImageView(getActivity());
                // The id is the row index, 0 or 1, and the click event label below reports that
                // id.
                iv.setId(i);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.video_item1_height));
                iv.setLayoutParams(layoutParams);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                PicassoUtil.loadLiveImage(getActivity(), ads.get(j).getUrl(), iv);
                // The action is captured per view, so each click opens the ad that view was built
                // for.
                final String action = ads.get(j).getAction();
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenActivity.open(getActivity(),action);
                        MobclickAgentWrapper.onEvent(getActivity(),"daily_ad_click","第"+v.getId()+"位广告");
                    }
                });
                mImageViews[i][j] = iv;
            }
        }
    }

    //初始化小圆点
    private void initCirclePoint() {
       // Rebuilt on each banner refresh; the first dot starts focused, matching a new ad set.
       dotslayout.removeAllViews();
        mDots = new ImageView[ads.size()];
        for (int i = 0; i < ads.size(); i++) {// 循环加入点点
            ImageView imageView = new ImageView(getActivity());
            // Sizes and margin are in pixels: each dot is 10 by 10 with 10 pixels to its right.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    10, 10);
            params.setMargins(0, 0, 10, 0);
            imageView.setLayoutParams(params);
            mDots[i] = imageView;
            if (i == 0) {
                mDots[i].setBackgroundResource(R.drawable.point_focused);// 默认选中第一张图片
            } else {
                mDots[i].setBackgroundResource(R.drawable.point_unfocused);
            }
            dotslayout.addView(mDots[i]);// 将dot加入ViewGroup中显示
        }
    }

    //设置选中的dot
    private void setCurrentDot(int currentPosition) {
        // Expects currentPosition in 0..mDots.length-1; onPageSelected supplies it by taking the
        // page position modulo the ad count.
        for (int i = 0; i < mDots.length; i++) {
            if (i == currentPosition) {
                mDots[i].setImageResource(R.drawable.point_focused);
            } else {
                mDots[i].setImageResource(R.drawable.point_unfocused);
            }
        }
    }

    /**
     * Rows are held in the adapter's own list; mhandler clears it on refresh and adds each new
     * page's rows to the end.
     */
    private class DailyAdapter extends ArrayAdapter<DailyInfo> {
        public DailyAdapter(Context context, int resource, List<DailyInfo> dailyInfos) {
            super(context, resource,dailyInfos);
        }

        @Override
        public DailyInfo getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row builds its ViewHolder once and stores it as the tag; recycled rows reuse
            // it, so findViewById runs only on inflation.
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder = null;
            if(convertView==null){
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.daily_item, null);
                viewHolder.daily_audience_count = (TextView)convertView.findViewById(R.id.daily_audience_count);
                viewHolder.daily_item_view = (RelativeLayout)convertView.findViewById(R.id.daily_item_view);
                viewHolder.daily_like_count = (TextView)convertView.findViewById(R.id.daily_like_count);
                viewHolder.daily_state = (TextView) convertView.findViewById(R.id.daily_state);
                viewHolder.daily_title = (TextView) convertView.findViewById(R.id.daily_title);
                viewHolder.daily_singer = (TextView) convertView.findViewById(R.id.singer_name);
                viewHolder.user_img = (CircleImageView) convertView.findViewById(R.id.user_img);
                viewHolder.singerImg = (ImageView)convertView.findViewById(R.id.singerImg);
                viewHolder.splitLine = convertView.findViewById(R.id.splitLine);
                // The row is made square, as wide as the screen: on a 1080-pixel-wide display,
                // daily_item_view becomes 1080 by 1080.
                double height = display.getWidth();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(display.getWidth(), (int) height);
                viewHolder.daily_item_view.setLayoutParams(params);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            setViewHolder(viewHolder, getItem(position),position);
            // Paging trigger: when the second-to-last row is drawn, the next page is requested
            // starting at the current count. With 20 items, row 18 asks for start = 20, once (start
            // keeps the offset asked for; a refresh resets it). Position 0 is excluded so that a
            // two-item list does not page from its first row.
            if (position != 0 && (position == (dailyAdapter.getCount() - 2)) && start != dailyAdapter.getCount()) {
                start = dailyAdapter.getCount();
                getData(start, false);
            }
            return convertView;
        }
    }

    /**
     * Caches the child views of one row so rebinding a recycled row skips the view lookups.
     */
    class ViewHolder{
        TextView daily_audience_count;
        TextView daily_like_count;
        TextView daily_state;
        TextView daily_title;
        TextView daily_singer;
        CircleImageView user_img;
        ImageView singerImg;
        RelativeLayout daily_item_view;
        View splitLine;

    }

    /**
     * Runs on the main thread and is the only place rows and ads change. Each case ends at
     * onRefreshComplete, so the pull-to-refresh header closes after every result, including
     * NO_DATA.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch((msg.what)){
                case REFRESH_LIST://刷新数据
                    // Clearing before the success path means a refresh shows only the new page,
                    // and resetting start lets paging begin again from the first page.
                    start = 0;
                    dailyAdapter.clear();
                    loadAd = true;
                    // 清空后继续按加载完成处理
                case GET_LIST_SUCCESS://直播间数据加载完成，停止转圈
                    if(loading != null){
                        loading.setVisibility(View.GONE);
                    }
                    if (list_rl != null && list_rl.getVisibility() != View.VISIBLE) {
                        list_rl.setVisibility(View.VISIBLE);
                    }
                    if (layoutrefresh != null) {
                        layoutrefresh.setVisibility(View.GONE);
                    }
                    // msg.obj is the DailyItem for the request that sent this message, so rows and
                    // ads come from the same page.
                    DailyItem dailyItem = (DailyItem) msg.obj;
                    // ads is replaced only while loadAd is set; if the new list is empty, loadAd
                    // stays true and the next page's ads are taken.
                    if (loadAd){
                        if(ads.size()>0) {
                            ads.clear();
                        }
                        ads = dailyItem.getAds();
                    }
                    // A non-empty ad list rebuilds the dots and both view rows, then tells the
                    // pager its content changed. The page listener is attached only once, on the
                    // first non-empty list.
                    if(ads.size()>0){
                        if(adPageChangeListener==null){
                            adPageChangeListener = new AdPageChangeListener();
                            viewpager.setOnPageChangeListener(adPageChangeListener);
                        }
                        adview.setVisibility(View.VISIBLE);
                        initCirclePoint();
                        initPageAdapter();
                        adapter.notifyDataSetChanged();
                        loadAd = false;
                    }else {
                        adview.setVisibility(View.GONE);
                    }
                    // New rows are appended after any existing ones; one notify follows the whole
                    // batch.
                    for (DailyInfo dailyInfo : dailyItem.getDailyInfos()){
                        dailyAdapter.add(dailyInfo);
                    }
                    dailyAdapter.notifyDataSetChanged();
                    break;
                // Ends every loading state; the retry panel appears only if no rows exist, and the
                // footer always switches to "no more data".
                case NO_DATA:
                    if(loading != null){
                        loading.setVisibility(View.GONE);
                    }
                    if(dailyAdapter.getCount() == 0){
                        layoutrefresh.setVisibility(View.VISIBLE);
                    }
                    if(nomoredata != null){
                        nomoredata.setVisibility(View.VISIBLE);
                    }
                    LinearLayout listLoading = (LinearLayout)footerView.findViewById(R.id.listLoading);
                    if(listLoading !=null){
                        listLoading.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
            mPullRefreshListView.onRefreshComplete();
            super.handleMessage(msg);
        }
    };

    /**
     * Pages into the shared two-row view array. Page p shows ad p % n from row (p / n) % 2, so
     * with 3 ads page 7 uses row 0, column 1 and page 4 uses row 1, column 1.
     */
    private final class AdPageAdapter extends PagerAdapter {
        private ImageView[][] mImageViews;

        public AdPageAdapter(ImageView[][] mImageViews){
            this.mImageViews = mImageViews;
        }

        @Override
        public int getCount() {
            // The pager is endless, but for a single ad (one page: its two views can't fill the
            // pager's three pages). Positions are mapped onto ads by modulo in instantiateItem,
            // destroyItem and onPageSelected.
            return  ads.size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the image views themselves, as instantiateItem returns the view it added.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = null;
            // With no ads no page is built, since the position is divided by ads.size().
            if(ads.size()==1){
                // With one ad, column 0 is used and the row alternates with each position.
                imageView = mImageViews[(position / ads.size())%2][0];
                container.addView(imageView,0);
            }else if(ads.size()>0){
                // With two ads the pages on either side of the current one share a column but fall
                // in different rows, so one view instance is never needed twice; position 1 uses
                // row 0 and position 3 uses row 1, both column 1.
                container.addView(mImageViews[(position / ads.size())%2][position % ads.size()],0);//添加页卡
                 imageView = mImageViews[(position / ads.size())%2][position % ads.size()];//通过位置获取图片
            }
            return imageView;
        }

        /**
         * Removes the same view instantiateItem chose for this position, using the same row and
         * column formula.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(ads.size()==1){
                container.removeView(mImageViews[(position / ads.size())%2][0]);
            }else if(ads.size()>0){
                container.removeView(mImageViews[(position / ads.size())%2][position % ads.size()]);
            }
        }
    }

    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Maps the pager position onto the dot index: with 3 ads, page 5 selects dot 2.
            setCurrentDot(position %ads.size() );
        }
    }

    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            // Each AUTO message moves the banner forward one page when ads exist, then schedules
            // the next one, so the loop runs until onDestroy removes pending AUTO messages.
            switch (msg.what) {
                case AUTO:
                    //让ViewPager滚动到下一页（没有广告时不翻页）
                    if (ads.size() > 0) {
                        int currentItemIndex = viewpager.getCurrentItem();
                        viewpager.setCurrentItem(currentItemIndex + 1);
                    }
                    //发送延迟消息，无限循环
                    mHandler.sendEmptyMessageDelayed(AUTO,delay);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a LiveFragment and stores argument in its bundle under ARGUMENT.
     */
    public static LiveFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        LiveFragment dailyFragment = new LiveFragment();
        dailyFragment.setArguments(bundle);
        return dailyFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing pending AUTO messages stops the banner loop, since each message would otherwise
        // post the next.
        mHandler.removeMessages(AUTO);
    }
}
