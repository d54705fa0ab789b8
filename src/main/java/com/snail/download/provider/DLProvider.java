/*
 * Exposes one SQLite table through a content provider. A static init registers the authority and
 * builds the public uri. Each CRUD call maps the incoming uri to a table name and passes the work
 * to the DownloadDbHelper created in onCreate. Unmatched uris and exceptions thrown by the helper
 * become neutral results (null cursor, null uri, zero rows) instead of reaching the caller.
 */
package com.snail.download.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.snail.download.DLDownLoadManager;

import unnamed.DownloadDbHelper;

public class DLProvider extends ContentProvider {

    private DownloadDbHelper dbHelper;

    /**
     * Content uri for the download_info path under the current authority; it stays null until init
     * runs.
     */
    public static Uri uri;

    private static String authority = "com.snail.download.provider.DLProvider";//默认的authority，调用init时会重新设置

    /**
     * Shared by all provider instances. match returns NO_MATCH (-1) for anything not registered,
     * and every CRUD method treats that as having no table.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);


    /**
     * Must run before the provider handles requests. It registers the download_info path as code 1
     * and builds uri from the same authority, so the two agree. Each call adds another mapping to
     * the same matcher.
     */
    public static void init(String pAuthority) {
        if (DLDownLoadManager.DEBUG)
            Log.d("DLDownLoad", "init: " + pAuthority);
        authority = pAuthority;
        uriMatcher.addURI(authority, "download_info", 0x01);
        uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath("download_info").build();
    }


    @Override
    public boolean onCreate() {
        // One helper per provider, shared by all four CRUD methods.
        dbHelper = new DownloadDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        String table = null;
        // Only code 1 leads to a table; any other match result leaves table null.
        switch (uriMatcher.match(uri)) {
            case 0x01:
                table = "download_message";
                break;
        }
        Cursor cursor = null;
        if (table != null) {
            // Errors from the helper are printed and swallowed, so the caller gets null instead of
            // an exception.
            try {
                cursor = dbHelper.query(table, projection, selection, selectionArgs, sortOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // No MIME type is reported for any uri.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 0x01:
                table = "download_message";
                break;
        }
        long result = -1;
        if (table != null) {
            try {
                result = dbHelper.insert(table, contentValues);
                // On success the caller's uri is returned unchanged. A row id of 0, or the -1
                // failure value, leads to null.
                if (result > 0)
                    return uri;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 0x01:
                table = "download_message";
                break;
        }
        // Stays 0 for an unmatched uri and when the helper throws, the same value as deleting no
        // rows.
        int result = 0;
        if (table != null) {
            try {
                result = dbHelper.delete(table, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case 0x01:
                table = "download_message";
                break;
        }
        // As in delete, 0 covers unmatched uris, helper exceptions and updates that touch no rows.
        int result = 0;
        if (table != null) {
            try {
                result = dbHelper.update(table, values, selection, selectionArgs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
