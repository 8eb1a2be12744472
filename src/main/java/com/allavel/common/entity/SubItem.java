/*
 * Describes one listed item as a serializable bean with plain accessors: an image and its size,
 * titles, a corner mark, three counters, a type and action string, two time values, live and VR
 * flags and share data. No method computes or checks anything.
 */
package com.allavel.common.entity;

import java.io.Serializable;

public class SubItem implements Serializable {
	/**
	 * The fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = -2242558520943640177L;
	/**
	 * The field name starts with a capital letter, so bean introspection, which goes by
	 * getSubItemid, sees a property named subItemid, while tools reading fields directly see
	 * SubItemid. The setter assigns without this. because its parameter name differs only in case.
	 */
	private int SubItemid;
	/**
	 * Width and height both read 0 until set, so an int ratio such as img_width / img_height on a
	 * fresh item throws ArithmeticException.
	 */
	private int img_width;//图片宽
	private int img_height;//图片高
	private String cornermark;
	private String img_url;
	private String title;
	private String subtitle;
	private long like_num;
	private long advance_num;
	private long live_num;
	private String type;
	private String action;
	/**
	 * time and nowtime are two independent longs; nothing here compares them, so any difference
	 * such as time minus nowtime is left to callers.
	 */
	private long time;
	private long nowtime;
	/**
	 * isliving and isvr are ints, not booleans, so any integer value passes through unchanged.
	 */
	private int isliving;
	private int isvr;
	private String shar_url;
	private String shar_title;
	private String shar_img;
	private String shar_dec;
	
	public String getShar_url() {
		return shar_url;
	}
	public void setShar_url(String shar_url) {
		this.shar_url = shar_url;
	}
	public String getShar_title() {
		return shar_title;
	}
	public void setShar_title(String shar_title) {
		this.shar_title = shar_title;
	}
	public String getShar_img() {
		return shar_img;
	}
	public void setShar_img(String shar_img) {
		this.shar_img = shar_img;
	}
	public String getShar_dec() {
		return shar_dec;
	}
	public void setShar_dec(String shar_dec) {
		this.shar_dec = shar_dec;
	}
	public int getIsvr() {
		return isvr;
	}
	public void setIsvr(int isvr) {
		this.isvr = isvr;
	}
	public int getSubItemid() {
		return SubItemid;
	}
	public void setSubItemid(int subItemid) {
		SubItemid = subItemid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getCornermark() {
		return cornermark;
	}
	public void setCornermark(String cornermark) {
		this.cornermark = cornermark;
	}
	public long getLike_num() {
		return like_num;
	}
	public void setLike_num(long like_num) {
		this.like_num = like_num;
	}
	public long getAdvance_num() {
		return advance_num;
	}
	public void setAdvance_num(long advance_num) {
		this.advance_num = advance_num;
	}
	public long getLive_num() {
		return live_num;
	}
	public void setLive_num(long live_num) {
		this.live_num = live_num;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getNowtime() {
		return nowtime;
	}
	public void setNowtime(long nowtime) {
		this.nowtime = nowtime;
	}
	public String getImg_url() {
		return img_url;
	}
	/**
	 * The parameter is named imgUrl rather than img_url, which is why the assignment needs no
	 * this. qualifier.
	 */
	public void setImg_url(String imgUrl) {
		img_url = imgUrl;
	}
	public void setIsliving(int isliving) {
		this.isliving = isliving;
	}
	public int getIsliving() {
		return isliving;
	}
	public int getImg_width() {
		return img_width;
	}
	public void setImg_width(int img_width) {
		this.img_width = img_width;
	}
	public int getImg_height() {
		return img_height;
	}
	public void setImg_height(int img_height) {
		this.img_height = img_height;
	}
	
}
