/*
 * Holds a parsed detail reply and has no logic of its own. Every field is filled through its
 * setter, and anything never set stays null or 0; the lists stay null rather than empty. The list
 * getters return the stored ArrayList itself, so items added through them change this Detail. The
 * item classes are inner, not static, so each item keeps a reference to the Detail that made it
 * and can't be created without one.
 */
package com.allavel.common.entity;

import java.util.ArrayList;

/**
 * A concert, user video or daily room as its detail page shows it: the page's own fields plus
 * lists of play sources, VR sources, replays, performers, related videos and singer cards. The
 * list items are inner classes, made with detail.new PlayerDetail() and so on.
 */
public class Detail {
	/**
	 * These text fields stay null until their setters run.
	 */
	private String title;
	private String type;
	private String action;
	private String shar_dec;
	private String shar_img;
	private String shar_title;
	private String shar_url;
	private String chaturl;
	/**
	 * roomId is kept as text, separate from the numeric roomnumber below; each is set on its own.
	 */
	private String roomId;
	private String desciption;
	/**
	 * The long fields are 0 until set.
	 */
	private long zancount;
	private long totalclick;
	private long time;
	private long roomnumber;
	/**
	 * concertID and the int fields after it are 0 until set. isliving is held as an int, not a
	 * boolean, and this class gives its values no meaning.
	 */
	private int concertID;
	private int isliving;
	private int advance_ccount;
	/**
	 * The six lists are null until set, so a reader has to check for null before looping over one.
	 */
	private ArrayList<PlayerDetail> playerDetails;
	private ArrayList<VrDetail> vrDetails;
	private ArrayList<ReplayDetail> replayDetails;
	private ArrayList<UserDetail> userDetails;
	private ArrayList<AntherVideo> antherVideos;
	private ArrayList<SingerMessage> singerMessages;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public String getShar_dec() {
		return shar_dec;
	}
	public void setShar_dec(String shar_dec) {
		this.shar_dec = shar_dec;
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
	public String getShar_url() {
		return shar_url;
	}
	public void setShar_url(String shar_url) {
		this.shar_url = shar_url;
	}
	public String getChaturl() {
		return chaturl;
	}
	public void setChaturl(String chaturl) {
		this.chaturl = chaturl;
	}
	public String getRoomId() {
		return roomId;
	}
	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}
	public String getDesciption() {
		return desciption;
	}
	public void setDesciption(String desciption) {
		this.desciption = desciption;
	}
	public long getZancount() {
		return zancount;
	}
	public void setZancount(long zancount) {
		this.zancount = zancount;
	}
	public long getTotalclick() {
		return totalclick;
	}
	public void setTotalclick(long totalclick) {
		this.totalclick = totalclick;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public long getRoomnumber() {
		return roomnumber;
	}
	public void setRoomnumber(long roomnumber) {
		this.roomnumber = roomnumber;
	}
	public int getConcertID() {
		return concertID;
	}
	public void setConcertID(int concertID) {
		this.concertID = concertID;
	}
	public int getIsliving() {
		return isliving;
	}
	public void setIsliving(int isliving) {
		this.isliving = isliving;
	}
	public int getAdvance_ccount() {
		return advance_ccount;
	}
	public void setAdvance_ccount(int advance_ccount) {
		this.advance_ccount = advance_ccount;
	}
	/**
	 * Returns the stored list, not a copy; changes made to it show in this Detail.
	 */
	public ArrayList<PlayerDetail> getPlayerDetails() {
		return playerDetails;
	}
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to that list show here
	 * too.
	 */
	public void setPlayerDetails(ArrayList<PlayerDetail> playerDetails) {
		this.playerDetails = playerDetails;
	}
	public ArrayList<VrDetail> getVrDetails() {
		return vrDetails;
	}
	public void setVrDetails(ArrayList<VrDetail> vrDetails) {
		this.vrDetails = vrDetails;
	}
	public ArrayList<ReplayDetail> getReplayDetails() {
		return replayDetails;
	}
	public void setReplayDetails(ArrayList<ReplayDetail> replayDetails) {
		this.replayDetails = replayDetails;
	}
	public ArrayList<UserDetail> getUserDetails() {
		return userDetails;
	}
	public void setUserDetails(ArrayList<UserDetail> userDetails) {
		this.userDetails = userDetails;
	}
	public ArrayList<AntherVideo> getAntherVideos() {
		return antherVideos;
	}
	public void setAntherVideos(ArrayList<AntherVideo> antherVideos) {
		this.antherVideos = antherVideos;
	}
	public ArrayList<SingerMessage> getSingerMessages() {
		return singerMessages;
	}
	public void setSingerMessages(ArrayList<SingerMessage> singerMessages) {
		this.singerMessages = singerMessages;
	}

	/** A play source of the video (type "0"). */
	public class PlayerDetail {
		/**
		 * In every item class, text fields are null and numbers are 0 until their setters run.
		 */
		private String type;
		private String imgsrc;
		private String playurl;
		private String sourcename;
		private int videoId;

		public void setType(String type) {
			this.type = type;
		}
		public void setImgsrc(String imgsrc) {
			this.imgsrc = imgsrc;
		}
		/**
		 * Null until setPlayurl runs.
		 */
		public String getPlayurl() {
			return playurl;
		}
		public void setPlayurl(String playurl) {
			this.playurl = playurl;
		}
		public String getSourcename() {
			return sourcename;
		}
		public void setSourcename(String sourcename) {
			this.sourcename = sourcename;
		}
		public int getVideoId() {
			return videoId;
		}
		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}
	}

