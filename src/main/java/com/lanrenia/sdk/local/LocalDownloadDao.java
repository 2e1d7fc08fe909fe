/*
 * Stores download progress in the DownloadInfo table of a SQLite database, one row per pair of
 * user id and task id. toContentValues and cursorToDownloadInfo map DownloadInfo objects to the
 * seven columns and back, so both must change together with the table. saveDownloadInfo looks the
 * key up first and then updates or inserts, retrying on failure. The other methods delete by key
 * or read all rows or one user's rows. Each public method gets the database from the shared helper
 * and closes it before returning.
 */
package com.lanrenia.sdk.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.lanrenia.sdk.download.DownloadInfo;
import com.lanrenia.sdk.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class LocalDownloadDao {

    private static LocalDownloadDao instance;

    private DatabaseHelper database;

    /**
     * Counts failed attempts across the recursive retries of saveDownloadInfo. It belongs to the
     * single instance, so every caller shares it.
     */
    private int failCount = 0;

    // Prevent direct instantiation.
    private LocalDownloadDao(@NonNull Context context) {
        Preconditions.checkNotNull(context);
        // Uses the same file name and version as LocalUserDao, so both open the same database
        // file.
        this.database = new DatabaseHelper(context, "sdk.db.acehand", 1000);
    }

    public static LocalDownloadDao getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new LocalDownloadDao(context);
        }
        return instance;
    }

    /**
     * The column names here must match those read in cursorToDownloadInfo. FILESIZE holds the
     * total byte count and DOWNLOADSIZE the bytes already downloaded.
     */
    private ContentValues toContentValues(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("USERID", info.getUserId());
        values.put("TASKID", info.getTaskId());
        values.put("URL", info.getUrl());
        values.put("FILEPATH", info.getPath());
        values.put("FILENAME", info.getFileName());
        values.put("FILESIZE", info.getTotalBytes());
        values.put("DOWNLOADSIZE", info.getDownloadedBytes());

        return values;
    }

    private DownloadInfo cursorToDownloadInfo(Cursor cursor) {
        DownloadInfo info = new DownloadInfo();
        info.setUserId(cursor.getString(cursor.getColumnIndex("USERID")));
        info.setTaskId(cursor.getString(cursor.getColumnIndex("TASKID")));
        info.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
        info.setPath(cursor.getString(cursor.getColumnIndex("FILEPATH")));
        info.setFileName(cursor.getString(cursor.getColumnIndex("FILENAME")));
        info.setTotalBytes(cursor.getLong(cursor.getColumnIndex("FILESIZE")));
        info.setDownloadedBytes(cursor.getLong(cursor.getColumnIndex("DOWNLOADSIZE")));
        return info;
    }

    public void saveDownloadInfo(@NonNull DownloadInfo info) {
        ContentValues values = toContentValues(info);
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = null;
        try{
            // Checking for the key first means repeated saves of one user and task rewrite the
            // same row instead of adding new ones.
            cursor = db.rawQuery("SELECT * FROM DownloadInfo WHERE USERID = ? AND TASKID = ? ",
                    new String[]{info.getUserId(), info.getTaskId()});
            if(cursor.moveToNext()) {
                db.update("DownloadInfo", values, "USERID = ? AND TASKID = ? ", new String[]{info.getUserId(), info.getTaskId()});
            } else {
                db.insert("DownloadInfo", null, values);
            }
            cursor.close();
            db.close();
        } catch(Exception e) {
            // Retry a few times before giving up.
            failCount++;
            // Allows five attempts in all. The first failure sets the count to 1 and retries. When
            // the fifth failure brings it to 5, retrying stops and the count returns to 0.
            if(failCount < 5) {
                saveDownloadInfo(info);
            } else {
                failCount = 0;
            }
            if(cursor != null) {
                cursor.close();
            }

            if(db != null) {
                db.close();
            }
        }
        // Cleared on every exit, so the next save starts again with a full set of attempts.
        failCount = 0;
    }

    public void deleteDownloadInfo(@NonNull String userId, @NonNull String taskId) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("DownloadInfo", "USERID = ? AND TASKID = ? ", new String[]{userId, taskId});
        db.close();
    }

    public List<DownloadInfo> getAllDownloadInfos() {
        List<DownloadInfo> infos = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM DownloadInfo", null);

        // An empty table gives an empty list, not null.
        while (cursor.moveToNext()) {
            infos.add(cursorToDownloadInfo(cursor));
        }

        cursor.close();
        db.close();

        return infos;
    }

    public List<DownloadInfo> getDownloadInfosByUser(String userId) {
        List<DownloadInfo> infos = new ArrayList<>();

        SQLiteDatabase db = database.getReadableDatabase();
        // Matches on USERID only, so every task of that user is returned. An unknown user gives an
        // empty list.
        Cursor cursor = db.rawQuery("SELECT * FROM DownloadInfo WHERE USERID = ? ", new String[]{userId});

        while (cursor.moveToNext()) {
            infos.add(cursorToDownloadInfo(cursor));
        }

        cursor.close();
        db.close();
        return infos;
    }
}
