/*
 * Holds one anchor entry with every value except zlevel kept as text, including counts and times.
 * It is Serializable, so a whole instance can be put into an Intent or Bundle extra. Five fields
 * have getters; the rest are only set here.
 */
package com.allavel.microy.entity;

import java.io.Serializable;

/**
 * 主播（秀场列表、搜索结果中的一项）。
 */
public class ShowGirl implements Serializable {

	/**
	 * Each text field stays null until its setter runs.
	 */
	private String birthday;
	private String endtime;
	private String nickname;
	private String totalpoint;
	private String userid;
	private String roomnumber;
	private String viewernum;
	private String userphoto;
	private String zlevellogo;
	private String showcover;
	private String starttime;
	private String playedtime;
	/**
	 * The only numeric field, 0 until set.
	 */
	private int zlevel;

	public String getNickname() {
		return nickname;
	}

	public String getRoomnumber() {
		return roomnumber;
	}

	public String getUserphoto() {
		return userphoto;
	}

	public String getZlevellogo() {
		return zlevellogo;
	}

	public String getShowcover() {
		return showcover;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTotalpoint(String totalpoint) {
		this.totalpoint = totalpoint;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setRoomnumber(String roomnumber) {
		this.roomnumber = roomnumber;
	}

	public void setViewernum(String viewernum) {
		this.viewernum = viewernum;
	}

	public void setUserphoto(String userphoto) {
		this.userphoto = userphoto;
	}

	public void setZlevellogo(String zlevellogo) {
		this.zlevellogo = zlevellogo;
	}

	public void setShowcover(String showcover) {
		this.showcover = showcover;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setPlayedtime(String playedtime) {
		this.playedtime = playedtime;
	}

	public void setZlevel(int zlevel) {
		this.zlevel = zlevel;
	}
}
