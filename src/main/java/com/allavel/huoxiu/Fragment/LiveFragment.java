/*
 * Shows a pull-to-refresh list of live and upcoming broadcast items, fetched page by page on
 * background threads and handed to the UI through mhandler. getData starts a fetch for an offset;
 * the worker thread posts a message whose what says whether to replace the rows (REFRESH_LIST),
 * append them (GET_LIST_SUCCESS) or report nothing (NO_DATA), and the handler updates the loading,
 * retry and footer views and the adapter. LiveAdapter binds each row through setViewHolder and,
 * when the last row is drawn, calls getData again with the row count as the offset. Views are
 * built once in onCreateView, and the first fetch waits until preLoad sees both isPrepared and
 * isVisible.
 */
package com.allavel.huoxiu.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.allavel.common.DateUtil;
import com.allavel.common.entity.ShareInfo;
import com.allavel.common.entity.SubItem;
import com.allavel.huoxiu.R;
import com.allavel.huoxiu.receiver.AlarmUtil;
import com.allavel.utils.GetJson;
import com.allavel.utils.MobclickAgentWrapper;
import com.allavel.utils.OpenActivity;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.ShareDialog;
import com.allavel.utils.user.UserService;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends BaseFragment {
	private String TAG = "LiveFragment";
	
	/**
	 * GET_LIST_SUCCESS is 0, the same as a freshly obtained Message's what, so a message whose
	 * what is never set is handled as an append.
	 */
	private final int GET_LIST_SUCCESS = 0;
	private final int NO_DATA = 1;
	private final int REFRESH_LIST = 2;
	/**
	 * Put in arg2, not in what, when a refresh arrives while the list already has rows.
	 */
	private final int GETDATA = 3;
	/**
	 * Set once the root view exists; preLoad clears it, so the first fetch runs once even if
	 * preLoad is called again.
	 */
	private boolean isPrepared;
	public static final String ARGUMENT = "argument";
	/**
	 * Offset of the last page requested from getView; REFRESH_LIST sets it back to 0 and getView
	 * compares it with the row count.
	 */
	private int start = 0;
	private LinearLayout loading = null;
	private RelativeLayout list_rl = null;
	private UserService userService;
	private LinearLayout layoutrefresh;
	/**
	 * True from a drag until the list goes idle, so onScroll reports direction only for user
	 * scrolling, not while the list is idle.
	 */
	private boolean scrollFlag = false;
	/**
	 * First visible row at the last direction report, compared with the next firstVisibleItem to
	 * tell down from up.
	 */
	public int lastVisibleItemPosition = 0;
	public boolean scrollTop = false;
	private View rootview = null;
	private View footerView = null;
	public PullToRefreshListView mPullRefreshListView;
	private LiveAdapter liveAdapter;
	/**
	 * Set in preLoad just before the first getData, so it exists before any row is built; getView
	 * reads its width to size rows.
	 */
	private Display display;
	private ArrayList<SubItem> subItems;
	private LinearLayout nomoredata;
	private boolean isLoadView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation, so inflation, listener setup and the
		// first-load attempt happen only on the first call.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.live_fragment, container,
					false);
			loading = (LinearLayout)rootview.findViewById(R.id.loading);
			userService = new UserService();
			initView();
			isPrepared = true;
			preLoad();
		}
		return rootview;
	}

	@Override
	protected void preLoad() {
		// Called from onCreateView before the fragment is visible, it does nothing and leaves
		// isPrepared set for a later call.
		if (isPrepared && isVisible) {
			display = getActivity().getWindowManager().getDefaultDisplay();
			isPrepared = false;
			getData(0, true);
		}
	}

	public void scrollTop() {
		mPullRefreshListView.setSelection(0);
	}

	private void initView() {
		
		
		mPullRefreshListView = (PullToRefreshListView) rootview
				.findViewById(R.id.live_lv);
		mPullRefreshListView.requestFocus();
		footerView = View.inflate(getActivity(),
				R.layout.footview, null);
		nomoredata = (LinearLayout) footerView
				.findViewById(R.id.nomoredata);

		// Older Android versions require footers to be added before setAdapter; the footer holds
		// the listLoading spinner and the nomoredata label toggled by getData and the handler.
		mPullRefreshListView.getRefreshableView().addFooterView(footerView);
		liveAdapter = new LiveAdapter(getActivity(),
				R.layout.live_fragment_item, new ArrayList<SubItem>());
		mPullRefreshListView.setAdapter(liveAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down always reloads from offset 0 as a refresh.
				getData(0, true);
			}
		});
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int position, long id) {

						// The pull-to-refresh header takes position 0, so adapter row n sits at
						// position n + 1; with 10 rows the footer is position 11 and fails this
						// check.
						if (position <= liveAdapter.getCount()) {
							OpenActivity.open(getActivity(), liveAdapter
									.getItem(position - 1).getAction());
						}
					}
				});
		mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// A fling (SCROLL_STATE_FLING) leaves the flag as it was, so a fling that follows
				// a drag keeps reporting direction.
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollFlag = false;
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					scrollFlag = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (scrollFlag) {
					// Example: going from first visible 3 to 5 reports tabScroll(true); an
					// unchanged position returns early without updating lastVisibleItemPosition.
					if (firstVisibleItem > lastVisibleItemPosition) {
						onEventListener.tabScroll(true);
					} else if (firstVisibleItem < lastVisibleItemPosition) {
						onEventListener.tabScroll(false);
					} else {
						return;
					}
					lastVisibleItemPosition = firstVisibleItem;
				}
			}

		});
		// 初始化进度条列表
		list_rl = (RelativeLayout) rootview.findViewById(R.id.list_rl);
		loading = (LinearLayout) rootview.findViewById(R.id.loading);
		layoutrefresh = (LinearLayout) rootview
				.findViewById(R.id.layoutrefresh);
		TextView refreshbutton = (TextView) rootview
				.findViewById(R.id.refreshbutton);
		if (refreshbutton != null) {
			refreshbutton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getData(0, true);
				}
			});
		}
	}

	public void getData(final int start, final boolean refresh) {
		int emptyList = 0;
		// emptyList is 1 only when there are no rows yet; only then does a refresh hide the list
		// and show the full-screen loading view.
		if (liveAdapter == null || liveAdapter.getCount() == 0) {
			emptyList = 1;
		}
		if (refresh && emptyList == 1) {// 列表为空时刷新，显示加载中
			if (loading != null && loading.getVisibility() != View.VISIBLE) {
				loading.setVisibility(View.VISIBLE);
			}
		}
		// A paged load (refresh false, start above 0) hides the no-more-data label and shows the
		// footer spinner instead.
		if (!refresh && start > 0) {// 上拉请求更多数据
			nomoredata.setVisibility(View.GONE);
			LinearLayout lay_load_loading = (LinearLayout) footerView
					.findViewById(R.id.listLoading);
			if (lay_load_loading != null) {
				lay_load_loading.setVisibility(View.VISIBLE);
			}
		}
		if (refresh && emptyList == 1 && list_rl != null && list_rl.getVisibility() == View.VISIBLE) {// 刷新
			list_rl.setVisibility(View.INVISIBLE);
		}

		// Any new fetch hides the retry layout; NO_DATA shows it again if the list is still empty.
		if (layoutrefresh != null && layoutrefresh.getVisibility() == View.VISIBLE) {
			layoutrefresh.setVisibility(View.GONE);
		}
		// The network call runs on a new thread; views are changed only when mhandler handles the
		// posted message.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Taken from mhandler so sendToTarget delivers it there; its what starts at 0.
				Message message = mhandler.obtainMessage();

				// 获取json数据，存入subItems
				ArrayList<SubItem> subItems = GetJson
						.getScrapItem(getActivity(), start);
				message.obj = subItems;
				if (subItems != null && subItems.size() > 0) {
					if (refresh) {// 比较刷新获取的数据与缓存数据是否一致
						if (liveAdapter.getCount() == 0) {
							message.what = REFRESH_LIST;
						} else {
							String head = liveAdapter
									.getItem(0).getTitle();
							String goal = subItems.get(0)
									.getTitle();
							// If the fetched first title is a different String object from the
							// cached first row's, the rows are replaced; otherwise what stays 0
							// (GET_LIST_SUCCESS) and the batch is appended to the existing rows.
							if (head != goal) {
								message.what = REFRESH_LIST;
							}
						}
						if (liveAdapter.getCount() > 0) {
							message.arg2 = GETDATA;
						}
						try {
							// Holds only this worker thread, delaying the refresh result by two
							// seconds; the UI thread keeps running.
							Thread.sleep(2000);
						} catch (Exception e) {
						}
					} else {
						message.what = GET_LIST_SUCCESS;
					}
					if (subItems.size() > 0) {
						// arg1 carries the offset this fetch asked for.
						message.arg1 = start;
						message.sendToTarget();
					} else {
						message.what = NO_DATA;
						message.sendToTarget();
					}
				} else {
					// A null or empty result reaches the handler as NO_DATA, which ends the footer
					// spinner and shows the no-more-data label.
					message.what = NO_DATA;
					message.sendToTarget();
				}
			}
		});
		thread.start();

	}

	/**
	 * Binds one SubItem to a possibly recycled row: texts, drawables and visibilities are set for
	 * both the live and upcoming cases, and click listeners are replaced on each bind so they
	 * capture the current subItem.
	 */
	private void setViewHolder(final ViewHolder viewHolder,
			final SubItem subItem) {
		ImageView loading_img = viewHolder.loading_img;
		ImageView advance_img = viewHolder.advance_img;
		RelativeLayout advance_view = viewHolder.advance_view;
		RelativeLayout live_playbtn = viewHolder.live_playbtn;
		RelativeLayout favorite_view = viewHolder.favorite_view;
		ImageView favorite_btn = viewHolder.favorite_btn;
		RelativeLayout live_sharebtn = viewHolder.live_sharebtn;
		final TextView like_num=viewHolder.like_num;
		TextView live_headtitle = viewHolder.live_headtitle;
		TextView live_subtitle = viewHolder.live_subtitle;
		final TextView advanced_num=viewHolder.advanced_num;
		TextView advance_tv=viewHolder.advance_tv;
		RelativeLayout advance_right_view=viewHolder.advance_right_view;
    	RelativeLayout time_service_view=viewHolder.time_service_view;
		
		
		if (loading_img != null) {
			String imgUrl = subItem.getImg_url();
			PicassoUtil.loadLiveImage(getActivity(), imgUrl, loading_img);
		}
		if (live_headtitle != null) {
			live_headtitle.setText(subItem.getTitle());
		}
		if (live_subtitle != null) {
			live_subtitle.setText(subItem.getSubtitle());
		}
		
		// getIsliving() of 1 means live now: the reservation side is hidden, the time block is
		// shifted by the dimen_10 margin and the watcher count is shown.
		if(subItem.getIsliving() == 1){
			advance_right_view.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_10), 0, 0, 0);
			time_service_view.setLayoutParams(layoutParams);
			advance_tv.setText("正在直播");
        	advanced_num.setText(subItem.getLive_num()+"人在看");
        	advance_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_service_btn));
        	
		}else{
			advance_right_view.setVisibility(View.VISIBLE);
        	// Upcoming items show their start time formatted by DateUtil and the reservation
        	// count.
        	advance_tv.setText(DateUtil.transferLongToDate(subItem.getTime()));
        	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	layoutParams.setMargins(0, 0, 0, 0);
        	time_service_view.setLayoutParams(layoutParams);
        	advance_view.setBackgroundDrawable(getResources().getDrawable(R.drawable.advance_img));
        	// One reservation at a time (the app keeps one reminder): only its row shows it.
        	if (PreferenceSetting.getAdvanceLive(getActivity(), subItem.getSubItemid() + "")) {
			advance_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.advanced));
	    	}else {
			advance_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.advance));
	    	}
        	advanced_num.setText(subItem.getAdvance_num()+"人已预约");
		}

		if(time_service_view !=null){
		// getIsliving() of 0 hides the time block; any other value shows it and sets the
		// reservation click handler on advance_view.
		if (subItem.getIsliving() == 0) {
			time_service_view.setVisibility(View.GONE);
		} else {
			time_service_view.setVisibility(View.VISIBLE);
			advance_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// A live item only shows a toast; otherwise the click toggles the single
					// stored reservation.
					if(subItem.getIsliving() == 1){
						showSysToast("预约已结束");
					}else{
						if (PreferenceSetting.getAdvanceLive(getActivity(), subItem.getSubItemid() + "")) {
							// Cancelling stores an empty id, removes the alarm and shows the
							// fetched count again.
							PreferenceSetting.setAdvanceLive(getActivity(), "");
							AlarmUtil.cancelUpdateBroadcast(getActivity());
							advanced_num.setText(subItem.getAdvance_num()+"人已预约");
							advance_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.advance));
						}else{
							// The alarm is set one minute before start: getTime() minus 60 * 1000
							// ms, so a start at 1,000,000 ms fires at 940,000. The shown count is
							// the fetched count plus one; subItem itself is not changed.
							AlarmUtil.sendUpdateBroadcast(getActivity(), subItem.getTitle(), subItem.getAction(), subItem.getTime() - 60 * 1000);
							PreferenceSetting.setAdvanceLive(getActivity(), subItem.getSubItemid() + "");
							postAdvance(subItem.getSubItemid());
							advanced_num.setText(subItem.getAdvance_num()+1+"人已预约");
							advance_img.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.advanced));
						}
							
						
					}
				}
			});
		}
	}

		if (live_playbtn != null) {
			live_playbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// action跳转
					if (subItem.getAction() != null) {
						OpenActivity.open(getActivity(), subItem.getAction());
					}
					
				}
			});
		}
		if (favorite_view != null && favorite_btn != null) {
			favorite_view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 只能赞一次
					if (!PreferenceSetting.getfav(getActivity(),subItem.getTitle())) {
						// Only the text changes, for example 41 shown as 42; subItem keeps the
						// fetched count, so a later bind shows 41 again.
						like_num.setText(subItem.getLike_num()+1+"");
						sendZan( subItem.getSubItemid(),1);
						PreferenceSetting.setfav(getActivity(), true,
								subItem.getTitle());
						favorite_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.advance_liked_new));
						
					}
				}
			});
		}
		
		if(subItem !=null){
			// Each bind restores the heart drawable from the stored flag, since a recycled row may
			// still show another item's state.
			if (PreferenceSetting.getfav(getActivity(),subItem.getTitle())) {
				favorite_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.advance_liked_new));
				like_num.setText(subItem.getLike_num()+"");
			} else {
				favorite_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.advance_like_new));
				like_num.setText(subItem.getLike_num()+"");
			}
       	 }
		
		// Built on every bind and captured by the share click, so the dialog always gets the item
		// currently in this row.
		final ShareInfo shareInfo=new ShareInfo();
		shareInfo.setShar_title(subItem.getShar_title());
		shareInfo.setShar_img(subItem.getShar_img());
		shareInfo.setShar_dec(subItem.getShar_dec());
		shareInfo.setShare_url(subItem.getShar_url());

		if (live_sharebtn != null) {

			live_sharebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs a share event carrying the share title before the dialog opens.
					MobclickAgentWrapper.onEvent(getActivity(), "xianchang_share",shareInfo.getShar_title());
					
						ShareDialog shareDialog = new ShareDialog(getActivity());
						shareDialog.setShareInfo(shareInfo, mController);
						shareDialog.show();
				}
			});
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// Logs an analytics event each time the fragment resumes.
		MobclickAgentWrapper.onEvent(getActivity(), "xianchang_resume");
	}

	/**
	 * Factory that stores the argument in the fragment's arguments under ARGUMENT.
	 */
	public static LiveFragment newInstance(String argument) {
		Bundle bundle = new Bundle();
		bundle.putString(ARGUMENT, argument);
		LiveFragment liveFragment = new LiveFragment();
		liveFragment.setArguments(bundle);
		return liveFragment;
	}

	private class LiveAdapter extends ArrayAdapter<SubItem> {

		public LiveAdapter(Context context, int resource, List<SubItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public SubItem getItem(int position) {
			return super.getItem(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder viewHolder;
			// Inflation, view lookup and sizing happen only for a new row; a recycled row reuses
			// the holder kept in its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.live_fragment_item, null);
				viewHolder.loading_img = (ImageView) convertView
						.findViewById(R.id.loading_img);
				viewHolder.advance_img = (ImageView) convertView
						.findViewById(R.id.advance_img);
				viewHolder.advance_view = (RelativeLayout) convertView
						.findViewById(R.id.advance_view);
				viewHolder.live_playbtn = (RelativeLayout) convertView
						.findViewById(R.id.live_playbtn);
				viewHolder.favorite_view = (RelativeLayout) convertView
						.findViewById(R.id.favorite_view);
				viewHolder.favorite_btn = (ImageView) convertView
						.findViewById(R.id.favorite_btn);
				viewHolder.live_sharebtn = (RelativeLayout) convertView
						.findViewById(R.id.live_sharebtn);
				viewHolder.live_headtitle = (TextView) convertView
						.findViewById(R.id.live_headtitle);
				viewHolder.live_subtitle = (TextView) convertView
						.findViewById(R.id.live_subtitle);
				viewHolder.advanced_num=(TextView) convertView
						.findViewById(R.id.advanced_num);
				viewHolder.like_num=(TextView) convertView
						.findViewById(R.id.like_num);
				viewHolder.advance_tv=(TextView) convertView
						.findViewById(R.id.advance_tv);
				viewHolder.time_service_view=(RelativeLayout) convertView
						.findViewById(R.id.time_service_view);
				viewHolder.advance_right_view=(RelativeLayout) convertView
						.findViewById(R.id.advance_right_view);
				viewHolder.item_view=(RelativeLayout)convertView
						.findViewById(R.id.item_view);
				//直播图片的适配
				
				double wh = 1.7;
				// Row height is the screen width divided by 1.7, truncated to an int: a 1080 px
				// width gives 1080 / 1.7 = 635.29, so 635 px.
				wh = display.getWidth() / wh;
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(display.getWidth(), (int) wh);
				viewHolder.item_view.setLayoutParams(params);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			setViewHolder(viewHolder, getItem(position));

			/**
			 * 当滚动到底部时进行加载
			 **/
			// Each offset is asked for once (start keeps the last one asked for; a refresh resets it).
			if (position != 0) {
				// Example: with 20 rows, drawing position 19 while start is not 20 sets start to
				// 20 and requests offset 20; later draws of row 19 skip this until the count
				// changes. With a single row, position 0 is excluded and no next page is
				// requested.
				if (position == liveAdapter.getCount() - 1 && start != liveAdapter.getCount()) {
					start = liveAdapter.getCount();
					getData(liveAdapter.getCount(),
							false);
				}
			}
			return convertView;
		}
	}

	/**
	 * Posts a like on a new thread; the result is ignored and nothing in the UI is updated from
	 * it.
	 */
	private void sendZan(final int id,final int zan) {
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				GetJson.postZan(getActivity(), id, -2, zan,"");
			}
		});
		thread.start();
	}
	
	
	/**
	 * Sends the reservation for the item id, as a string, on a new thread; the result is ignored.
	 */
	private void postAdvance(final int id) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				GetJson.postAdvance(getActivity(), id+"");
			}
		});
		thread.start();
	}

	
	
	 private final int SHAREDIALOG = 1;
	 /**
	  * One share service object is handed to every ShareDialog this fragment opens.
	  */
	 private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
     private ShareDialog.OnConfirmListener listener = new ShareDialog.OnConfirmListener() {
		
	@Override
	public void onConfirm(UMSocialService mController) {
	
	}
	};
	/**
	 * Created with the thread that creates the fragment; this is where fetch results clear or add
	 * rows in the adapter.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// An empty or failed fetch hides both spinners, shows the retry layout only when no
			// rows exist, and shows the no-more-data label.
			case NO_DATA:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				if (liveAdapter.getCount() == 0) {
					layoutrefresh.setVisibility(View.VISIBLE);
				}
				if (nomoredata != null) {
					nomoredata.setVisibility(View.VISIBLE);
				}
				
				LinearLayout lay_load_loading = (LinearLayout) footerView
						.findViewById(R.id.listLoading);
				if (lay_load_loading != null) {
					lay_load_loading.setVisibility(View.GONE);
				}
				break;
			case REFRESH_LIST:
				// start goes back to 0 so paging from getView begins again from the top of the new
				// rows.
				start = 0;
				liveAdapter.clear();
				// 清空后继续添加新数据
			case GET_LIST_SUCCESS:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				if (list_rl != null && list_rl.getVisibility() != View.VISIBLE) {
					list_rl.setVisibility(View.VISIBLE);
				}
				if (layoutrefresh != null) {
					layoutrefresh.setVisibility(View.GONE);
				}
				
				// Adds the batch the fetch thread of this request put in the message.
				for (SubItem subItem : (List<SubItem>) msg.obj) {
					liveAdapter.add(subItem);
				}
				
				// Redraws the list; rows drawn now can trigger the next page request in getView.
				liveAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
			// Every message, NO_DATA and unknown codes included, ends the pull-to-refresh
			// animation.
			mPullRefreshListView.onRefreshComplete();
			super.handleMessage(msg);
		}
	};

	/**
	 * Holds a row's child views in its tag; getView fills the fields once per new row and
	 * setViewHolder reads them on every bind.
	 */
	class ViewHolder {
		ImageView loading_img;
		ImageView advance_img;
		ImageView favorite_btn;
		TextView like_num;
		TextView live_headtitle;
		TextView live_subtitle;
		TextView advanced_num;
		TextView advance_tv;
		RelativeLayout advance_view;
		RelativeLayout live_playbtn;
		RelativeLayout favorite_view;
		RelativeLayout live_sharebtn;
		RelativeLayout time_service_view;
		RelativeLayout advance_right_view;
		RelativeLayout item_view;
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
