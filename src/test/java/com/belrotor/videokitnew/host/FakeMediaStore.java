/*
 * Keeps media-store rows in memory, one list per table, named by the URI's second path segment.
 * Host.addToMediaStore fills rows through add, and the app reads them through query. Ids count up
 * from 1 in insertion order.
 */
package com.belrotor.videokitnew.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's media store, for the host: rows of the external "video" and "audio" tables, kept
 * in memory. Queries answer the projection asked for; inserts add rows.
 */
public class FakeMediaStore extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    public List<ContentValues> rows(String table) {
        // An unknown table is made empty on first use, so querying it yields no rows.
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    void add(String table, ContentValues values) {
        // Sets the id on the caller's values: the first row gets 1, the third 3.
        values.put("_id", rows(table).size() + 1);
        rows(table).add(values);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection, arguments and sort order are ignored, so every row comes back in insertion
        // order; a projected column the row lacks reads as null.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows(table(uri))) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        add(table(uri), values);
        // After the add, the table size equals the new row's _id.
        return ContentUris.withAppendedId(uri, rows(table(uri)).size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
