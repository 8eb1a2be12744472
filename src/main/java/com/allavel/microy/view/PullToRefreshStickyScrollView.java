/*
 * Pull-to-refresh scroll view that starts a first refresh half a second after inflation. Each
 * refresh fetches the index JSON on a background thread and appends the raw text to a file on
 * external storage. Back on the UI thread, it rebuilds four two-column grids of performers, one
 * per category id, along with the ad slideshow. The flattened performer list and the grids are
 * kept in fields so searchViewPager can refilter each grid in place later. Pager swipes are
 * forwarded to the hosting IndexActivity, and scrolling past the search bar shows the activity's
 * floating tab bar.
 */
package com.allavel.microy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExScrollView;
import com.allavel.huoxiu.IndexActivity;
import com.allavel.huoxiu.KTVActivity;
import com.allavel.huoxiu.R;
import com.allavel.microy.utils.ApiHandler;
import com.allavel.model.KTVGirlGridAdapter;
import com.allavel.model.KTVGirlViewPagerAdapter;

import im.apollox.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Pull-to-refresh scroll view holding the anchor pages; shows the floating
 * tab bar once the content is scrolled past the search bar.
 */
public class PullToRefreshStickyScrollView extends PullToRefreshExScrollView{

	private boolean mFinish = false;
	private PullToRefreshExScrollView mainScroll;
	private LinearLayout mSearch;
	private MainAnchorIndicateView mTabView;
	private IndexActivity mContent;
	/**
	 * Alias of this view, used inside the delayed Runnable, where "this" would mean the Runnable.
	 */
	private PullToRefreshStickyScrollView mSelf;
	private ScrollView mScrollView;
	public MainAnchorIndicateView mTabViewAbs;
	
	/**
	 * Scroll offset in pixels beyond which onScroll shows the floating tab bar; it is set in
	 * onFinishInflate.
	 */
	private int mintop = 0;
	
    private ViewPager mViewPager;
    
    /** 图片滚动 */
    public SlideShowView mSlide;
    
