/*
 * Renders rows of room thumbnails for a pull-to-refresh list, where each row string holds two or
 * three comma-separated rooms and each room holds pipe-separated fields. getView inflates a two-
 * or three-slot layout and fills name, member count, play icon and level or new badge for each
 * slot. It wires a click that opens KTVActivity with the room number and starts a BitmapWorkerTask
 * per thumbnail. Downloaded bitmaps go into an LRU memory cache keyed by URL, and each thumbnail
 * ImageView is tagged with its URL so a finished task can find it with findViewWithTag.
 */
package com.allavel.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavel.huoxiu.KTVActivity;
import com.allavel.huoxiu.R;
import com.allavel.microy.frag.KTVListFragment;
import com.allavel.microy.view.PTRListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class PhotoWallAdapter extends ArrayAdapter<String> implements AbsListView.OnScrollListener {
	private PTRListView mPhotoWall;
	private int mFirstVisibleItem;
	private int mVisibleItemCount;
	private boolean isFirstEnter = true;
	/**
	 * Tasks started and not yet finished; onPostExecute removes each one, and cancelAllTasks walks
	 * the set.
	 */
	private Set<BitmapWorkerTask> taskCollection;
	private LruCache<String, Bitmap> mMemoryCache;
	private KTVListFragment mFragment;

	/**
	 * fragment is the one used to start KTVActivity when a thumbnail is clicked.
	 */
	public PhotoWallAdapter(Context context, int textViewResourceId,
			String[] objects, PTRListView photoWall, KTVListFragment fragment) {
		super(context, textViewResourceId, objects);
		mFragment = fragment;
		mPhotoWall = photoWall;
		taskCollection = new HashSet<BitmapWorkerTask>();
		// The cache budget is one eighth of the VM's maximum heap in bytes: a 64 MiB heap
		// (67108864) gives 8388608 bytes.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}
	/**
	 * Maps a room level to its badge drawable: 1 to 24 pick lv1 to lv24, and any other value, such
	 * as 25 or a negative, falls back to lv25.
	 */
	private int getResid(int level){
		int resid = R.drawable.lv25;
		if(level==1){
			resid=R.drawable.lv1;
		}else if(level==2){
			resid=R.drawable.lv2;
		}else if(level==3){
			resid=R.drawable.lv3;
		}else if(level==4){
			resid=R.drawable.lv4;
		}else if(level==5){
			resid=R.drawable.lv5;
		}else if(level==6){
			resid=R.drawable.lv6;
		}else if(level==7){
			resid=R.drawable.lv7;
		}else if(level==8){
			resid=R.drawable.lv8;
		}else if(level==9){
			resid=R.drawable.lv9;
		}else if(level==10){
			resid=R.drawable.lv10;
		}else if(level==11){
			resid=R.drawable.lv11;
		}else if(level==12){
			resid=R.drawable.lv12;
		}else if(level==13){
			resid=R.drawable.lv13;
		}else if(level==14){
			resid=R.drawable.lv14;
		}else if(level==15){
			resid=R.drawable.lv15;
		}else if(level==16){
			resid=R.drawable.lv16;
		}else if(level==17){
			resid=R.drawable.lv17;
		}else if(level==18){
			resid=R.drawable.lv18;
		}else if(level==19){
			resid=R.drawable.lv19;
		}else if(level==20){
			resid=R.drawable.lv20;
		}else if(level==21){
			resid=R.drawable.lv21;
		}else if(level==22){
			resid=R.drawable.lv22;
		}else if(level==23){
			resid=R.drawable.lv23;
		}else if(level==24){
			resid=R.drawable.lv24;
		}
		return resid;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		// For example, "u1|101|12|RoomA|1|5,u2|102|0|RoomB|0|0" splits on commas into two rooms;
		// each room splits on pipes into URL, room number, member count, name, play flag and
		// level.
		final String info = getItem(position);
		final String[] infoItem = info.split(",");
		// Two rooms use the two-slot layout. Any other count, such as one or four, gets the
		// three-slot layout, but only a count of exactly three is filled in below.
		if (infoItem.length==2) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.photo_layout2, null);
		} else {
			view = LayoutInflater.from(getContext()).inflate(R.layout.photo_layout3, null);
		}
		if (infoItem.length==2) {
			final String[] item1 = infoItem[0].split("\\|");
			final String url1 = item1[0];
			final View img1v = view.findViewById(R.id.roomitem2_1);
			// The room number goes on the thumbnail's parent while the thumbnail itself later
			// carries the URL tag, so the two lookups never collide.
			final ImageView photo = (ImageView) img1v.findViewById(R.id.room_thumb);
			((View) photo.getParent()).setTag(item1[1]);
			// Reads the room number from the clicked view's parent tag at click time and starts
			// KTVActivity from the fragment with it as the roomnumber extra.
			photo.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mFragment.getActivity(),KTVActivity.class);
					String roomnumber = ((View) v.getParent()).getTag().toString();
					i.putExtra("roomnumber", roomnumber);
					mFragment.startActivity(i);
				}
			});
			final ImageView lv =(ImageView) img1v.findViewById(R.id.room_lv_icon);
			ImageView newg = (ImageView) view.findViewById(R.id.new_beauty);
			TextView txt = (TextView) img1v.findViewById(R.id.room_name);
			TextView txtnum = (TextView) img1v.findViewById(R.id.room_mem_count);
			txt.setText(item1[3]);
			txtnum.setText(item1[2]);
			// A play flag of "0" hides both the play icon and the member count for this room.
			if(item1[4].equals("0")){
				ImageView play = (ImageView) img1v.findViewById(R.id.room_play_icon);
				play.setVisibility(View.GONE);
				txtnum.setVisibility(View.GONE);
			}
			// A nonzero level shows its badge and hides the new marker, while level "0" shows the
			// new marker instead. Integer.parseInt throws on a non-numeric level, which ends
			// getView for this row.
			if(!item1[5].equals("0")){
				lv.setImageResource(getResid(Integer.parseInt(item1[5])));	
				newg.setVisibility(View.GONE);
			}else{
				lv.setVisibility(View.GONE);
				newg.setVisibility(View.VISIBLE);	
			}
			// The URL tag is what lets onPostExecute and loadBitmaps find this thumbnail again via
			// findViewWithTag.
			photo.setTag(url1);
			// Shows the cached bitmap at once if present, otherwise the empty_photo placeholder
			// until the download completes.
			setImageView(url1, photo);
			// A download starts for every thumbnail bound, cached or not; addBitmapToMemoryCache
			// then keeps any existing entry.
			final BitmapWorkerTask task1 = new BitmapWorkerTask();
			taskCollection.add(task1);
			task1.execute(url1);
			// The second slot repeats the same parsing and binding against roomitem2_2 and the
			// new_beauty2 marker.
			final String[] item2 = infoItem[1].split("\\|");
			final String url2 = item2[0];
			final View img2v = view.findViewById(R.id.roomitem2_2);
			final ImageView photo2 = (ImageView) img2v.findViewById(R.id.room_thumb);
			((View) photo2.getParent()).setTag(item2[1]);
			photo2.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mFragment.getActivity(),KTVActivity.class);
					String roomnumber = ((View) v.getParent()).getTag().toString();
					i.putExtra("roomnumber", roomnumber);
					mFragment.startActivity(i);
				}
			});
			final ImageView lv2 = (ImageView) img2v.findViewById(R.id.room_lv_icon);
			ImageView newg2 = (ImageView) view.findViewById(R.id.new_beauty2);
			TextView txt2 = (TextView) img2v.findViewById(R.id.room_name);
			TextView txtnum2 = (TextView) img2v.findViewById(R.id.room_mem_count);
			txt2.setText(item2[3]);
			txtnum2.setText(item2[2]);
			if(item2[4].equals("0")){
				ImageView play = (ImageView) img2v.findViewById(R.id.room_play_icon);
				play.setVisibility(View.GONE);
				txtnum2.setVisibility(View.GONE);
			}
			if(!item2[5].equals("0")){
				lv2.setImageResource(getResid(Integer.parseInt(item2[5])));
				newg2.setVisibility(View.GONE);
			}else{
				lv2.setVisibility(View.GONE);
				newg2.setVisibility(View.VISIBLE);
			}
			photo2.setTag(url2);
			setImageView(url2, photo2);		
			final BitmapWorkerTask task2 = new BitmapWorkerTask();
			taskCollection.add(task2);
			task2.execute(url2);
		}else if(infoItem.length==3){
			final String[] item1 = infoItem[0].split("\\|");
			final String url1 = item1[0];
			final View img1v = view.findViewById(R.id.roomitem3_1);
			final ImageView photo = (ImageView) img1v.findViewById(R.id.room_thumb);
			((View) photo.getParent()).setTag(item1[1]);
			photo.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mFragment.getActivity(),KTVActivity.class);
					String roomnumber = ((View) v.getParent()).getTag().toString();
					i.putExtra("roomnumber", roomnumber);
					mFragment.startActivity(i);
				}
			});
			final ImageView lv =(ImageView) img1v.findViewById(R.id.room_lv_icon);
			ImageView newg = (ImageView) view.findViewById(R.id.new_beauty);
			TextView txt = (TextView) img1v.findViewById(R.id.room_name);
			TextView txtnum = (TextView) img1v.findViewById(R.id.room_mem_count);
			txt.setText(item1[3]);
			txtnum.setText(item1[2]);
			if(item1[4].equals("0")){
				ImageView play = (ImageView) img1v.findViewById(R.id.room_play_icon);
				play.setVisibility(View.GONE);
				txtnum.setVisibility(View.GONE);
			}
			if(!item1[5].equals("0")){
				lv.setImageResource(getResid(Integer.parseInt(item1[5])));	
				newg.setVisibility(View.GONE);
			}else{
				lv.setVisibility(View.GONE);
				newg.setVisibility(View.VISIBLE);	
			}
			photo.setTag(url1);
			setImageView(url1, photo);
			final BitmapWorkerTask task1 = new BitmapWorkerTask();
			taskCollection.add(task1);
			task1.execute(url1);
			final String[] item2 = infoItem[1].split("\\|");
			final String url2 = item2[0];
			final View img2v = view.findViewById(R.id.roomitem3_2);
			final ImageView photo2 = (ImageView) img2v.findViewById(R.id.room_thumb);
			// Here the parent tag is set after the listener is attached; the order does not matter
			// because onClick reads the tag only when tapped.
			photo2.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mFragment.getActivity(),KTVActivity.class);
					String roomnumber = ((View) v.getParent()).getTag().toString();
					i.putExtra("roomnumber", roomnumber);
					mFragment.startActivity(i);
				}
			});
			((View) photo2.getParent()).setTag(item2[1]);
			final ImageView lv2 = (ImageView) img2v.findViewById(R.id.room_lv_icon);
			ImageView newg2 = (ImageView) view.findViewById(R.id.new_beauty2);
			TextView txt2 = (TextView) img2v.findViewById(R.id.room_name);
			TextView txtnum2 = (TextView) img2v.findViewById(R.id.room_mem_count);
			txt2.setText(item2[3]);
			txtnum2.setText(item2[2]);
			if(item2[4].equals("0")){
				ImageView play = (ImageView) img2v.findViewById(R.id.room_play_icon);
				play.setVisibility(View.GONE);
				txtnum2.setVisibility(View.GONE);
			}
			if(!item2[5].equals("0")){
				lv2.setImageResource(getResid(Integer.parseInt(item2[5])));
				newg2.setVisibility(View.GONE);
			}else{
				lv2.setVisibility(View.GONE);
				newg2.setVisibility(View.VISIBLE);
			}
			photo2.setTag(url2);
			setImageView(url2, photo2);		
			final BitmapWorkerTask task2 = new BitmapWorkerTask();
			taskCollection.add(task2);
			task2.execute(url2);
			final String[] item3 = infoItem[2].split("\\|");
			final String url3 = item3[0];
			final View img3v = view.findViewById(R.id.roomitem3_3);
			final ImageView photo3 = (ImageView) img3v.findViewById(R.id.room_thumb);
			photo3.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent i = new Intent(mFragment.getActivity(),KTVActivity.class);
					String roomnumber = ((View) v.getParent()).getTag().toString();
					i.putExtra("roomnumber", roomnumber);
					mFragment.startActivity(i);
				}
			});
			((View) photo3.getParent()).setTag(item3[1]);
			final ImageView lv3 = (ImageView) img3v.findViewById(R.id.room_lv_icon);
			ImageView newg3 = (ImageView) view.findViewById(R.id.new_beauty3);
			TextView txt3 = (TextView) img3v.findViewById(R.id.room_name);
			TextView txtnum3 = (TextView) img3v.findViewById(R.id.room_mem_count);
			txt3.setText(item3[3]);
			txtnum3.setText(item3[2]);
			if(item3[4].equals("0")){
				ImageView play = (ImageView) img3v.findViewById(R.id.room_play_icon);
				play.setVisibility(View.GONE);
				txtnum3.setVisibility(View.GONE);
			}
			if(!item3[5].equals("0")){
				lv3.setImageResource(getResid(Integer.parseInt(item3[5])));
				newg3.setVisibility(View.GONE);
			}else{
				lv3.setVisibility(View.GONE);
				newg3.setVisibility(View.VISIBLE);
			}
			photo3.setTag(url3);
			setImageView(url3, photo3);		
			final BitmapWorkerTask task3 = new BitmapWorkerTask();
			taskCollection.add(task3);
			task3.execute(url3);
		}
		return view;
	}
	/**
	 * Picks the immediate image for a thumbnail from the cache only; it never starts a download
	 * itself.
	 */
	private void setImageView(String imageUrl, ImageView imageView) {
		Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.empty_photo);
		}
	}
	/**
	 * Stores a bitmap only when the key is absent, so a repeat download of the same URL leaves the
	 * first bitmap in place. It is called from the task's background thread, and LruCache
	 * synchronizes its own get and put.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (getBitmapFromMemoryCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemoryCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * Scroll callbacks do nothing here; thumbnail loading is driven from getView.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	/**
	 * Walks the visible index range, taking each URL from Images.imageThumbUrls. A cached bitmap
	 * is applied straight to the view tagged with that URL; otherwise a task is started. Any
	 * exception, such as an index past the array's end, is printed and stops the loop.
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		try {
			for (int i = firstVisibleItem; i < firstVisibleItem+ visibleItemCount; i++) {
				String imageUrl = Images.imageThumbUrls[i];
				Bitmap bitmap = getBitmapFromMemoryCache(imageUrl);
				if (bitmap == null) {
					BitmapWorkerTask task = new BitmapWorkerTask();
					taskCollection.add(task);
					task.execute(imageUrl);
				} else {
					ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancel(false) lets a running download finish and still fill the cache, but a cancelled
	 * task's onPostExecute does not run, so its bitmap is not applied to the view.
	 */
	public void cancelAllTasks() {
		if (taskCollection != null) {
			for (BitmapWorkerTask task : taskCollection) {
				task.cancel(false);
			}
		}
	}

	/**
	 * Downloads one URL on a background thread and caches the result, then on the UI thread
	 * applies it to whichever view currently carries that URL tag.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private String imageUrl;

		@Override
		protected Bitmap doInBackground(String... params) {
			// The URL is kept in a field because onPostExecute receives only the bitmap and needs
			// the URL to find the target view.
			imageUrl = params[0];
			Bitmap bitmap = downloadBitmap(params[0]);
			if (bitmap != null) {
				addBitmapToMemoryCache(params[0], bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// The row that started this task may have been replaced by now. Looking up by tag
			// targets the view now showing this URL, and a null result means none is attached.
			ImageView imageView = (ImageView) mPhotoWall.findViewWithTag(imageUrl);
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			taskCollection.remove(this);
		}

		/**
		 * Opens the URL with a 5 second connect and 10 second read timeout and decodes the stream.
		 * Any exception, or data that decodes to no image, yields null, and the connection is
		 * disconnected either way.
		 */
		private Bitmap downloadBitmap(String imageUrl) {
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			try {
				URL url = new URL(imageUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 1000);
				con.setReadTimeout(10 * 1000);
				con.setDoInput(true);
				bitmap = BitmapFactory.decodeStream(con.getInputStream());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
			return bitmap;
		}
	}
}
