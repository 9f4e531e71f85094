/*
 * Stand-in for the kit's device id provider: shares the device id, kept in device_id.db
 * (DeviceIdDbHelper), under an authority that starts with "ru.yandex.device.id.".
 */
package ru.yandex.core.device.id;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import unnamed.DeviceIdDbHelper;

public class DeviceIdProvider extends ContentProvider {
    private static Uri contentUri;

    /** The device id's address; null until the provider is registered and started. */
    public static Uri getContentUri() {
        return contentUri;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        contentUri = Uri.parse("content://" + info.authority + "/device_id");
    }

    @Override
    public boolean onCreate() {
        DeviceIdDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return DeviceIdDbHelper.getDatabase().query("device_id", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        DeviceIdDbHelper.getDatabase().insert("device_id", null, values);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
