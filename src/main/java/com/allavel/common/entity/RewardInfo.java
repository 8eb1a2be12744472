/*
 * Describes one reward record: which gift and how many, the reward name, the sender image, the
 * amount and when it happened. Each field is set on its own with no checks.
 */
package com.allavel.common.entity;

import java.io.Serializable;

public class RewardInfo implements Serializable{
	private int giftid;
	private int giftnum;
	/**
	 * The order time is a long while sendTime is a String; they are set separately and nothing
	 * here keeps them consistent.
	 */
	private long ordertime;
	private String rewardName;
	/**
	 * money is a whole-number long, and giftnum is an int that stays 0 until set.
	 */
	private long money;
	private String giftname;
	private String userImg;
	private String sendTime;
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public int getGiftid() {
		return giftid;
	}
	public void setGiftid(int giftid) {
		this.giftid = giftid;
	}
	public int getGiftnum() {
		return giftnum;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public void setGiftnum(int giftnum) {
		this.giftnum = giftnum;
	}
	public long getOrdertime() {
		return ordertime;
	}
	public void setOrdertime(long ordertime) {
		this.ordertime = ordertime;
	}
	public String getRewardName() {
		return rewardName;
	}
	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}
	public long getMoney() {
		return money;
	}
	public void setMoney(long money) {
		this.money = money;
	}
	public String getUserImg() {
		return userImg;
	}
	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}
	
}
