/*
 * Serves every URI from one in-memory SQLite database. table() turns the URI path into a table
 * name, and ensure() creates that table and adds each column a call names before query, insert,
 * update or delete hand off to SQLiteDatabase. Columns come from projections, ContentValues keys
 * and words written before "=" in a selection, so the first query on a URI that was never written
 * to returns an empty cursor instead of an SQL error. Tests register one provider per authority,
 * write rows through it and read them back with rows().
 */
package com.lanlevio.superbackup_pro;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: stands in for the phone's own content providers (settings, call_log, sms, browser,
 * user_dictionary, com.android.contacts, media), which Robolectric does not have. Each URI path is
 * one in-memory SQLite table, whose columns are added as rows, projections and selections name them.
 */
public class PhoneProvider extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers a provider for the authority and returns it. */
    public static PhoneProvider register(String authority) {
        // Robolectric builds the provider, runs onCreate and attaches it to the authority, so
        // resolver calls on that authority reach this instance.
        return Robolectric.setupContentProvider(PhoneProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        // A null path gives a database held only in memory, so each provider instance starts
        // empty.
        db = SQLiteDatabase.create(null);
        return true;
    }

    /** The table of a URI: its path, without a trailing row id. */
    public static String table(Uri uri) {
        String path = TextUtils.join("_", uri.getPathSegments());
        return "t_" + path.replaceAll("_[0-9]+$", "").replaceAll("[^A-Za-z0-9_]", "_");
    }

    private String ensure(Uri uri, Iterable<String> columns) {
        String table = table(uri);
        // Every table gets an autoincrement _id, which insert() appends to the returned URI and
        // rows() sorts by.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        while (c.moveToNext()) {
            // Column 1 of a table_info row is the column name.
            have.add(c.getString(1));
        }
        c.close();
        for (String column : columns) {
            // Set.add returns false for a column the table already has or one added earlier in
            // this call, so each column is added once. It is added with no type, so any value
            // fits.
            if (have.add(column)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + column + "\"");
            }
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> columns = new ArrayList<>(projection == null ? Collections.<String>emptyList() : Arrays.asList(projection));
        // For "address = ? AND date = ?" this finds address and date. A name used only with LIKE
        // or another operator is not added.
        Matcher named = Pattern.compile("(\\w+)\\s*=").matcher(selection == null ? "" : selection);
        while (named.find()) {
            columns.add(named.group(1));
        }
        return db.query(ensure(uri, columns), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(ensure(uri, values.keySet()), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(ensure(uri, values.keySet()), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The empty list still creates the table, so a delete on a URI never written to removes 0
        // rows.
        return db.delete(ensure(uri, Collections.<String>emptyList()), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Every row of a URI's table, for assertions. */
    public Cursor rows(Uri uri) {
        // A null projection and selection give every column of every row, in insertion order.
        return query(uri, null, null, null, "_id");
    }
}
