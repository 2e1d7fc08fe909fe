/*
 * Opens the SDK's SQLite database through SQLiteOpenHelper, creating the user and download tables
 * on first open and running version steps on upgrade. onCreate reuses onUpgrade, so a fresh
 * database goes through the same steps as an upgraded one, starting from version 1000.
 */
package com.lanrenia.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 管理数据库版本
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;
	private String databaseName;
	private int version;
	
	public DatabaseHelper(Context context, String databaseName, int version) {
		super(context, databaseName, null, version);
		this.context = context;
		this.databaseName = databaseName;
		this.version = version;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS UserInfo (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "UID TEXT UNIQUE, " +
                "USERNAME TEXT, " +
                "PRINFO TEXT, " +
                "NICKNAME NVARCHAR, " +
                "ACCESS_TOKEN TEXT, " +
                "LAST_LOGIN_TIME INTEGER, " +
                "PHONE TEXT, " +
                "PHONE_TYPE INTEGER, " +
                "EMAIL TEXT, " +
                "EMAIL_STATUS INTEGER, "+
                "ACCOUNT_TYPE TEXT, " +
                "IDCARD TEXT, " +
                "REALNAME TEXT, "+
                "AVATAR TEXT, " +
                "AVATAR_BIN BLOB, "+
                "BIRTHDAY TEXT, " +
                "GENDER TEXT, " +
                "MONEY REAL, "+
                "POINT INTEGER, " +
                "EXP INTEGER, " +
                "SIGNATURE TEXT, " +
                "PROVINCE TEXT, " +
                "CITY TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS DownloadInfo (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "USERID VARCHAR UNIQUE, " +
                "TASKID VARCHAR UNIQUE, " +
                "URL VARCHAR, " +
                "FILEPATH VARCHAR, " +
                "FILENAME VARCHAR, " +
                "FILESIZE VARCHAR, " +
                "DOWNLOADSIZE VARCHAR)");

        // With a helper version of 1000 or lower the loop does nothing; above that, each step from
        // 1000 to version - 1 runs.
        onUpgrade(db, 1000, version);
    }

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper's default throws on downgrade, so opening with a lower version than the
		// file's fails.
		super.onDowngrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		int i = oldVersion;
		// Steps through each version from oldVersion up to newVersion - 1; with only a default
		// branch, no step changes the schema.
		while(i<newVersion){
			switch (i) {
			default:
				break;
			}
			i++;
		}
	}

}
