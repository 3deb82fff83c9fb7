/*
 * Answers queries from other apps on two read-only paths. The path ALLX5E returns the cursor from
 * DataBaseUtils.queryAllX5E. The path ClientID returns a one-row, one-column cursor holding the
 * WiFiUtility unique ID. Insert, update, delete and getType do nothing and return 0 or null.
 */
package com.belleria.connect.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belleria.connect.db.DataBaseUtils;
import com.belleria.connect.device.wifi.WiFiUtility;

public class DeviceProvider extends ContentProvider {
    private static final String TAG = "Tool_DeviceProvider";

    private static final String AUTHORITY = "com.belleria.connect.device.provider";
    private static final String ALLX5E = "ALLX5E";
    private static final String CLIENT_ID = "ClientID";

    /**
     * The match codes returned by sURIMatcher for the two paths; query switches on them.
     */
    private static final int ALLX5E_CODE = 17082401;
    private static final int CLIENT_ID_CODE = 17082402;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Each constructed provider registers both paths on the shared static matcher, using the same
     * authority that ALL_X5E_URI and CLIENT_ID_URI are built from.
     */
    public DeviceProvider() {
        sURIMatcher.addURI(AUTHORITY, ALLX5E, ALLX5E_CODE);
        sURIMatcher.addURI(AUTHORITY, CLIENT_ID, CLIENT_ID_CODE);
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;

        // Any URI that matches neither path leaves the cursor null, so the caller receives null.
        switch (sURIMatcher.match(uri)) {
            case ALLX5E_CODE:
                cursor = DataBaseUtils.queryAllX5E(getContext());
                break;

            case CLIENT_ID_CODE:
                // The single column is named "ClientID", so a caller reads the ID from row 0 by
                // that column name.
                MatrixCursor mc = new MatrixCursor(new String[]{CLIENT_ID});
                mc.addRow(new String[]{WiFiUtility.getUniqueID(getContext())});
                cursor = mc;
                break;
        }

        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        return 0;
    }

    public static final Uri ALL_X5E_URI = Uri.parse("content://" + AUTHORITY + "/" + ALLX5E);
    public static final Uri CLIENT_ID_URI = Uri.parse("content://" + AUTHORITY + "/" + CLIENT_ID);
}
