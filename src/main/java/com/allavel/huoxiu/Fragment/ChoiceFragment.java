/*
 * Shows featured items in a MulListView, fetching them in pages on a worker thread and opening the
 * item the user taps. getData runs GetJson.getChoiceItem off the main thread and posts the page to
 * mhandler. The message's what says whether to replace the list, append to it or report no data,
 * and arg2 says whether to close the refresh header or the load-more footer. The handler then
 * updates liveAdapter and the loading, list and retry views. The first load waits until the views
 * exist and preLoad sees the fragment visible; pull-to-refresh, load-more and the retry button all
 * call getData.
 */
package com.allavel.huoxiu.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.common.Log;
import com.allavel.common.entity.HistoryEntity;
import com.allavel.common.entity.SubItem;
import com.allavel.huoxiu.R;
import com.allavel.utils.GetJson;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.user.UserService;
import com.allavel.view.MulListView;
import com.allavel.view.grobas.view.MovingImageView;
import com.allavel.view.multilistview.internal.PLA_AbsListView;
import com.allavel.view.multilistview.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceFragment extends BaseFragment implements MulListView.IXListViewListener {

    /**
     * Bundle key under which newInstance stores its string argument.
     */
    public static final String ARGUMENT = "argument";
    private DisplayMetrics displayMetrics;
    /**
     * Message codes: the first three go in what, while STOP_REFRESH and LOAD_MORE go in arg2 and
     * also serve as tag_action values. GET_LIST_SUCCESS is 0, the same value what has on a freshly
     * obtained Message.
     */
    private final int GET_LIST_SUCCESS = 0;
    private final int NO_DATA = 1;
    private final int REFRESH_LIST = 2;
    private final int STOP_REFRESH = 3;
    private final int LOAD_MORE = 4;
    private String TAG = "ChoiceFragment";
    private UserService userService;
    private LiveAdapter liveAdapter;
    private LinearLayout layoutrefresh;
    public MulListView mPullRefreshListView;
    private ArrayList<SubItem> subItems;
    /**
     * Offset of the next page. onLoadMore sets it to the adapter count and REFRESH_LIST resets it
     * to 0, but getData takes its offset as a parameter.
     */
    private int start = 0;
    private boolean isLoadView;
    private LinearLayout loading = null;
    private RelativeLayout list_rl = null;
    /**
     * Cached root view, so onCreateView inflates and triggers the first load once per fragment
     * instance and returns the same view afterwards.
     */
    private View rootview = null;
    private View footerView = null;
    private boolean scrollFlag = false;//标记是否滑动
    public int lastVisibleItemPosition = 0;//标记上次滑动位置
    /**
     * Set once the views exist. preLoad needs it true and clears it, so the automatic first load
     * runs only once.
     */
    private boolean isPrepared;

    public static ChoiceFragment newInstance(String argument) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGUMENT, argument);
        ChoiceFragment fragment = new ChoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A second onCreateView reuses the existing tree instead of inflating again.
        if (rootview == null) {
            rootview = inflater.inflate(R.layout.choice_fragment, container, false);
            loading = (LinearLayout) rootview.findViewById(R.id.loading);
            userService = new UserService();
            displayMetrics = new DisplayMetrics();
            getActivity()
                    .getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            // initView must run before preLoad, because getData reads liveAdapter and the list
            // views it sets up.
            initView();
            isPrepared = true;
            /**初始化的时候去加载数据**/
            preLoad();
        }
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports a "jingxuan_resume" event on every resume.
        MobclickAgentWrapper.onEvent(getActivity(), "jingxuan_resume");
    }

    @Override
    protected void preLoad() {
        // Loads only when the views are ready and the fragment is visible, then fetches the first
        // page as a refresh.
        if (!isPrepared || !isVisible)
            return;
        isPrepared = false;
        getData(0, true, 0);
    }
    public void scrollTop (){
        // Jumps back to the first row.
        mPullRefreshListView.setSelection(0);
    }


    private void initView() {
        mPullRefreshListView = (MulListView) rootview.findViewById(R.id.live_lv);
        // Enables footer loading. The listener set below is this fragment, which receives
        // onRefresh and onLoadMore.
        mPullRefreshListView.setPullLoadEnable(true);
        mPullRefreshListView.setSelector(getResources().getDrawable(R.drawable.listview_selector));
        mPullRefreshListView.setXListViewListener(this);
        // The adapter starts empty, so the first getData shows the full-screen loading view.
        liveAdapter = new LiveAdapter(getActivity(), R.layout.choice_fragment_item,  new ArrayList<SubItem>());
        mPullRefreshListView.setAdapter(liveAdapter);
        mPullRefreshListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(PLA_AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position <= liveAdapter.getCount()) {
                    // Row positions are one ahead of adapter indices, so position 1 maps to item
                    // 0.
                    SubItem subItem = liveAdapter.getItem(position - 1);
                    int vrId = subItem.getSubItemid();
                    // Copies the item's fields into a HistoryEntity and hands it to OpenActivity
                    // before opening the item's action.
                    HistoryEntity vrInfo = new HistoryEntity();
                    vrInfo.setIsliving(subItem.getIsliving());
                    vrInfo.setVrTitle(subItem.getTitle());
                    vrInfo.setZanCount(subItem.getLike_num());
                    vrInfo.setConcertID(-1);
                    vrInfo.setVrId(vrId);
                    vrInfo.setSmallPhoto(subItem.getImg_url());
                    vrInfo.setSingerName(subItem.getSubtitle());
                    OpenActivity.setSubItem(vrInfo);
                    OpenActivity.open(getActivity(), subItem.getAction());

                }
            }
        });
        mPullRefreshListView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                // scrollFlag is true only while the finger drags the list. Other states leave it
                // unchanged.
                if (scrollState == SCROLL_STATE_IDLE) {
                    scrollFlag = false;
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    scrollFlag = true;
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The static total count is updated on every scroll callback, even when not
                // dragging.
                MulListView.mTotalItemCount = totalItemCount;
                if (!scrollFlag) {
                    return;
                }
                   // For example, the first visible row going from 3 to 5 reports true, and from 3
                   // to 2 reports false. An equal value returns without updating
                   // lastVisibleItemPosition.
                   if (firstVisibleItem > lastVisibleItemPosition) {// 如果上一个的位置小于现在的位置，说明在下滑
                       onEventListener.tabScroll(true);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {

                       onEventListener.tabScroll(false);
                    } else {
                        return;
                   }
                   lastVisibleItemPosition = firstVisibleItem;
            }
        });
        list_rl = (RelativeLayout) rootview.findViewById(R.id.list_rl);
        loading = (LinearLayout) rootview.findViewById(R.id.loading);
        layoutrefresh=(LinearLayout) rootview.findViewById(R.id.layoutrefresh);
        TextView refreshbutton = (TextView) rootview.findViewById(R.id.refreshbutton);
        if (refreshbutton != null) {
            refreshbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry button reloads the first page as a refresh.
                    getData(0, true, 0);
                }
            });
        }
    }

    public void getData(final int start, final boolean isRfresh,
                        final int tag_action) {
        // showLoading is true only when nothing is shown. A refresh over 20 shown rows keeps the
        // list visible and relies on the pull header instead.
        boolean showLoading = (false
                || liveAdapter == null
                || liveAdapter.getCount() == 0);
        if (isRfresh && showLoading) {
            if (loading != null && loading.getVisibility() != View.VISIBLE)
                loading.setVisibility(View.VISIBLE);
        }
        if (isRfresh && showLoading) {
            if (list_rl != null && list_rl.getVisibility() == View.VISIBLE)
                list_rl.setVisibility(View.INVISIBLE);
        }
        // The retry panel is hidden on every request. The handler shows it again if the list is
        // still empty.
        if (layoutrefresh != null && layoutrefresh.getVisibility() == View.VISIBLE)
            layoutrefresh.setVisibility(View.GONE);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The message is obtained from mhandler, so sendToTarget delivers it on the
                // handler's thread.
                Message message = mhandler.obtainMessage();
                // Blocking fetch of the page at offset start, run on this worker thread.
                ArrayList<SubItem> subItems = GetJson.getChoiceItem(getActivity(),start);
                message.obj = subItems;
                if(subItems!=null&&subItems.size()>0)
                {
                    // Marks a load-more result. The refresh branch below overwrites arg2 with
                    // STOP_REFRESH when rows are already shown.
                    if (tag_action == LOAD_MORE)
                        message.arg2 = LOAD_MORE;
                    if(isRfresh)
                    {
                        // Re-enables scrolling and footer loading, which an empty load-more turns
                        // off in the NO_DATA case.
                        mPullRefreshListView.setScroll(true);
                        mPullRefreshListView.restartLoadMore();
                        // With an empty adapter the result always replaces the list. Otherwise it
                        // replaces the list when the two first titles differ by reference
                        // comparison.
                        if(liveAdapter.getCount()==0)
                        {
                            message.what = REFRESH_LIST;
                        } else {
                            SubItem main = liveAdapter.getItem(0);
                            SubItem subItem = subItems.get(0);
                            if (main.getTitle() != subItem.getTitle())
                                message.what = REFRESH_LIST;
                        }
                        // When rows were shown, the pull header was the visible progress, so the
                        // handler is told to close it.
                        if (liveAdapter.getCount() > 0) {
                            message.arg2 = STOP_REFRESH;
                        }
                        try {
                            // Holds a refresh result for two seconds before posting it. An
                            // interrupted sleep is ignored.
                            Thread.sleep(2000);
                        } catch (Exception e) {
                        }
                    } else {
                        // Load-more pages are appended to the rows already shown.
                        message.what = GET_LIST_SUCCESS;
                    }
                    if (subItems.size() > 0) {
                        // arg1 carries the offset the page was requested from.
                        message.arg1 = start;
                        message.sendToTarget();
                    } else {
                        message.what = NO_DATA;
                        message.sendToTarget();
                    }
                } else {
                    // A null or empty result carries STOP_REFRESH for a pull-to-refresh over shown
                    // items (the handler ends the header), else LOAD_MORE (it stops the footer and
                    // turns scrolling off).
                    message.arg2 = isRfresh && liveAdapter.getCount() > 0 ? STOP_REFRESH : LOAD_MORE;
                    message.what = NO_DATA;
                    message.sendToTarget();
                }
            }
        });
        thread.start();
    }

    @Override
    public void onRefresh() {
        // tag_action is compared only with LOAD_MORE, so whether the header closes depends on the
        // adapter-count check inside getData.
        getData(0, true, STOP_REFRESH);
    }

    @Override
    public void onLoadMore() {
        Log.v("ssss", "loadmore");
        // With 20 rows shown, the next page is requested from offset 20.
        start = liveAdapter.getCount();
        getData(liveAdapter.getCount(),
                false, LOAD_MORE);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // REFRESH_LIST clears the adapter and falls through to the append code, so a
                // refresh replaces the whole list.
                case REFRESH_LIST:
                    start = 0;
                    liveAdapter.clear();
                case GET_LIST_SUCCESS:
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                    if (list_rl != null && list_rl.getVisibility() != View.VISIBLE)
                        list_rl.setVisibility(View.VISIBLE);
                    if(layoutrefresh!=null)
                        layoutrefresh.setVisibility(View.GONE);
                    // The page comes in the message, as the worker thread of its own getData read it.
                    for (SubItem subItem : (List<SubItem>) msg.obj) {
                        liveAdapter.add(subItem);
                    }
                    liveAdapter.notifyDataSetChanged();
                    // Closes the pull header only when the worker flagged STOP_REFRESH.
                    if (msg.arg2 == STOP_REFRESH) {
                        mPullRefreshListView.stopRefresh();
                    }
                    break;
                case NO_DATA:
                    // An empty load-more stops the footer and turns scrolling off. An empty
                    // refresh over shown rows only closes the header.
                    if (msg.arg2 == LOAD_MORE) {
                        mPullRefreshListView.stopLoadMore();
                        mPullRefreshListView.setScroll(false);
                    } else if (msg.arg2 == STOP_REFRESH) {
                        mPullRefreshListView.stopRefresh();
                    }
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                    // The retry panel appears only when no rows are shown at all.
                    if (liveAdapter.getCount() == 0) {
                        layoutrefresh.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Binds one item to a recycled row. The head title shows the item's subtitle, and the subtitle
     * view shows its title.
     */
    private void setViewHolder(ViewHolder viewHolder, SubItem subItem,
                               int pos) {
        MovingImageView advance_img = viewHolder.advance_img;
        TextView choice_headtitle = viewHolder.choice_headtitle;
        TextView choice_subtitle = viewHolder.choice_subtitle;
        TextView choice_like_num = viewHolder.choice_like_num;
        ImageView choice_tag = viewHolder.choice_tag;
        RelativeLayout fluency_rly=viewHolder.fluency_rly;
        if (choice_headtitle != null) {
            choice_headtitle.setText(subItem.getSubtitle().trim());
        }
        if (choice_subtitle != null) {
            choice_subtitle.setText(subItem.getTitle().trim());
        }
        if (choice_like_num != null) {
            // The like count is converted to text by string concatenation.
            choice_like_num.setText(subItem.getLike_num()+"");
        }
        if(choice_tag!=null)
        {
            // The VR tag is shown only when isvr equals 1.
            if(subItem.getIsvr()==1)
            {
                choice_tag.setVisibility(View.VISIBLE);
            }else
            {
                choice_tag.setVisibility(View.GONE);
            }
        }
        String imgUrl = subItem.getImg_url();
        advance_img.setTag(imgUrl);
        if (advance_img.getTag().equals(imgUrl)) {
            ViewGroup.LayoutParams lp = advance_img.getLayoutParams();
            // Each card is half the screen width minus dimen_10, with the image's aspect ratio
            // kept. On a 1080 px screen where dimen_10 is 20 px, imgWidth is 520. A 400×600 image
            // gives scale 0.667 and a height of 780.
            int dWidth = displayMetrics.widthPixels;
            int imgWidth = dWidth / 2 - getResources().getDimensionPixelOffset(R.dimen.dimen_10);
            float scale = (float) (subItem.getImg_width() * 1.0 / subItem.getImg_height());
            lp.height = (int) (imgWidth / scale);
            lp.width = imgWidth;
            advance_img.setLayoutParams(lp);
            // The overlay layout gets the same size as the image.
            fluency_rly.setLayoutParams(lp);
            // Images taller than wide load through loadVrFilletImage and have their moving
            // animator configured. Other images load through loadLiveFilletImage with
            // load-on-create off.
            if (subItem.getImg_height() > subItem.getImg_width()) { // 界面加载时播放

                advance_img.getMovingAnimator().setRepetition(1);
                PicassoUtil.loadVrFilletImage(getActivity(), imgUrl, advance_img);
                advance_img.setLoadOnCreate(true);
                advance_img.getMovingAnimator().setMovementType(1);
            } else {
                advance_img.setLoadOnCreate(false);
                PicassoUtil.loadLiveFilletImage(getActivity(), imgUrl, advance_img);
            }
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches a row's child views so rebinding skips findViewById.
     */
    class ViewHolder {
        MovingImageView advance_img;
        private TextView choice_headtitle;
        private TextView choice_subtitle;
        private TextView choice_like_num;
        private ImageView choice_tag;
        private RelativeLayout subItem_view;
        private RelativeLayout fluency_rly;
    }

    /**
     * Array-backed adapter whose rows are bound by setViewHolder from the enclosing fragment.
     */
    private class LiveAdapter extends ArrayAdapter<SubItem> {

        public LiveAdapter(Context context, int resource,
                           List<SubItem> objects) {
            super(context, resource, objects);
        }

        @Override
        public SubItem getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Only new rows are inflated and have their ViewHolder stored in the tag. Recycled
            // rows reuse the holder they already carry.
            if (convertView == null) {
                ViewHolder viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.choice_fragment_item, null);
                viewHolder.choice_headtitle = (TextView) convertView.findViewById(R.id.choice_headtitle);
                viewHolder.advance_img = (MovingImageView) convertView.findViewById(R.id.choice_img);
                viewHolder.fluency_rly = (RelativeLayout) convertView.findViewById(R.id.fluency_rly);
                viewHolder.choice_like_num = (TextView) convertView.findViewById(R.id.choice_like_num);
                viewHolder.choice_subtitle = (TextView) convertView.findViewById(R.id.choice_subtitle);
                viewHolder.choice_tag=(ImageView) convertView.findViewById(R.id.choice_tag);
                convertView.setTag(viewHolder);
            }
            setViewHolder((ViewHolder) convertView.getTag(), getItem(position),
                    position);
            return convertView;
        }
    }
}
