/*
 * Carries the title, description, image and URL used to share a video, together with that video's
 * type and id, both kept as strings.
 */
package com.allavel.common.entity;

import java.io.Serializable;

public class ShareInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes. It should be changed only when old data must be rejected.
	 */
	private static final long serialVersionUID = 3271008415702987642L;
	private String shar_title;
	private String shar_dec;
	private String shar_img;
	/**
	 * This field is spelled share_url, while the other share fields here and in DailyInfo and
	 * SubItem use the shar_ prefix. Bean tools therefore expose it under a differently spelled
	 * property name.
	 */
	private String share_url;
	private String videoType;
	private String videoId;
	
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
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
	public String getVideoType() {
		return videoType;
	}
	public void setVideoType(String videoType) {
		this.videoType = videoType;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}
