package com.allavel.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one place the history database is opened and closed. Each HistoryDao hands in its helper,
 * and the newest serves the next openDatabase (the DAOs fetch the database anew for every call).
 * Callers do not pair their opens with closes, so closeDatabase simply closes the connection, and
 * the next open reopens it.
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private SQLiteOpenHelper helper;

	/** The previous helper's connection is closed. */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		getInstance().closeDatabase();
		instance.helper = helper;
	}

	/** Never null, even before any helper was handed in. */
	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		return helper.getWritableDatabase();
	}

	/** Nothing to do when no helper was handed in. */
	public synchronized void closeDatabase() {
		if (helper != null) {
			helper.close();
		}
	}
}
