/*
 * Wraps the history table behind the shared DatabaseManager. The constructor registers a
 * HistoryDBHelper with it, and every method obtains the database through openDatabase. insert,
 * update and delete turn SQLiteDatabase results into booleans, queryVideo and queryVR test whether
 * a row exists for a user, queryList maps rows to HistoryEntity objects, and updateBySql runs
 * arbitrary statements. None of the data methods calls closeDatabase, so releasing the handle is
 * left to close().
 */
package com.allavel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.allavel.common.entity.HistoryEntity;

import java.util.ArrayList;

public class HistoryDao {

    private Context context;

    public HistoryDao(Context context) {
        this.context = context;
        // A new helper is handed to DatabaseManager each time a HistoryDao is constructed.
        DatabaseManager.initializeInstance(new HistoryDBHelper(context));
    }

    public boolean insert(String tableName,String nullColumnHack,ContentValues cv){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        boolean flag=false;
        if (db!=null){
            long reusltID=db.insert(tableName,nullColumnHack,cv);
            // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise. A null
            // database also yields false.
            if (reusltID==-1){
                flag =  false;
            }else {
                flag =  true;
            }
        }
        return flag;
    }

    public boolean update(String tableName,ContentValues cv,String where,String[] targetIds){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // update returns the number of rows changed, so a call that matches no rows still returns
        // true here.
        long reusltID=db.update(tableName,cv,where,targetIds);
        if (reusltID==-1){
            return false;
        }else {
            return true;
        }
    }

    public boolean delete(String tableName,String where,String[] targetIds){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        boolean flag=false;
        if (db!=null){
            long reusltID=db.delete(tableName,where,targetIds);
            if (reusltID==-1){
                flag =  false;
            }else {
                flag =  true;
            }
        }

        return flag;
    }

    public boolean queryVideo(ContentValues contentValues){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from "+HistoryDBHelper.TABLE_NAME+
                " where "+HistoryDBHelper.VIDEOID+"=? "+
                "and "+HistoryDBHelper.VIDEOTYPE+"=? "+
                "and "+HistoryDBHelper.USERID+"=?";
        // Missing keys become the literal string "null" through String.valueOf, which matches no
        // stored id, so the query then finds nothing.
        String[] args = {
                String.valueOf(contentValues.getAsString(HistoryDBHelper.VIDEOID)),
                String.valueOf(contentValues.getAsInteger(HistoryDBHelper.VIDEOTYPE)),
                String.valueOf(contentValues.getAsInteger(HistoryDBHelper.USERID))};
        boolean flag= false;
        if (db!=null){
            Cursor cursor=db.rawQuery(sql,args);
            if (cursor!=null&&!cursor.isClosed()){
                // Only existence matters: the loop stops at the first matching row, and an empty
                // result leaves flag false.
                while (cursor.moveToNext()) {
                    flag=true;
                    break;
                }
                cursor.close();
            }
        }

        return flag;
    }

    /**
     * Same existence check as queryVideo, but the row is matched on vrId instead of videoId.
     */
    public boolean queryVR(ContentValues contentValues){
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from "+HistoryDBHelper.TABLE_NAME+
                " where "+HistoryDBHelper.VRID+"=? "+
                "and "+HistoryDBHelper.VIDEOTYPE+"=? "+
                "and "+HistoryDBHelper.USERID+"=?";
        String[] args = {
                String.valueOf(contentValues.getAsString(HistoryDBHelper.VRID)),
                String.valueOf(contentValues.getAsInteger(HistoryDBHelper.VIDEOTYPE)),
                String.valueOf(contentValues.getAsInteger(HistoryDBHelper.USERID))};
        boolean flag= false;
        if (db!=null){
            Cursor cursor=db.rawQuery(sql,args);
            if (cursor!=null&&!cursor.isClosed()){
                while (cursor.moveToNext()) {
                    flag=true;
                    break;
                }
                cursor.close();
            }
        }

        return flag;
    }

    /**
     * The caller's SQL must return every column read below. getColumnIndex gives -1 for an absent
     * column, and reading index -1 throws.
     */
    public ArrayList<HistoryEntity> queryList(String sql, String[] selectionArgs){
        ArrayList<HistoryEntity> results = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c=db.rawQuery(sql,selectionArgs);
        while (c.moveToNext()){
            HistoryEntity  historyEntity = new HistoryEntity();
            historyEntity.setVideoType(c.getInt(c.getColumnIndex(HistoryDBHelper.VIDEOTYPE)));
            historyEntity.setUserId(c.getInt(c.getColumnIndex(HistoryDBHelper.USERID)));
            historyEntity.setAssetType(c.getInt(c.getColumnIndex(HistoryDBHelper.ASSETTYPE)));
            historyEntity.setTitle(c.getString(c.getColumnIndex(HistoryDBHelper.VIDEOTITLE)));
            historyEntity.setSmallPhoto(c.getString(c.getColumnIndex(HistoryDBHelper.SMALLPHOTO)));
            historyEntity.setVideoId(c.getString(c.getColumnIndex(HistoryDBHelper.VIDEOID)));
            historyEntity.setSingerName(c.getString(c.getColumnIndex(HistoryDBHelper.SINGERNAME)));
            historyEntity.setDes(c.getString(c.getColumnIndex(HistoryDBHelper.DESCIPTION)));
            historyEntity.setVrTitle(c.getString(c.getColumnIndex(HistoryDBHelper.VRTITLE)));
            historyEntity.setVrId(c.getInt(c.getColumnIndex(HistoryDBHelper.VRID)));
            historyEntity.setPlayUrl(c.getString(c.getColumnIndex(HistoryDBHelper.PLAYURL)));
            historyEntity.setZanCount(c.getLong(c.getColumnIndex(HistoryDBHelper.ZANCOUNT)));
            historyEntity.setIsliving(c.getInt(c.getColumnIndex(HistoryDBHelper.ISLIVING)));
            historyEntity.setConcertID(c.getInt(c.getColumnIndex(HistoryDBHelper.CONCERTID)));
            results.add(historyEntity);
        }
        if (c!=null){
            c.close();
        }
        return results;
    }

    /**
     * Any exception, such as bad SQL or a wrong argument count, is printed and reported as false
     * rather than thrown.
     */
    public boolean updateBySql(String sql,Object[] bindArgs) {
        boolean flag=false;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            db.execSQL(sql,bindArgs);
            flag=true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Releases the handle held by the shared DatabaseManager, which the other methods open but
     * never close.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
}
