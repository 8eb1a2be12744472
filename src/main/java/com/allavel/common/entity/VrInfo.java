/*
 * Holds a VR video's title, numeric video and concert ids, live flag and zanCount as a
 * serializable bean with plain accessors and no checks.
 */
package com.allavel.common.entity;

import java.io.Serializable;

public class VrInfo implements Serializable{
  /**
   * The fixed serialVersionUID keeps earlier serialized forms readable after compatible field
   * changes.
   */
  private static final long serialVersionUID = -97830516527685207L;
	
  private String title;
  
  /**
   * videoId is an int here, while HistoryEntity keeps its videoId as a String.
   */
  private int videoId;
  
  private int concertId;
  
  private int isLiving;
  
  private long zanCount;
  public int getIsLiving() {
	return isLiving;
}
public void setIsLiving(int isLiving) {
	this.isLiving = isLiving;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public int getVideoId() {
	return videoId;
}
public void setVideoId(int videoId) {
	this.videoId = videoId;
}
public int getConcertId() {
	return concertId;
}
public void setConcertId(int concertId) {
	this.concertId = concertId;
}
public long getZanCount() {
	return zanCount;
}
public void setZanCount(long zanCount) {
	this.zanCount = zanCount;
}
  
}
