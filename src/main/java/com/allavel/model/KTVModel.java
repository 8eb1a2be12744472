/*
 * A venue record built from a JSON object from the API that can also travel as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle fields in the same order. That
 * order is nine strings, then the two coordinates as floats, then the distance as a double.
 */
package com.allavel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.allavel.microy.utils.ApiHandler;

import org.json.JSONObject;

public class KTVModel implements Parcelable
{
	public String mId;
	public String mCity;
	public String mArea;
	public String mName;
	public String mAddress;
	public String mCoverUrl;
	public String mCoupon;
	public String mTel;
	public String mDescription;
	public float  mLat;
	public float  mLng;
	public double mDistance;

	public KTVModel(JSONObject content)
	{
		mId = ApiHandler.parseString(content, "id");
		mCity = ApiHandler.parseString(content, "city");
		mArea = ApiHandler.parseString(content, "area");
		mName = ApiHandler.parseString(content, "name");
		mAddress = ApiHandler.parseString(content, "address");
		mCoverUrl = ApiHandler.parseString(content, "cover");
		mTel = ApiHandler.parseString(content, "tel");
		mCoupon = ApiHandler.parseString(content, "activity");
		mDescription = ApiHandler.parseString(content, "description");
		// Float.valueOf throws NumberFormatException on non-numeric text, and NullPointerException
		// if parseString returns null. Either way, a record without a valid lat or lon fails to
		// construct.
		mLat = Float.valueOf(ApiHandler.parseString(content, "lat"));
		mLng = Float.valueOf(ApiHandler.parseString(content, "lon"));
		mDistance = ApiHandler.parseDouble(content, "distance");
	}

	@Override
	public int describeContents()
	{
		// 0 means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// mTel is written before mCoupon here, and the reading constructor keeps the same order.
		dest.writeString(mId);
		dest.writeString(mCity);
		dest.writeString(mArea);
		dest.writeString(mName);
		dest.writeString(mAddress);
		dest.writeString(mCoverUrl);
		dest.writeString(mTel);
		dest.writeString(mCoupon);
		dest.writeString(mDescription);
		dest.writeFloat(mLat);
		dest.writeFloat(mLng);
		dest.writeDouble(mDistance);
	}
	
	public static final Parcelable.Creator<KTVModel> CREATOR = new Parcelable.Creator<KTVModel>()
	{
		public KTVModel createFromParcel(Parcel in)
		{
			return new KTVModel(in);
		}

		public KTVModel[] newArray(int size)
		{
			return new KTVModel[size];
		}
	};

	/**
	 * Reads fields in the order writeToParcel wrote them; reordering either side assigns values to
	 * the wrong fields.
	 */
	private KTVModel(Parcel in)
	{
		this.mId = in.readString();
		this.mCity = in.readString();
		this.mArea = in.readString();
		this.mName = in.readString();
		this.mAddress = in.readString();
		this.mCoverUrl = in.readString();
		this.mTel = in.readString();
		this.mCoupon = in.readString();
		this.mDescription = in.readString();
		this.mLat = in.readFloat();
		this.mLng = in.readFloat();
		this.mDistance = in.readDouble();
	}
}
