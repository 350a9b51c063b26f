/*
 * SQLite store for recently viewed items, kept in a single table whose text primary key is the
 * item id. Rows map column by column onto RecentlyViewList, with values written through its
 * getters and read back by cursor position. Each public method opens the database through the
 * helper for itself. Some of them close the connection afterwards, and the next call reopens it.
 */
package com.norsato.epg.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norsato.epg.model.RecentlyViewList;

import java.util.ArrayList;
import java.util.List;

public class RecentlyViewDB extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "EPGVTVCABDB";
    // Recently viewed table name
    private static final String TABLE_RECENTLYVIEW = "RecentlyView";
    // Recently viewed table column names
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_THUMB = "thumb";
    private static final String KEY_FAVORITETYPE = "favoriteType";
    private static final String KEY_STREAM = "stream";
    private static final String KEY_PLAYID = "playid";


    public RecentlyViewDB(Context context) {
        // Raising DATABASE_VERSION triggers onUpgrade, which drops the table and recreates it
        // empty, so every stored row is lost.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the order the readers below rely on when they fetch values by
        // position 0 to 5.
        String CREATE_RECENTLYVIEW_TABLE = "CREATE TABLE " + TABLE_RECENTLYVIEW + "(" + KEY_ID + " TEXT PRIMARY KEY," + KEY_TITLE + " TEXT ," + KEY_THUMB + " TEXT," + KEY_FAVORITETYPE + " TEXT," + KEY_STREAM + " TEXT," + KEY_PLAYID + " TEXT" + ")";
        db.execSQL(CREATE_RECENTLYVIEW_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENTLYVIEW);
        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new recently viewed item
    public void addRecentlyView(RecentlyViewList recentlyview) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ID, recentlyview.getId());
        values.put(KEY_TITLE, recentlyview.getTitle());
        values.put(KEY_THUMB, recentlyview.getThumb());
        values.put(KEY_FAVORITETYPE, recentlyview.getFavoriteType());
        values.put(KEY_STREAM, recentlyview.getStream());
        values.put(KEY_PLAYID, recentlyview.getPlayid());
        // Because id is the primary key, inserting an id that already exists fails.
        // SQLiteDatabase.insert reports this by returning -1 rather than throwing, and that result
        // is not checked here.
        db.insert(TABLE_RECENTLYVIEW, null, values);
        db.close(); // Closing database connection
    }

    // Getting single recently viewed item
    public RecentlyViewList getRecentlyViewItem(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The projection lists the columns in constructor argument order, so cursor indices 0 to 5
        // line up with the RecentlyViewList parameters.
        Cursor cursor = db.query(TABLE_RECENTLYVIEW, new String[]{KEY_ID, KEY_TITLE, KEY_THUMB, KEY_FAVORITETYPE,KEY_STREAM, KEY_PLAYID}, KEY_ID + "=?", new String[]{id}, null, null, null, null);
        RecentlyViewList recentlyviewlist = null;
        // A missing id gives an empty cursor, moveToFirst returns false and the method returns
        // null.
        if (cursor != null && cursor.moveToFirst()) {
            recentlyviewlist = new RecentlyViewList(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
        }
        if (cursor != null) cursor.close();
        if (recentlyviewlist == null) return null;
        return recentlyviewlist;
    }

    // Getting all recently viewed items
    public List<RecentlyViewList> getAllFavorites() {
        List<RecentlyViewList> recentlyviewList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_RECENTLYVIEW;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Uses positional getString on a SELECT * result, which depends on the table keeping
            // the column order from onCreate. An empty table skips the loop and returns an empty
            // list.
            do {
                RecentlyViewList recentlyview = new RecentlyViewList();
                recentlyview.setId(cursor.getString(0));
                recentlyview.setTitle(cursor.getString(1));
                recentlyview.setThumb(cursor.getString(2));
                recentlyview.setFavoriteType(cursor.getString(3));
                recentlyview.setStream(cursor.getString(4));
                recentlyview.setPlayid(cursor.getString(5));
                // Adding item to list
                recentlyviewList.add(recentlyview);
            } while (cursor.moveToNext());
        }
        cursor.close();
        // return item list
        return recentlyviewList;
    }

    // Updating single recently viewed item
    public int updateRecentlyView(RecentlyViewList recentlyview) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The id is left out of the values, so it can only select the row and is never changed.
        values.put(KEY_TITLE, recentlyview.getTitle());
        values.put(KEY_THUMB, recentlyview.getThumb());
        values.put(KEY_FAVORITETYPE, recentlyview.getFavoriteType());
        values.put(KEY_STREAM, recentlyview.getStream());
        values.put(KEY_PLAYID, recentlyview.getPlayid());
        // updating row
        return db.update(TABLE_RECENTLYVIEW, values, KEY_ID + " = ?", new String[]{String.valueOf(recentlyview.getId())});
    }

    // Deleting single recently viewed item
    public void deleteRecentlyViewItem(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting an id that is not stored removes nothing and raises no error.
        db.delete(TABLE_RECENTLYVIEW, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    // Delete the whole database
    public void deleteFavorite(Context context) {
        // Removes the whole database file, not only this table.
        context.deleteDatabase(DATABASE_NAME);
    }

    // Getting recently viewed item count
    public int getContactsCount() {
        String countQuery = "SELECT  * FROM " + TABLE_RECENTLYVIEW;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts every row by loading them all into a cursor and reading its size. An empty table
        // gives 0.
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

}
