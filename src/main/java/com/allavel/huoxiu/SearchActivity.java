/*
 * Lists search results for a keyword taken from the launching intent, fetched one page at a time.
 * getData runs the HTTP fetch on a worker thread and sends the page to grilsHandler, which changes
 * the adapter and the loading, list and retry views on the main thread. The scroll listener
 * requests the next page when the footer row is reached, and the handler resets the page counter
 * when a refresh replaces the list. Each adapter row holds up to two cards, and tapping a card
 * opens KTVActivity for its room number.
 */
package com.allavel.huoxiu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.huoxiu.authorization.UserBaseActivity;
import com.allavel.microy.entity.MainItem;
import com.allavel.microy.entity.ShowGirl;
import com.allavel.microy.entity.ShowGrilsHelper;
import com.allavel.view.CircleImageView;
import com.allavel.microy.view.ColorFilterImageView;

import im.apollox.imageloader.PhotoLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends UserBaseActivity {

	private ColorFilterImageView back_btn;
	private RelativeLayout web_title_bar;
	private TextView webview_title;
	/**
	 * Search term from the "keyWord" extra. It stays empty when the extra is absent and is sent to
	 * the server unchanged.
	 */
	private String keyWord = "";
	private TextView refreshbutton;
	private LinearLayout layoutrefresh = null;
	private LinearLayout loading = null;
	private ListView  searchLv;
	private View footerView;
	private ListviewAdapter listviewAdapter;
	private RelativeLayout list_rl = null;
	/**
	 * Page counter shared by the scroll listener and the handler. It rises before each load-more
	 * and returns to 0 when a REFRESH_LIST reply replaces the list.
	 */
	private int start = 0;
	/**
	 * GET_LIST_SUCCESS is 0, which is also the default "what" of a freshly obtained message.
	 */
	private final int GET_LIST_SUCCESS = 0;
	private final int NO_GRILS = 1;
	private final int REFRESH_LIST = 3;
	private ArrayList<MainItem> mainItems = null;
	/**
	 * Adapter position of the last visible row, updated on every scroll. Because of the footer row
	 * it equals getCount() once the bottom is visible.
	 */
	private int lastItem;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.search_view);
		// The layout is set before super.onCreate, so the base class's onCreate runs with the
		// views already inflated.
		super.onCreate(savedInstanceState);
		initView();
		// The first load asks for page 0 as a refresh, which shows the full-screen loading view
		// while the list is empty.
		getData(0, true);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		web_title_bar = (RelativeLayout) this.findViewById(R.id.web_title_bar);
		webview_title = (TextView) this.findViewById(R.id.webview_title);
		back_btn = (ColorFilterImageView) this.findViewById(R.id.webview_back_btn);
		
		if (web_title_bar != null) {
			web_title_bar.setVisibility(View.VISIBLE);
		}
		webview_title.setText("搜索");
		Intent intent = getIntent();
		if (intent.getStringExtra("keyWord") != null) {
			keyWord = intent.getStringExtra("keyWord");
		}
		
		if (back_btn != null) {
			back_btn.setVisibility(View.VISIBLE);
			back_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					SearchActivity.this.finish();
				}
			});
		}
		
		searchLv = (ListView) this.findViewById(R.id.index_lv);
		footerView = View.inflate(this, R.layout.listfooter, null);
		searchLv.addFooterView(footerView);
		listviewAdapter = new ListviewAdapter(SearchActivity.this, R.layout.header_view,
				new ArrayList<MainItem>());
		searchLv.setAdapter(listviewAdapter);
		searchLv.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with 10 items plus the footer, first visible 6 and 5 visible give
				// lastItem 10, which equals the count, so going idle there requests the next page.
				if(lastItem == listviewAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE ) {
					start ++;
					getData(start, false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
			
		});
		
	    // The footer spinner stays hidden until a load-more starts.
	    LinearLayout listLoading = (LinearLayout)footerView.findViewById(R.id.listLoading);
        if(listLoading != null) {
        	listLoading.setVisibility(View.GONE);
        }
        
		list_rl = (RelativeLayout) this.findViewById(R.id.list_rl);
		loading = (LinearLayout) this.findViewById(R.id.loading);
		layoutrefresh = (LinearLayout) this
				.findViewById(R.id.layoutrefresh);
		refreshbutton = (TextView) this.findViewById(R.id.refreshbutton);
	}
	
	/**
	 * 获取数据
	 */
	public void getData(int start, final boolean refresh) {
		// emptyState 1 means no rows are shown yet. Only then does a refresh hide the list behind
		// the full-screen loading view.
		int emptyState = 0;
		if(listviewAdapter == null || listviewAdapter.getCount() == 0) {
			emptyState = 1;
		}
		if(refresh && emptyState  == 1) {
			if(loading != null) {
				if(loading.getVisibility() != View.VISIBLE) {
					loading.setVisibility(View.VISIBLE);
				}
			}
		} 
		
		// A load-more shows the footer spinner instead, and the handler's NO_GRILS branch hides it
		// again.
		if(!refresh && start > 0) {
			LinearLayout listLoading = (LinearLayout)footerView.findViewById(R.id.listLoading);
			if(listLoading != null) {
				listLoading.setVisibility(View.VISIBLE);
			}
			Log.v("ssss", "refresh"+start);
		}
		
		if(refresh && emptyState == 1) {
			if(list_rl != null) {
				if(list_rl.getVisibility() == View.VISIBLE) {
					list_rl.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		if(layoutrefresh != null) {
			if(layoutrefresh.getVisibility() == View.VISIBLE) {
				layoutrefresh.setVisibility(View.GONE);;
			}
		}
		
		// The fetch runs off the main thread. All view and adapter changes are left to
		// grilsHandler, which runs on the main thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message message = grilsHandler.obtainMessage();
				ArrayList<MainItem> mainItems = null; // this worker's page, handed to the handler in message.obj
				// Here start is the parameter, not the field. Start 0 asks for page 0 and start
				// n>0 for page n+1; for example, start 1 asks for page 2.
				if(start == 0)  {
					mainItems = ShowGrilsHelper.searchGrils(start, keyWord,"http://live.example/iumobile/search_new.php?page={page}&size=16&keyword={keyword}");
				} else if(start > 0) {
					mainItems = ShowGrilsHelper.searchGrils(start+1, keyWord,"http://live.example/iumobile/search_new.php?page={page}&size=16&keyword={keyword}");
				}
				if (mainItems != null && mainItems.size() > 0) {
					if(refresh) {
						// A refresh at start 0 always replaces the list. At a later start it
						// replaces the list only if the first room number differs from the current
						// first row. Otherwise "what" keeps its default 0, which is
						// GET_LIST_SUCCESS, and the page is appended.
						if(start == 0) {
							message.what = REFRESH_LIST;
						} else {
							ShowGirl listFirst = listviewAdapter.getItem(0).getMainItems().get(0);
							ShowGirl showGirl = mainItems.get(0).getMainItems().get(0);
							if(!TextUtils.equals(listFirst.getRoomnumber(), showGirl.getRoomnumber())) {
								message.what = REFRESH_LIST;
							}
						}
					} else {
						message.what = GET_LIST_SUCCESS;
					}
					try {
						// Delivery waits 600 ms after the fetch. An interrupt is only logged, and
						// the message is still sent.
						Thread.sleep(600);
					} catch (Exception e) {
						Log.v("ssss", e.getMessage());
					}
					// arg1 carries the requested start, although the handler reads only what and
					// obj.
					message.arg1 = start;
					message.obj = mainItems;
					message.sendToTarget();
				} else {
					// A null or empty page sends NO_GRILS without obj, and that handler branch
					// never reads obj.
					message.what = NO_GRILS;
					message.sendToTarget(); // 发送消息
				}
			}
		});
		thread.start();
	}
	
	
	/**
	 * 数据子项初始化
	 */
	public void setItems(ItemsHolder itemsHolder, ArrayList<MainItem> mainItems,
			int position) {
		TextView nickname = itemsHolder.nickname;
		CircleImageView userPhoto = itemsHolder.userPhoto;
		ImageView showcover = itemsHolder.showcover;
		ImageView zlevellogo = itemsHolder.zlevellogo;
		RelativeLayout item_rly = itemsHolder.item_rly;
		TextView nickname2 = itemsHolder.nickname2;
		CircleImageView userPhoto2 = itemsHolder.userPhoto2;
		ImageView showcover2 = itemsHolder.showcover2;
		ImageView zlevellogo2 = itemsHolder.zlevellogo2;
		RelativeLayout item_rly2 = itemsHolder.item_rly2;
		// Each MainItem is one row of one or two ShowGirl cards, and index 0 fills the left card.
		final ShowGirl showGril = mainItems.get(position).getMainItems().get(0);
		if (showGril != null) {
			if (nickname != null) {
				nickname.setText(showGril.getNickname());
			}

			if (userPhoto != null) {
				PhotoLoader.getIntance().bind(showGril.getUserphoto(),
						userPhoto);
			}
			if (zlevellogo != null) {
				PhotoLoader.getIntance().bind(showGril.getZlevellogo(),
						zlevellogo);
			}
			if (showcover != null) {
				PhotoLoader.getIntance().bind(showGril.getShowcover(),
						showcover);
			}
			if(item_rly != null) {
				// Tapping a card opens KTVActivity with that card's room number. Cards with an
				// empty room number get no listener here.
				if(showGril.getRoomnumber().length() > 0) {
					item_rly.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent i = new Intent(SearchActivity.this, KTVActivity.class);
							i.putExtra("roomnumber",
									showGril.getRoomnumber());
							startActivity(i);
						}
					});
				}
			}
		}
		// The right card is shown only when the row has a second entry. Otherwise it is made
		// INVISIBLE, which keeps its space in the layout.
		if (mainItems.get(position).getMainItems().size() > 1) {
			item_rly2.setVisibility(View.VISIBLE);
			final ShowGirl showGril2 = mainItems.get(position).getMainItems()
					.get(1);
			if (showGril2 != null) {
				if (nickname2 != null) {
					nickname2.setText(showGril2.getNickname());
				}
				if (userPhoto2 != null) {
					PhotoLoader.getIntance().bind(showGril2.getUserphoto(),
							userPhoto2);
				}
				if (zlevellogo2 != null) {
					PhotoLoader.getIntance().bind(showGril2.getZlevellogo(),
							zlevellogo2);
				}
				if (showcover2 != null) {
					PhotoLoader.getIntance().bind(showGril2.getShowcover(),
							showcover2);
				}
				if(item_rly2 != null) {
					if(showGril2.getRoomnumber().length() > 0) {
						item_rly2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(SearchActivity.this, KTVActivity.class);
								i.putExtra("roomnumber",
										showGril2.getRoomnumber());
								startActivity(i);
							}
						});
					}
				}
			}
		} else {
			item_rly2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The adapter keeps the same list object it gives to ArrayAdapter, so the add and clear calls
	 * made through the adapter are what getItem and getView see.
	 */
	public class ListviewAdapter extends ArrayAdapter<MainItem> {
		private LayoutInflater mInflater;
		private ArrayList<MainItem> mainItems;

		public ListviewAdapter(Context context, int textViewResourceId,
				List<MainItem> objects) {
			super(context, textViewResourceId, objects);
			mInflater = LayoutInflater.from(context);
			mainItems = (ArrayList<MainItem>) objects;
		}

		@Override
		public int getCount() {
			return super.getCount();
		}

		@Override
		public long getItemId(int position) {
			// Row ids are not used, and every row reports 0.
			return 0;
		}
		
		@Override
		public MainItem getItem(int position) {
			return mainItems.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemsHolder itemsHolder;
			// A row is inflated once and its child views are cached in an ItemsHolder tag. A
			// recycled row reuses that holder and is refilled by setItems.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grils_item,
						null);
				itemsHolder = new ItemsHolder();
				itemsHolder.zlevellogo = (ImageView) convertView
						.findViewById(R.id.zlevellogo);
				itemsHolder.item_rly = (RelativeLayout) convertView
						.findViewById(R.id.item_rly);
				itemsHolder.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				itemsHolder.showcover = (ImageView) convertView
						.findViewById(R.id.showcover);
				itemsHolder.userPhoto = (CircleImageView) convertView
						.findViewById(R.id.user_photo);
				itemsHolder.watcher_rly = (RelativeLayout) convertView
						.findViewById(R.id.watcher_rly);
				itemsHolder.watcher_tv = (TextView) convertView
						.findViewById(R.id.watcher_tv);
				itemsHolder.zlevellogo2 = (ImageView) convertView
						.findViewById(R.id.zlevellogo2);
				itemsHolder.item_rly2 = (RelativeLayout) convertView
						.findViewById(R.id.item_rly2);
				itemsHolder.nickname2 = (TextView) convertView
						.findViewById(R.id.nickname2);
				itemsHolder.showcover2 = (ImageView) convertView
						.findViewById(R.id.showcover2);
				itemsHolder.userPhoto2 = (CircleImageView) convertView
						.findViewById(R.id.user_photo2);
				itemsHolder.watcher_rly2 = (RelativeLayout) convertView
						.findViewById(R.id.watcher_rly2);
				itemsHolder.watcher_tv2 = (TextView) convertView
						.findViewById(R.id.watcher_tv2);
				convertView.setTag(itemsHolder);
			} else {
				itemsHolder = (ItemsHolder) convertView.getTag();
			}
			setItems(itemsHolder, mainItems, position);
			// 绑定数据
			return convertView;
		}
	}
	
	
	private Handler grilsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Falls through into GET_LIST_SUCCESS after resetting the counter and clearing the
			// rows, so a refresh ends by adding the new page to an empty list.
			case REFRESH_LIST:
				start = 0;
				listviewAdapter.clear();
			case GET_LIST_SUCCESS:
				if(loading != null) {
					loading.setVisibility(View.GONE);
				}
				if(list_rl != null) {
					if(list_rl.getVisibility() != View.VISIBLE) {
						list_rl.setVisibility(View.VISIBLE);
					}
				}
				if(layoutrefresh != null) {
					layoutrefresh.setVisibility(View.GONE);
				}
				// obj holds the worker's page, which is set only for REFRESH_LIST and
				// GET_LIST_SUCCESS messages.
				for (MainItem main : (ArrayList<MainItem>) msg.obj) {
					listviewAdapter.add(main);
				}
				listviewAdapter.notifyDataSetChanged();
				break;
			case NO_GRILS:
				
				if(loading != null) {
					loading.setVisibility(View.GONE);
				}
				// The retry layout appears only when no rows exist. With rows already shown, an
				// empty page just stops the spinners.
				if(listviewAdapter.getCount() == 0) {
					layoutrefresh.setVisibility(View.VISIBLE);
				}
				LinearLayout listLoading = (LinearLayout)footerView.findViewById(R.id.listLoading);
				if(listLoading != null) {
					listLoading.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Cached views for one row: the left card, and with the "2" suffix the right card.
	 */
	class ItemsHolder {
		TextView nickname;
		CircleImageView userPhoto;
		ImageView showcover;
		ImageView zlevellogo;
		RelativeLayout watcher_rly;
		TextView watcher_tv;
		RelativeLayout item_rly;
		TextView nickname2;
		CircleImageView userPhoto2;
		ImageView showcover2;
		ImageView zlevellogo2;
		RelativeLayout watcher_rly2;
		TextView watcher_tv2;
		RelativeLayout item_rly2;
	}
}
