/*
 * Holds one daily entry as a plain serializable bean whose fields are read and written through
 * simple getters and setters. None of these methods checks, converts or links values, so numeric
 * fields read 0 and references read null until something sets them. The nested ad type carries a
 * url and action pair. DailyItem collects those pairs next to lists of these entries.
 */
package com.allavel.common.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class shape.
 * Adding, removing or retyping a field changes that value, and instances serialized before the
 * change then fail to deserialize.
 */
public class DailyInfo implements Serializable {
	private int dailyId;
	private String bgUrl;
	/**
	 * The four URL lists are held by reference: each setter stores the caller's list and each
	 * getter returns that same object. Changes made through either side therefore show up in this
	 * entry, and each list stays null until its setter runs.
	 */
	private ArrayList<String> playurl;
	private ArrayList<String> rtmpplayurl;
	private ArrayList<String> vrplayurl;
	private ArrayList<String> rtmpvrplayurl;
	private String userimage;
	private String subtitle;
	private String action;
	/**
	 * The start time is kept twice, as this string and as livestarttime_long. No code here derives
	 * one from the other, so whoever fills the entry must set both to agree.
	 */
	private String livestarttime;
	private String chatUrl;//聊天室地址
	private String singerId;//歌手ID
	private long livestarttime_long;
	private String shar_title;
	private String shar_desc;
	private String singerName;//歌手名字
	private String shar_img;
	/**
	 * The total money is a String here, while RewardInfo keeps money as a long, so an amount
	 * moving between the two needs a parse or format step.
	 */
	private String totalmoney;
	private String remark;
	private String shar_url;
	private long roomID;
	private long roomnumber;
	/**
	 * The status and the counters below are primitives, so an entry whose value was never set
	 * reads 0 rather than null and cannot be told apart from a real 0.
	 */
	private int livesstatus;
	private long totalclick;
	
	private long zancount;
	
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
	public String getSingerId() {
		return singerId;
	}
	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}
	public long getRoomnumber() {
		return roomnumber;
	}
	public void setRoomnumber(long roomnumber) {
		this.roomnumber = roomnumber;
	}
	public long getLivestarttime_long() {
		return livestarttime_long;
	}
	public void setLivestarttime_long(long livestarttime_long) {
		this.livestarttime_long = livestarttime_long;
	}
	public String getShar_img() {
		return shar_img;
	}
	public void setShar_img(String shar_img) {
		this.shar_img = shar_img;
	}
	public String getShar_title() {
		return shar_title;
	}
	public void setShar_title(String shar_title) {
		this.shar_title = shar_title;
	}
	public String getShar_desc() {
		return shar_desc;
	}
	public void setShar_desc(String shar_desc) {
		this.shar_desc = shar_desc;
	}
	public String getShar_url() {
		return shar_url;
	}
	public void setShar_url(String shar_url) {
		this.shar_url = shar_url;
	}
	public String getSingerName() {
		return singerName;
	}
	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}
	public int getDailyId() {
		return dailyId;
	}
	public void setDailyId(int dailyId) {
		this.dailyId = dailyId;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public long getRoomID() {
		return roomID;
	}
	public void setRoomID(long roomID) {
		this.roomID = roomID;
	}
	public String getBgUrl() {
		return bgUrl;
	}
	public void setBgUrl(String bgUrl) {
		this.bgUrl = bgUrl;
	}
	public int getLivesstatus() {
		return livesstatus;
	}
	public void setLivesstatus(int livesstatus) {
		this.livesstatus = livesstatus;
	}
	public String getUserimage() {
		return userimage;
	}
	public void setUserimage(String userimage) {
		this.userimage = userimage;
	}
	public long getTotalclick() {
		return totalclick;
	}
	public void setTotalclick(long totalclick) {
		this.totalclick = totalclick;
	}
	public long getZancount() {
		return zancount;
	}
	public void setZancount(long zancount) {
		this.zancount = zancount;
	}
	public String getLivestarttime() {
		return livestarttime;
	}
	public void setLivestarttime(String livestarttime) {
		this.livestarttime = livestarttime;
	}
	public String getChatUrl() {
		return chatUrl;
	}
	public void setChatUrl(String chatUrl) {
		this.chatUrl = chatUrl;
	}
	public ArrayList<String> getPlayurl() {
		return playurl;
	}
	public void setPlayurl(ArrayList<String> playurl) {
		this.playurl = playurl;
	}
	public ArrayList<String> getRtmpplayurl() {
		return rtmpplayurl;
	}
	public void setRtmpplayurl(ArrayList<String> rtmpplayurl) {
		this.rtmpplayurl = rtmpplayurl;
	}
	public ArrayList<String> getVrplayurl() {
		return vrplayurl;
	}
	public void setVrplayurl(ArrayList<String> vrplayurl) {
		this.vrplayurl = vrplayurl;
	}
	public ArrayList<String> getRtmpvrplayurl() {
		return rtmpvrplayurl;
	}
	public void setRtmpvrplayurl(ArrayList<String> rtmpvrplayurl) {
		this.rtmpvrplayurl = rtmpvrplayurl;
	}
	/**
	 * ad is a non-static inner class. Each instance is bound to an enclosing DailyInfo and is
	 * created as outer.new ad(), and ad itself does not implement Serializable.
	 */
	public class ad{
		private String url;
		private String action;
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		
	} 
}
