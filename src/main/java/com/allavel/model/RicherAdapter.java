/*
 * Reuses ShowerAdapter's row layout and binding and changes only the shown value.
 */
package com.allavel.model;

import android.content.Context;

import com.allavel.microy.utils.ApiHandler;

import org.json.JSONObject;

/**
 * Ranked spenders: place, avatar, nickname and wealth level.
 */
public class RicherAdapter extends ShowerAdapter
{
	public RicherAdapter(Context context)
	{
		super(context);
	}

	public static class RicherModel extends ShowerModel
	{
		public RicherModel(JSONObject object)
		{
			super(object);
			// Overwrites the points text that ShowerModel set with the richlevel field.
			mValue = "财富等级 " + ApiHandler.parseInt(object, "richlevel");
		}
	}
}
