package com.allavel.model;

/**
 * Holds the gift record; the callers use only the nested Gift.
 */
public class PresentAdapter {

	public static class Gift {
		public String mResUrl;
		public String mName;
		public int mPrice;
		public String mId;

		public Gift(String resUrl, String name, int price, String id) {
			mResUrl = resUrl;
			mName = name;
			mPrice = price;
			mId = id;
		}
	}
}
