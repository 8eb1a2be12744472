/*
 * Holds one plaza listing built from a JSON object. The constructor pulls every field through
 * ApiHandler's parse helpers once, and the getters return those stored values. Two getters differ:
 * getUrl asks ApiHandler for the avatar of the stored user id, and getCostType turns the stored
 * cost code into one of two display labels.
 */
package com.allavel.model;

import com.allavel.microy.utils.ApiHandler;

import org.json.JSONObject;

public class PlazeModel {
    protected String mNickName;
    protected String mUserId;
    protected String mId;
    private String mAddress;
    private String mMale;
    private String mFemale;
    private String mEndTime;
    private String mDate;
    private String mCostType;
    protected boolean isFav;
    protected int mUnRead;

    /**
     * Each field maps to one JSON key; the date comes from "actiondate" and the unread count from
     * "unreaded".
     */
    public PlazeModel(JSONObject object) {
        mNickName = ApiHandler.parseString(object, "nickname");
        mId = ApiHandler.parseString(object, "id");
        mAddress = ApiHandler.parseString(object, "address");
        mMale = ApiHandler.parseString(object, "male");
        mFemale = ApiHandler.parseString(object, "female");
        mEndTime = ApiHandler.parseString(object, "endtime");
        mDate = ApiHandler.parseString(object, "actiondate");
        mCostType = ApiHandler.parseString(object, "cost");
        mUserId = ApiHandler.parseString(object, "userid");
        isFav = ApiHandler.parseBoolean(object, "isfav");
        mUnRead = ApiHandler.parseInt(object, "unreaded");
    }

    public String getNickName() {
        return mNickName;
    }

    public String getUserid() {
        return this.mUserId;
    }

    public boolean getIsFav() {
        return this.isFav;
    }

    public String getId() {
        return this.mId;
    }

    public String getUrl() {
        return ApiHandler.getAvatar(mUserId);
    }

    public String getAddress() {
        return this.mAddress;
    }

    /**
     * Returns the value read from "actiondate"; the end time comes from getEndTime instead.
     */
    public String getTime() {
        return mDate;
    }

    public String getMaleCount() {
        return mMale;
    }

    public String getFemaleCount() {
        return mFemale;
    }

    /**
     * A cost code of exactly "1" gives the first label; any other code, such as "2", gives the
     * second.
     */
    public String getCostType() {
        return mCostType.equals("1") ? "免费" : "AA制";
    }

    public String getEndTime() {
        return mEndTime;
    }


}
