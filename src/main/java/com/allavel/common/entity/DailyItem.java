/*
 * Groups a list of DailyInfo entries with a list of DailyInfo.ad items. Both lists are stored and
 * returned by reference and stay null until set.
 */
package com.allavel.common.entity;

import java.util.ArrayList;

public class DailyItem {
	private ArrayList<DailyInfo> dailyInfos;
	private ArrayList<DailyInfo.ad> ads;
	public ArrayList<DailyInfo> getDailyInfos() {
		return dailyInfos;
	}
	public void setDailyInfos(ArrayList<DailyInfo> dailyInfos) {
		this.dailyInfos = dailyInfos;
	}
	public ArrayList<DailyInfo.ad> getAds() {
		return ads;
	}
	public void setAds(ArrayList<DailyInfo.ad> ads) {
		this.ads = ads;
	}
	
	
}