	/** A VR (360°) source (type "1"). */
	public class VrDetail {
		/**
		 * A VrDetail keeps its own playurl and imgsrc, separate from any PlayerDetail entries.
		 */
		private String type;
		private String imgsrc;
		private String playurl;
		private int orders;
		private int videoId;

		public void setType(String type) {
			this.type = type;
		}
		public String getImgsrc() {
			return imgsrc;
		}
		public void setImgsrc(String imgsrc) {
			this.imgsrc = imgsrc;
		}
		public String getPlayurl() {
			return playurl;
		}
		public void setPlayurl(String playurl) {
			this.playurl = playurl;
		}
		public void setOrders(int orders) {
			this.orders = orders;
		}
		public int getVideoId() {
			return videoId;
		}
		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}
	}

	/** Another concert to replay (type "2"). */
	public class ReplayDetail {
		private String type;
		private String imgsrc;
		private String videoTyple;
		private String action;
		private int videoId;
		/**
		 * The replay's title, null until set.
		 */
		private String title;

		public void setType(String type) {
			this.type = type;
		}
		public String getImgsrc() {
			return imgsrc;
		}
		public void setImgsrc(String imgsrc) {
			this.imgsrc = imgsrc;
		}
		public void setVideoTyple(String videoTyple) {
			this.videoTyple = videoTyple;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public int getVideoId() {
			return videoId;
		}
		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** A performer of the concert, with the money fans gave (type "3"). realname is never filled by the parser. */
	public class UserDetail {
		private String type;
		private String nickname;
		private int orders;
		/**
		 * totalmoney is a long, 0 until set; this class applies no unit or scaling to it.
		 */
		private long totalmoney;
		private String imgurl;
		private String action;
		private String hobby;
		private String remark;
		private String constellation;
		private String userImg;
		private String userid;
		private String realname;

		public void setType(String type) {
			this.type = type;
		}
		public String getNickname() {
			return nickname;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public int getOrders() {
			return orders;
		}
		public void setOrders(int orders) {
			this.orders = orders;
		}
		public long getTotalmoney() {
			return totalmoney;
		}
		public void setTotalmoney(long totalmoney) {
			this.totalmoney = totalmoney;
		}
		public String getImgurl() {
			return imgurl;
		}
		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public String getHobby() {
			return hobby;
		}
		public void setHobby(String hobby) {
			this.hobby = hobby;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getConstellation() {
			return constellation;
		}
		public void setConstellation(String constellation) {
			this.constellation = constellation;
		}
		public String getUserImg() {
			return userImg;
		}
		public void setUserImg(String userImg) {
			this.userImg = userImg;
		}
		public String getUserid() {
			return userid;
		}
		public void setUserid(String userid) {
			this.userid = userid;
		}
		/**
		 * realname has no setter, so this returns null for every UserDetail. SingerMessage is the
		 * item whose realname can be set.
		 */
		public String getRealname() {
			return realname;
		}
	}

	/** A related user video; the first is the one shown. */
	public class AntherVideo {
		/**
		 * Unlike the other items, AntherVideo has no type field.
		 */
		private String imgsrc;
		private String action;
		private int videoId;
		private String title;

		public String getImgsrc() {
			return imgsrc;
		}
		public void setImgsrc(String imgsrc) {
			this.imgsrc = imgsrc;
		}
		public void setAction(String action) {
			this.action = action;
		}
		public int getVideoId() {
			return videoId;
		}
		public void setVideoId(int videoId) {
			this.videoId = videoId;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/** A singer's profile card. */
	public class SingerMessage {
		/**
		 * Carries the same profile texts as UserDetail, plus a settable realname, but no userid,
		 * nickname or money.
		 */
		private String realname;
		private String hobby;
		private String remark;
		private String constellation;
		private String userImg;
		private String action;

		public String getRealname() {
			return realname;
		}
		public void setRealname(String realname) {
			this.realname = realname;
		}
		public String getHobby() {
			return hobby;
		}
		public void setHobby(String hobby) {
			this.hobby = hobby;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getConstellation() {
			return constellation;
		}
		public void setConstellation(String constellation) {
			this.constellation = constellation;
		}
		public String getUserImg() {
			return userImg;
		}
		public void setUserImg(String userImg) {
			this.userImg = userImg;
		}
		public String getAction() {
			return action;
		}
		public void setAction(String action) {
			this.action = action;
		}
	}
}
