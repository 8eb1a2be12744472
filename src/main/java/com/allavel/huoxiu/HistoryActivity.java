/*
 * Shows the local user's watch history in a swipeable list and lets the user open, delete or clear
 * entries. onCreate sets up views, then getdata queries the history table on a worker thread.
 * mhandler receives the rows on the main thread, stores them in historyEntities and refreshes
 * HistoryAdapter, which reads that shared list directly instead of holding its own copy. Swipe
 * deletion and the clear dialog remove rows through HistoryDao first and then from
 * historyEntities, so the list and the table stay in step.
 */
package com.allavel.huoxiu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavel.common.entity.HistoryEntity;
import com.allavel.huoxiu.authorization.UserBaseActivity;
import com.allavel.sqlite.HistoryDao;
import com.allavel.utils.PicassoUtil;
import com.allavel.utils.PreferenceSetting;
import com.allavel.utils.StringUtil;
import com.allavel.utils.user.UserService;
import com.allavel.view.swipemenulistview.SwipeMenu;
import com.allavel.view.swipemenulistview.SwipeMenuCreator;
import com.allavel.view.swipemenulistview.SwipeMenuItem;
import com.allavel.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class HistoryActivity extends UserBaseActivity{
	private HistoryAdapter historyAdapter;
	/**
	 * Shared by the adapter, the click listeners and mhandler. It starts empty, so getCount
	 * returns 0 until the query result arrives, and mhandler then replaces the reference rather
	 * than filling it.
	 */
	private ArrayList<HistoryEntity> historyEntities=new ArrayList<HistoryEntity>();
	private HistoryDao historyDao;
	private SwipeMenuListView histroy_lv;
	private RelativeLayout portrait_backbtn;
	/**
	 * Filled in initView and read later for the swipe button width and the thumbnail size, so
	 * initView must run before any row is drawn.
	 */
	private  DisplayMetrics displayMetrics;
	private Button clear_history;
	private RelativeLayout list_rl;
	
	private TextView activity_title;
	private LinearLayout loading;
	private TextView nodata;

	private UserService userService;
	private String userName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.history_activity);
		super.onCreate(savedInstanceState);
		userService = UserService.getInstance();
		historyDao=new HistoryDao(this);
		initView();
		// getdata comes after initView because mhandler and the adapter use the views found there.
		getdata();
	}
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	private void initView(){
		displayMetrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics); 
		
		loading = (LinearLayout) findViewById(R.id.loading);
		list_rl=(RelativeLayout) findViewById(R.id.list_rl);
		nodata=(TextView) findViewById(R.id.nodata);
		histroy_lv=(SwipeMenuListView) findViewById(R.id.histroy_lv);
		historyAdapter=new HistoryAdapter(HistoryActivity.this, R.layout.history_item);
		histroy_lv.setAdapter(historyAdapter);
		
		portrait_backbtn=(RelativeLayout) findViewById(R.id.portrait_backbtn);
		portrait_backbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clear_history=(Button) findViewById(R.id.clear_history);
		clear_history.setTextColor(getResources().getColor(R.color.red));
		clear_history.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
		activity_title=(TextView) findViewById(R.id.activity_title);
		activity_title.setVisibility(View.VISIBLE);
		activity_title.setText("我看过的");
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// One fifth of the screen width, e.g. 216 px on a 1080 px wide display.
				deleteItem.setWidth(displayMetrics.widthPixels/5);
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(18);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		histroy_lv.setMenuCreator(creator);
		histroy_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position indexes historyEntities directly. For assetType 0,
				// videoType 0 opens the detail screen by id, and any other videoType opens the VR
				// player with the whole entity as a serializable extra plus its play URL.
				// assetType 1 opens the user-video detail screen.
				HistoryEntity historyEntity=historyEntities.get(position);
				Intent intent=new Intent();
				switch (historyEntity.getAssetType()) {

				case 0://视频
					if (historyEntity.getVideoType()==0) {
						intent.setClass(HistoryActivity.this, VideoDetailActivity.class);
						intent.putExtra("id", historyEntity.getVideoId());	
					}else {
						Bundle bundle=new Bundle();
						bundle.putSerializable("vrInfo", historyEntity);
						intent.putExtras(bundle);
						intent.putExtra("url", historyEntity.getPlayUrl());
						intent.setClass(HistoryActivity.this,VrPlayerActivity.class);
					}
					
					break;
				case 1://用户视频
					intent.setClass(HistoryActivity.this, UserVideoDetailActivity.class);
					intent.putExtra("id", historyEntity.getVideoId());
					break;

				}
				startActivity(intent);
			}
		});
		histroy_lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				HistoryEntity historyEntity = historyEntities.get(position);				
				
				switch (index){
				case 0://删除
					// A row is matched on userId, videoType and its id: vrId for a VR row (which has no
					// videoId), else videoId. It is deleted from the database and then from the list.
					String sql =historyEntity.getVrId()>0 ? "userId=? and vrId=? and videoType=?" : "userId=? and videoId=? and videoType=?";
					historyDao.delete(" history",sql, new String[]{""+historyEntity.getUserId(), ""+(historyEntity.getVrId()>0 ? historyEntity.getVrId() : historyEntity.getVideoId()), ""+historyEntity.getVideoType()});
					historyEntities.remove(position);
					historyAdapter.notifyDataSetChanged();
					// Once the last row is gone, the empty-state text replaces the list and the
					// clear button is hidden, so showClearDialog can no longer be reached with no
					// rows.
					if(historyAdapter.getCount()==0){
						nodata.setVisibility(View.VISIBLE);
						clear_history.setVisibility(View.GONE);
					}
					break;
				}
			}
		});
	
	
	}
	
	private void showClearDialog(){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced, because AlertDialog builds
		// its own content when first shown and would overwrite an earlier setContentView.
		dialog.show();
		//对话框窗口
		final Window window = dialog.getWindow();
        window.setContentView(R.layout.userlogin_dialog);
        window.setGravity(Gravity.CENTER);
        
        
        /* 设置对话框内容 */
        TextView content = (TextView) window.findViewById(R.id.content);
        content.setText("确定要清空观看历史吗？");

        TextView negativeBtn = (TextView) window.findViewById(R.id.negativeBtn);
        TextView positiveBtn = (TextView) window.findViewById(R.id.positiveBtn);
        
        positiveBtn.setText("清空");
        
        negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user id comes from the first row, so this needs at least one loaded row.
				// This code makes the clear button visible only in GET_LIST_SUCCESS and hides it
				// again when the list empties. All of that user's rows are deleted, then the
				// in-memory list is emptied to match.
				historyDao.delete(" history", "userId = ?", new String[]{""+historyAdapter.getItem(0).getUserId()});
				historyEntities.clear();
				historyAdapter.notifyDataSetChanged();
				clear_history.setVisibility(View.GONE);
				nodata.setVisibility(View.VISIBLE);
				dialog.dismiss();

			}
		});
	}
	

	/**
	 * The database query runs off the main thread. The resulting list goes in the message, and
	 * mhandler assigns it to historyEntities on the main thread before touching views.
	 */
	private void getdata(){
		
		 Thread thread = new Thread(new Runnable() {
				
			 public void run() {
				 Message message = mhandler.obtainMessage();
					// The filter value is the local user id from UserService, written into the SQL
					// text, so only that user's rows are returned.
					String  sql = "select * from  history where userId='"+userService.getLocalUserId(HistoryActivity.this)+"'";
				 ArrayList<HistoryEntity> historyEntities = historyDao.queryList(sql, null);
				 message.obj = historyEntities;
								
					// A null result and an empty list both become NO_DATA. The list is attached
					// either way, but only the GET_LIST_SUCCESS branch reads it.
					if (historyEntities != null && historyEntities.size() > 0) {					
						message.what = GET_LIST_SUCCESS;
					}else{
						message.what = NO_DATA;
					}
				 
						 
					message.sendToTarget();
				}
				
			 
		 });
		 thread.start();
	   }
	
	/**
	 * Fills one row view from an entity. The thumbnail is resized each time to a box 1/3.5 of the
	 * screen wide: on a 1080 px display that is 308 px wide and 308/4*3 = 231 px high, the integer
	 * division dropping any remainder before the multiply.
	 */
	private void setViewHolder(HistoryHolder holder, HistoryEntity historyEntity){
		ImageView smallPhoto=holder.smallPhoto;
		TextView videoTitle=holder.videoTitle;
		TextView singerName=holder.singerName;
		RelativeLayout smallphotoView=holder.smallphotoView;
		TextView video_progress=holder.video_progress;
		ImageView vrTag=holder.vr_tag;
		ViewGroup.LayoutParams p = smallPhoto.getLayoutParams();
		int width = (int)(displayMetrics.widthPixels/3.5);
		int height = width/4*3;
		p.width = width;
		p.height = height;
		smallPhoto.setLayoutParams(p);
		
		// videoType 1 shows the VR tag and any other value hides it; both branches are set because
		// row views are recycled and keep the previous row's visibility.
		if(historyEntity.getVideoType()==1){
			vrTag.setVisibility(View.VISIBLE);
		}else {
			vrTag.setVisibility(View.GONE);
		}
		
		if(historyEntity.getSmallPhoto()!=null){
			PicassoUtil.loadVideoImage(this, historyEntity.getSmallPhoto(), smallPhoto);
		}
		// Playback progress is read from preferences keyed by title. VR rows use their VR title
		// with a "_vr" suffix and show that title alone; other rows use the plain title and show
		// it in brackets followed by the singer name.
		if (historyEntity.getVrId()>0) {
			video_progress.setText("看到"+StringUtil.generateTime(PreferenceSetting.getProgress(this, historyEntity.getVrTitle()+"_vr")));	
			videoTitle.setText(historyEntity.getVrTitle());

		}else {
			video_progress.setText("看到"+StringUtil.generateTime(PreferenceSetting.getProgress(this, historyEntity.getTitle())));	
			videoTitle.setText("《"+historyEntity.getTitle()+"》"+historyEntity.getSingerName());

		}
		
		
		// The description goes in the view held as singerName.
		singerName.setText(historyEntity.getDes());
			
	}
	

	
	/**
	 * Caches the child views of one inflated history_item, stored in the row view's tag, so
	 * getView looks them up once per row view.
	 */
	class HistoryHolder{
		TextView singerName;
		ImageView smallPhoto;
		TextView videoTitle;
		ImageView vr_tag;
		RelativeLayout smallphotoView;
		TextView video_progress;

	}
	/**
	 * The adapter is built without items. getItem and getCount read the activity's list, which
	 * mhandler replaces with getdata's rows just before its notifyDataSetChanged.
	 */
	class HistoryAdapter extends ArrayAdapter<HistoryEntity> {
		/**
		 * Holder of the row currently being bound; getView overwrites it on every call.
		 */
		HistoryHolder historyHolder;
		
		public HistoryAdapter(Context context, int resource) {
			super(context, resource);
		}
		@Override
		public HistoryEntity getItem(int position) {
			return historyEntities.get(position);
		}


		@Override
		public int getCount() {
			return historyEntities.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated only when none is recycled; otherwise the holder stored
			// in its tag is reused.
			if (convertView == null) {
				historyHolder = new HistoryHolder();
				convertView = layoutInflater.inflate(R.layout.history_item, null);
				historyHolder.singerName = (TextView) convertView.findViewById(R.id.singer_name);
				historyHolder.smallPhoto = (ImageView) convertView.findViewById(R.id.smallphoto);
				historyHolder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
				historyHolder.vr_tag=(ImageView) convertView.findViewById(R.id.vr_tag);
				historyHolder.smallphotoView=(RelativeLayout) convertView.findViewById(R.id.smallphotoView);
				historyHolder.video_progress=(TextView) convertView.findViewById(R.id.video_progress);
				convertView.setTag(historyHolder);
				
			}else {
				historyHolder = (HistoryHolder) convertView.getTag();
			}
		
			
			// Binds only while the shared list has rows.
			if (historyAdapter.getCount()>0) {
				setViewHolder(historyHolder, getItem(position));
			}		
			return convertView;
		}
	}
	/**
	 * Message codes sent from getdata's worker thread to mhandler.
	 */
	private final int GET_LIST_SUCCESS=0;
	private final int NO_DATA=1;
	
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so
	 * handleMessage runs on the main thread's looper, where views may be touched.
	 */
	private Handler mhandler=new Handler(){
	
	
		public void handleMessage(Message message) {
			switch (message.what) {
				case GET_LIST_SUCCESS:
					if(loading!=null)
						loading.setVisibility(View.GONE);
					if(list_rl!=null&&list_rl.getVisibility()!=View.VISIBLE)
						list_rl.setVisibility(View.VISIBLE);
					if(clear_history!=null)
						clear_history.setVisibility(View.VISIBLE);			
					// Swapping the reference is enough for the adapter, which reads
					// historyEntities on every getCount and getItem call. Later deletions edit
					// this same list.
					historyEntities = (ArrayList<HistoryEntity>) message.obj;
					historyAdapter.notifyDataSetChanged();
					break;
				// The empty case changes neither the list nor the clear button; it only hides the
				// loading view and shows the empty-state text.
				case NO_DATA:
					if(loading!=null)
						loading.setVisibility(View.GONE);
					if(nodata!=null)
						nodata.setVisibility(View.VISIBLE);
					break;
			}
			super.handleMessage(message);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
}
