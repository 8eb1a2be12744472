/*
 * Records one viewed item for a history list as a serializable bean. It joins several kinds of
 * identifiers (a string video id, numeric concert, VR, room and user ids) with display text and a
 * playback progress value. Nothing here checks the values or relates them to each other.
 */
package com.allavel.common.entity;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, any change to the field set alters the derived serial version
 * and breaks reading data serialized before the change.
 */
public class HistoryEntity implements Serializable {
	private String title;
	
	private String smallPhoto;
	
	private String playUrl;
	
	/**
	 * videoId is a String here but an int in VrInfo, so copying an id between the two types needs
	 * a conversion.
	 */
	private String videoId;
	
	/**
	 * isliving is an int rather than a boolean, so any integer, not only 0 or 1, is stored and
	 * returned unchanged.
	 */
	private int isliving;
	
	private int concertID;
	
	private String des;
	
	private int isvr;
	
	/**
	 * progress is a long starting at 0; its unit is not fixed by this class, so writers and
	 * readers must agree on it.
	 */
	private long progress;
	
	private String vrTitle;
	
	private int vrId;
	
	private long zanCount;
	
	private String singerName;
	
	private int userId;
	
	private long roomID;
	
	/**
	 * assetType and videoType are independent int codes with no constants or range checks here.
	 */
	private int assetType;

    private int videoType;
    
	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}


	public long getRoomID() {
		return roomID;
	}

	public void setRoomID(long roomID) {
		this.roomID = roomID;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public long getZanCount() {
		return zanCount;
	}

	public void setZanCount(long zanCount) {
		this.zanCount = zanCount;
	}

	public int getConcertID() {
		return concertID;
	}

	public void setConcertID(int concertID) {
		this.concertID = concertID;
	}
	public int getVrId() {
		return vrId;
	}

	public void setVrId(int vrId) {
		this.vrId = vrId;
	}

	public String getVrTitle() {
		return vrTitle;
	}

	public void setVrTitle(String vrTitle) {
		this.vrTitle = vrTitle;
	}

	public int getIsliving() {
		return isliving;
	}

	public void setIsliving(int isliving) {
		this.isliving = isliving;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSmallPhoto() {
		return smallPhoto;
	}

	public void setSmallPhoto(String smallPhoto) {
		this.smallPhoto = smallPhoto;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getAssetType() {
		return assetType;
	}

	public void setAssetType(int assetType) {
		this.assetType = assetType;
	}


}
