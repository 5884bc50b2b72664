/*
 * Registers activity lifecycle callbacks bound to the shared LifecycleMonitor instance as soon as
 * the process creates this provider, which Android does before Application.onCreate. No data is
 * served: query, getType and insert return null, and delete and update return 0.
 */
package com.selrovan.antiaddiction;

import antiaddiction.sdk.core.LifecycleMonitor;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ActivityLifecycleMonitorInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context != null) {
            // The application context is cast to Application because
            // registerActivityLifecycleCallbacks exists only on Application.
            Application app = (Application) context.getApplicationContext();
            app.registerActivityLifecycleCallbacks(new LifecycleMonitor.ActivityCallbacks(
                    LifecycleMonitor.instance));
            return true;
        }
        // With no context nothing is registered, and false reports to Android that the provider
        // did not load.
        return false;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {return null;}
    @Override public String getType(Uri uri) {return null;}
    @Override public Uri insert(Uri uri, ContentValues values) {return null;}
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) {return 0;}
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {return 0;}
}