    /**
     * Shared by all four grids; it opens the room of the tapped performer, and the cast assumes
     * the grid's adapter holds KTVGirlGridAdapter.Girl items.
     */
    private AdapterView.OnItemClickListener m_gvClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			KTVGirlGridAdapter.Girl girl = (KTVGirlGridAdapter.Girl) parent.getItemAtPosition(position);
			Intent intent = new Intent(mContent, KTVActivity.class);
			intent.putExtra("roomnumber", girl.roomnumber);
			mContent.startActivity(intent);
		}
	};
	
    /**
     * Every performer from the latest refresh, with live ones first; searchViewPager filters from
     * this list.
     */
    List<KTVGirlGridAdapter.Girl> totalGril = new ArrayList<KTVGirlGridAdapter.Girl>();
    /**
     * The four grids in page order, so the index of a grid equals the category id it shows;
     * searchViewPager depends on that match.
     */
    List<GridView> totalGridView = new ArrayList<GridView>();
    
    
	public PullToRefreshStickyScrollView(Context context) {
		super(context);
	}
	public PullToRefreshStickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PullToRefreshStickyScrollView(Context context, Mode mode) {
		super(context, mode);
	}
	public PullToRefreshStickyScrollView(Context context, Mode mode,
			AnimationStyle animStyle) {
		super(context, mode, animStyle);
	}


	@Override
	protected void onFinishInflate() {
		mSelf = this;
		// The cast requires this view to be hosted directly in an IndexActivity.
		mContent = (IndexActivity)getContext();
		mainScroll = this;
		mViewPager = (ViewPager)findViewById(R.id.main_anchor_pager);
		mTabView = (MainAnchorIndicateView)findViewById(R.id.main_anchor_tab_layout);
		// The floating tab bar lives in the activity layout, outside this scroll content, so it is
		// looked up there; if it is still null here, onScroll retries the lookup.
		mTabViewAbs = (MainAnchorIndicateView)mContent.findViewById(R.id.abs_layout);
		mSearch = (LinearLayout)findViewById(R.id.search_button);
		
		
		// Threshold is the search bar's layout height plus 75dp of padding in pixels; for example,
		// a 120 px bar with dp2px(75) giving 225 makes it 345.
		mintop = mSearch.getLayoutParams().height;
		mintop += Utils.dp2px(75);		// padding

		LinearLayout lay = (LinearLayout)findViewById(R.id.search_button);
		lay.requestFocus();
		
		// Puts the view into its refreshing state after 500 ms so the first load starts without a
		// user pull.
		new Handler().postDelayed(new Runnable(){
            public void run() {
            	mSelf.setRefreshing(true);
            }
       }, 500);
		
		
		
		// Log pull events.
		setOnPullEventListener(new OnPullEventListener<ScrollView>(){

			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
					State state, Mode direction) {
				Log.v("setOnPullEventListener", "rinirini");
			}
			
		});
		
		// Pulling down and pulling up both start the same full reload.
		setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Do work to refresh the list here.
				new GetDataTask().execute();
			}
		});
	}
	 
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Stays null when the request or the body read fails, and onPostExecute then keeps the
			// pages already shown.
			String result = null;
			boolean bIsSuccess = false;
			BufferedReader reader = null;
			try {
				HttpClient client = new DefaultHttpClient();  
				HttpGet request = new HttpGet();  
				request.setURI(new URI("http://live.example/iumobile/index_new.php"));
				HttpResponse response = client.execute(request);	
				result = EntityUtils.toString(response.getEntity());
				// Any failure to write the file is caught inside WriteTxtFile, so it never
				// discards the fetched result.
				WriteTxtFile(result);	//  只是用来每次写入
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (bIsSuccess) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Call onRefreshComplete when the list has been refreshed.
			mainScroll.onRefreshComplete();
			// Each completed refresh builds the pages and the ad slides anew from its result; a failed
			// fetch (no result, or not the index's JSON) keeps the pages shown.
			if (ApiHandler.parse(result) != null) {
				// Both lists are cleared first so that search does not see stale performers, and
				// so the new grids start at index 0 and their indices still match category ids.
				totalGril.clear();
				totalGridView.clear();
				initViewPager(result);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 切换页面
	 * @param index
	 */
	public void setPage(int index) {
		// The page is only set when it differs from the current one.
		if (index != mViewPager.getCurrentItem()) {
			mViewPager.setCurrentItem(index);
		}
	}
    
    /** 
     * 
     * @param strcontent   内容
     */  
   public static void WriteTxtFile(String strcontent)   
   {  
      //每次写入时，都换行写      
      String strContent = strcontent + "\n";   
      try  
      {   
       // Target file lives under the external storage root.
       String strFilePath = Environment.getExternalStorageDirectory()+"/Life/test.txt/";   
        File file = new File(strFilePath);   
      // createNewFile throws when the parent directory is missing; the catch below only logs it,
      // so nothing is written.
      if(!file.exists())   
        file.createNewFile();  	       
        //打开一个随机访问文件流，按读写方式   
        RandomAccessFile raf = new RandomAccessFile(file, "rw");        
        //文件长度，字节数   
        long fileLength = file.length();        
        //将写文件指针移到文件尾。   
        raf.seek(fileLength);   
        // Written at the old end of the file, so each call appends one line; getBytes uses the
        // platform default charset.
        raf.write(strContent.getBytes());   
        raf.close();   
      }   
      catch (Exception e)   
      {    
        Log.e("TestFile", "Error on write File.");    
      }   
} 

   //根据昵称或房间号搜索主播
	public void searchViewPager(String key){
		// Input containing the search box hint text is treated as no query, and the grids stay as
		// they are.
		if(!key.contains("搜索主播昵称，房间号")){
			for(int j=0;j<totalGridView.size();j++){
				GridView gridView = totalGridView.get(j);
				KTVGirlGridAdapter adapter = (KTVGirlGridAdapter)gridView.getAdapter();
				List<KTVGirlGridAdapter.Girl> newlist = new ArrayList<KTVGirlGridAdapter.Girl>();
				for(int i=0;i<totalGril.size();i++){
					KTVGirlGridAdapter.Girl girl = totalGril.get(i);
					// A performer matches when its nickname contains the key or its room number
					// equals it exactly, within category j; key "12" matches nickname "Amy12" and
					// room "12" but not room "123". parseInt throws on a missing or non-numeric
					// category id.
					if(girl.nickname.contains(key) && Integer.parseInt(girl.showercateid) == j)
						newlist.add(girl);
					else if(key.equals(girl.roomnumber) && Integer.parseInt(girl.showercateid) == j)
						newlist.add(girl);
					else if(key == "" && Integer.parseInt(girl.showercateid) == j)
						newlist.add(girl);
				}
				// Replaces the grid's contents in place, so the pager keeps its pages.
				adapter.set(newlist);
			}
		}
	}
	
	protected void initViewPager(String ktvData) {
		JSONObject response = ApiHandler.parse(ktvData);
		List<JSONObject> showData = ApiHandler.parseList(response, "show");
		List<KTVGirlGridAdapter.Girl> totalShowGril = new ArrayList<KTVGirlGridAdapter.Girl>();
		List<KTVGirlGridAdapter.Girl> totalNoShowGril = new ArrayList<KTVGirlGridAdapter.Girl>();
        for(JSONObject obj : showData)
        {
        	KTVGirlGridAdapter.Girl girl = new KTVGirlGridAdapter.Girl();
        	girl.roomnumber = ApiHandler.parseString(obj,"roomnumber");
        	girl.nickname = ApiHandler.parseString(obj,"nickname");
        	girl.showcover = ApiHandler.parseString(obj,"showcover");
        	girl.viewernum = ApiHandler.parseString(obj,"viewernum");
        	girl.showercateid = ApiHandler.parseString(obj,"showercateid");
        	girl.playendtime = ApiHandler.parseString(obj,"playendtime");
        	// A missing playendtime marks a performer as live; live performers are added to
        	// totalGril first, so they lead every grid.
        	if(girl.playendtime == null)
        		totalShowGril.add(girl);
        	else
        		totalNoShowGril.add(girl);
        }

        totalGril.addAll(totalShowGril);
        totalGril.addAll(totalNoShowGril);
        
        List<View> viewlist = new ArrayList<View>();        
        // Exactly four pages are built, for categories 0 to 3; a performer with any other category
        // id appears in no grid.
        for(int j=0;j<4;j++) {
        	GridView gridView = new GridView(getContext());
            gridView.setClipChildren(false);
            
            KTVGirlGridAdapter adapter = new KTVGirlGridAdapter(getContext());
            List<KTVGirlGridAdapter.Girl> list = new ArrayList<KTVGirlGridAdapter.Girl>();
            for(int i=0;i<totalGril.size();i++)
	        {
	        	 KTVGirlGridAdapter.Girl girl = new KTVGirlGridAdapter.Girl();
	        	 girl = totalGril.get(i);
	        	 // Filtering keeps totalGril's order, so each grid lists its live performers
	        	 // first.
	        	 if(Integer.parseInt(girl.showercateid) == j)
	        		 list.add(girl);
	        }
            adapter.set(list);           
                    
            gridView.setGravity(Gravity.CENTER);            
            gridView.setAdapter(adapter);
            // A transparent selector hides the default tap highlight.
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setNumColumns(2);
            gridView.setVerticalScrollBarEnabled(false);
            gridView.setHorizontalSpacing(Utils.dp2px(10));
            gridView.setVerticalSpacing(Utils.dp2px(10));

            gridView.setOnItemClickListener(m_gvClickListener);
            
            viewlist.add(gridView);
            totalGridView.add(gridView);
        }
        KTVGirlViewPagerAdapter adapterViewPager = new KTVGirlViewPagerAdapter(viewlist);
        mViewPager.setAdapter(adapterViewPager);
        // Padding is 20 raw pixels on each side, not converted from dp.
        mViewPager.setPadding(20, 0, 20, 0);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Forwards swipes to the activity so its page state follows the pager.
				mContent.setPage(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        
        List<JSONObject> adsData = ApiHandler.parseList(response, "ads");
        // The array is sized to the ad count, and image URLs keep the order the server sent.
        String[] adsArr = new String[adsData.size()];
        int index = 0;
        for(JSONObject obj : adsData)
        {
        	adsArr[index] = ApiHandler.parseString(obj, "img");
        	index++;
        }
        // mSlide is never assigned in this class, so it must be set from outside before a refresh
        // result arrives.
        mSlide.initSlide(adsArr);
	}
	
	/**
	 * Shows the floating tab bar once scrolled past the search bar, hides it otherwise.
	 */
	@Override
	protected void onScroll(int y) {		
		// The activity's tab bar may not have been found during inflation, so it is looked up
		// again on each scroll until found.
		if (mTabViewAbs == null) {
			mTabViewAbs = (MainAnchorIndicateView) mContent.findViewById(R.id.abs_layout);
		}
		// With mintop 345, offset 346 shows the bar and 345 hides it.
		if (y > mintop) {
			mTabViewAbs.setVisibility(View.VISIBLE);
		} else {
			mTabViewAbs.setVisibility(View.GONE);
		}
	}
	/**
	 * Overridden with an empty body, so expanding the scroll does nothing in this view.
	 */
	@Override
	protected void expandScroll(int newY) {
		
	}
}
