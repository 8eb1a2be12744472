/*
 * Defines the SQLite schema for the single history table in history.db and rebuilds it on a
 * version change. The public column constants and type codes are what HistoryDao uses to build its
 * queries and read rows.
 */
package com.allavel.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HistoryDBHelper extends SQLiteOpenHelper
{
    private static final String DATABASE_NAME = "history.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * The leading space is harmless because the name is always concatenated into SQL text.
     */
    public static final String TABLE_NAME = " history";

    //列名
    public static final String ASSETID = "assetId";
    public static final String VIDEOID = "videoId";
    public static final String VIDEOTITLE = "videoTitle";
    public static final String SMALLPHOTO = "smallPhoto";
    public static final String SINGERNAME = "singerName";
    public static final String VIDEOTYPE = "videoType";
    public static final String ASSETTYPE = "assetType";
    public static final String USERID = "userId";
    public static final String CONCERTID = "concerId";
    public static final String VRID = "vrId";
    public static final String VRTITLE = "vrTitle";
    public static final String ISLIVING = "isliving";
    public static final String ZANCOUNT = "zanCount";
    public static final String PLAYURL = "url";
    public static final String DESCIPTION = "desciption";
    public static final String VIDEOPROGRESS = "videoProgress";

    //videoType
    public static final int CHOICE = 1;
    public static final int DAILY = 2;

    //isVr
    public static final int ISVR = 1;
    public static final int ISNORLMAL = 0;

    //isliving
    public static final int LIVING = 0;


    /**
     * Opens history.db at schema version 1 with the default cursor factory.
     */
    public HistoryDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Lets the caller choose the file name, cursor factory and version instead of the defaults.
     */
    public HistoryDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * 创建表
     * @param sqLiteDatabase
     */
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // assetId is an autoincrement key, so each insert gets a new id and duplicate video rows
        // are not rejected by the schema. SQLite does not enforce the varchar lengths. The "long"
        // type gets NUMERIC affinity.
        String sql = "create table " + TABLE_NAME + "(" +
                ASSETID + " integer primary key autoincrement," +
                VIDEOID +" varchar(20)," +
                VIDEOTITLE + " varchar(50)," +
                SMALLPHOTO + " varchar(50)," +
                SINGERNAME + " varchar(50)," +
                VIDEOTYPE + " integer," +
                ASSETTYPE + " integer," +
                USERID + " integer," +
                CONCERTID + " integer," +
                VRID + " integer," +
                VRTITLE + " varchar(50)," +
                ISLIVING + " integer," +
                ZANCOUNT + " long," +
                PLAYURL + " varchar(50)," +
                DESCIPTION + " varchar(50)" +
                ")";
        sqLiteDatabase.execSQL(sql);

    }

    //更新表格
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Any version bump drops the table and recreates it empty, so all stored history is lost
        // on upgrade.
        String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }
}
