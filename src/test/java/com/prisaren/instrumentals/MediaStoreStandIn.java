/*
 * Content provider backed by an in-memory SQLite database with one audio table. Query, insert and
 * delete ignore the URI, so every media URI reaches the same rows, and its columns are the ones
 * AppUtils.setRingtone reads and writes.
 */
package com.prisaren.instrumentals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's media store, for the tests and the launcher: one table of audio rows
 * behind every media URI.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which starts empty each time the provider is
        // created.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                + " artist TEXT, mime_type TEXT, is_ringtone INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("audio", projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the given URI, which hands setRingtone an item URI for the
        // ringtone setting.
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // An item URI that ends in a number, such as one built by ContentUris.withAppendedId,
        // narrows the update to that _id and overrides any selection passed in.
        if (uri.getLastPathSegment().matches("\\d+")) {
            selection = "_id=?";
            args = new String[]{uri.getLastPathSegment()};
        }
        return db.update("audio", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("audio", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
