/*
 * Keeps app-wide static resources: a table of ten ranking drawables and a gift catalogue grouped
 * by category. InitGift fills the catalogue once from a JSON array, and getGiftById searches it.
 * getBitmapFromURL fetches and decodes a network image on the calling thread.
 */
package com.allavel.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.allavel.huoxiu.R;
import com.allavel.microy.utils.ApiHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Resources {

	/**
	 * Position i holds the drawable top(i+1), so index 0 is top1 and index 9 is top10.
	 */
	public static int[] TOP_RES={R.drawable.top1,R.drawable.top2,R.drawable.top3,R.drawable.top4,R.drawable.top5,
									R.drawable.top6,R.drawable.top7,R.drawable.top8,R.drawable.top9,R.drawable.top10};
	
	/**
	 * ALLGIFT and ALLCATE run in parallel: index i of each comes from the same JSON category.
	 */
	public static  ArrayList<PresentAdapter.Gift[]> ALLGIFT =  new ArrayList<PresentAdapter.Gift[]>();
	public static  ArrayList<String> ALLCATE =  new ArrayList<String>();
	public static void InitGift(String result) throws JSONException {
		JSONArray objs = new JSONArray(result);
		// Parses only while the catalogue is empty, so later calls are ignored even with new data.
		// If a giftprice isn't numeric, Integer.parseInt throws after earlier categories were
		// already added, and the now nonempty list makes later calls skip parsing.
		if (ALLGIFT.size() == 0) {
			for (int i = 0; i < objs.length(); i++) {
				JSONObject object = objs.getJSONObject(i);
				List<JSONObject> items = ApiHandler.parseList(object, "gifts");
				String cateStr = ApiHandler.parseString(object, "catename");
				PresentAdapter.Gift[] gifts = new PresentAdapter.Gift[items.size()];
				int j = 0;
				for (JSONObject obj : items) {
					String res = ApiHandler.parseString(obj, "giftimage");
					String name = ApiHandler.parseString(obj, "giftname");
					int price = Integer.parseInt(ApiHandler.parseString(obj,
							"giftprice"));
					String id = ApiHandler.parseString(obj, "giftid");
					gifts[j] = new PresentAdapter.Gift(res, name, price, id);
					j++;
				}
				ALLGIFT.add(gifts);
				ALLCATE.add(cateStr);
			}
		}
	}

	
	
	/** 
     * 根据URL(网络图片)得到bitmap实例 
     */  
    public static Bitmap getBitmapFromURL(String src)  
	{  
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
	    try {
	    URL url = new URL(src);
	    connection = (HttpURLConnection) url
	            .openConnection();
	    connection.setDoInput(true);
	    connection.connect();
	    // The stream is closed in its own finally, so it is released even when decoding throws,
	    // before the connection is disconnected; an IOException returns null.
	    InputStream input = connection.getInputStream();
	    try {
	    bitmap = BitmapFactory.decodeStream(input);
	    } finally {
	    input.close();
	    }
	    } catch (IOException e) {
	    e.printStackTrace();
	    
	    } finally {
	    if (connection != null)
	        connection.disconnect();
	    }
	    return bitmap;
	}
    
    public static PresentAdapter.Gift getGiftById(String id) {
    	// This fallback is returned when no id matches: empty strings and a price of 1.
    	PresentAdapter.Gift gift = new PresentAdapter.Gift("","",1,"");
    	// Scans categories in order and gifts within each; with duplicate ids, the first match
    	// wins.
    	for (PresentAdapter.Gift[] cate : ALLGIFT)
    		for (PresentAdapter.Gift g : cate)
    			if (g.mId.equals(id))
    				return g;
    	return gift;
    }
}
