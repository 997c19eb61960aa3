/*
 * SQLite helper for a single notifications table, keyed by a text notification_id and also holding
 * customer id, title and message as text. The provider reaches it through storeNotification and
 * retriveNotifications. Each of these opens the database on demand and keeps the handle in the db
 * field.
 */
package net.brivevia.remit.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotificationDatabase extends SQLiteOpenHelper {
    SQLiteDatabase db;
    private static final String DB_NAME = "notification_db";
    private static final String TABLE_NAME = "notification_tb";
    private static final String COL_CUSTOMER_ID = "customer_id";
    private static final String COL_NOTIFICATION_ID = "notification_id";
    private static final String COL_TITLE = "title";
    private static final String COL_MESSAGE = "message";

    public NotificationDatabase(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COL_NOTIFICATION_ID + " TEXT PRIMARY KEY, " + COL_CUSTOMER_ID + " TEXT, " + COL_TITLE + " TEXT, " + COL_MESSAGE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXIST " + TABLE_NAME);
    }

    long storeNotification(ContentValues values) {
        db = this.getWritableDatabase();
        // insert returns the new row id, or -1 when the insert fails, for example on a duplicate
        // notification_id; the caller appends that value to its URI.
        return db.insert(TABLE_NAME, null, values);
    }

    Cursor retriveNotifications(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        db = this.getReadableDatabase();
        // The empty groupBy and having strings add no GROUP BY or HAVING clause to the query.
        return db.query(TABLE_NAME, projection, selection, selectionArgs, "", "", sortOrder);
    }
}
