/*
 * Exposes the notification table through a content provider with one path, "notification", which
 * uriMatcher maps to code 0. query and insert pass through to NotificationDatabase only for a
 * matching URI and return null otherwise. getType, delete and update do nothing and report null or
 * 0. onCreate builds the database from the provider's own context; the separate context field is
 * set only by the one-argument constructor.
 */
package net.brivevia.remit.notifications;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotificationProvider extends ContentProvider {
    private static final String PROVIDER_NAME = "jp.co.smtj.speedjapan.notificationprovider";
    private static final Uri NOTIFICATION_URI = Uri.parse("content://" + PROVIDER_NAME + "/notification");
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int NOTIFICATION = 0;

    static {
        uriMatcher.addURI(PROVIDER_NAME, "notification", NOTIFICATION);
    }

    private NotificationDatabase database;
    private Context context;

    public NotificationProvider() {
    }

    public NotificationProvider(Context context){
        this.context = context;
    }

    @Override
    public boolean onCreate() {
        database = new NotificationDatabase(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        if (uriMatcher.match(uri) == NOTIFICATION) {
            cursor = database.retriveNotifications(projection, selection, selectionArgs, sortOrder);
        }
        // Change notification on the cursor is registered only when the context field was set. An
        // instance made with the no-argument constructor, which the system uses, skips this step.
        if (cursor != null && context != null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues contentValues) {
        Uri insertedUri = null;
        if (uriMatcher.match(uri) == NOTIFICATION) {
            long rowId = database.storeNotification(contentValues);
            // A failed insert gives row id -1, which is still appended, so the returned URI ends
            // in "/-1" rather than being null.
            insertedUri = ContentUris.withAppendedId(NOTIFICATION_URI, rowId);
        }
        return insertedUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues contentValues, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
