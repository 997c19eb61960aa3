/*
 * Feeds push messages straight into the app's FirebaseMessagingService and follows them through
 * the system notification, its tap intent, the NotificationActivity list and the detail fragment,
 * including across an activity recreation. Separate tests check that a refreshed Firebase token is
 * registered on the stub server for the logged-in customer, and that the notification content
 * provider answers an insert and a filtered query.
 */
package net.brivevia.remit.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class NotificationJobTest extends AppTest {

    @Test
    public void pushMessageIsStoredNotifiedListedAndShown() {
        FirebaseMessagingService service = Robolectric.setupService(FirebaseMessagingService.class);
        service.onMessageReceived(message("Deposits today are sent before 15:00."));
        service.onMessageReceived(message("Your transfer JP00005002 has been paid."));

        Context app = RuntimeEnvironment.getApplication();
        // The notification under id 0 carries the second message, so the later post replaced the
        // earlier one under that id.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Your transfer JP00005002 has been paid.", shadowOf(shown).getContentText().toString());
        // The PendingIntent's saved intent is what a tap would start; it is used below to build
        // the list screen.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());

        NotificationActivity list = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        RecyclerView rows = list.findViewById(R.id.notifications);
        String listed = text(rows);
        // Both messages are listed even though only one notification is shown, so each message was
        // stored as well as posted.
        assertTrue(listed, listed.contains("Deposits today are sent before 15:00.") && listed.contains("JP00005002"));

        // Clicks the row holding the transfer number; the list is expected to open its detail in
        // the container.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (text(rows.getChildAt(i)).contains("JP00005002")) rows.getChildAt(i).performClick();
        }
        settle();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationDesFragment);
        assertEquals("Your transfer JP00005002 has been paid.\n", text(list.findViewById(R.id.container)));
    }

    @Test
    public void shownMessageStaysAfterRotation() {
        Robolectric.setupService(FirebaseMessagingService.class).onMessageReceived(message("Your transfer JP00005003 has been paid."));
        ActivityController<NotificationActivity> screen = Robolectric.buildActivity(NotificationActivity.class).setup();
        RecyclerView rows = screen.get().findViewById(R.id.notifications);
        rows.getChildAt(0).performClick();
        settle();
        // recreate() runs a configuration change; the detail fragment and its message must come
        // back without another click.
        screen.recreate();
        settle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationDesFragment);
        assertEquals("Your transfer JP00005003 has been paid.\n", text(screen.get().findViewById(R.id.container)));
    }

    @Test
    public void tokenRefreshRegistersTokenForCurrentUser() {
        login("maria@example.com", "Maria#2024");
        // Firebase keeps the token it was given under the sender id; a refresh has put a new one there.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|000000000000|*", "refreshed-token-7").commit();
        // onTokenRefresh is expected to read the token stored above and send it for customer 1001,
        // the one logged in.
        Robolectric.setupService(FirebaseInstanceIDService.class).onTokenRefresh();
        await(() -> "refreshed-token-7".equals(registered("1001")));
    }

    @Test
    public void providerAnswersInsertAndQuery() {
        Uri uri = Uri.parse("content://jp.co.smtj.speedjapan.notificationprovider/notification");
        ContentValues values = new ContentValues();
        values.put("notification_id", "n1");
        values.put("customer_id", "RM100001");
        values.put("title", "Welcome");
        values.put("message", "Thank you for joining.");
        // The first row inserted into a fresh provider gets id 1, so the returned URI is the table
        // URI with /1 appended.
        assertEquals(ContentUris.withAppendedId(uri, 1), RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values));
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[]{"title", "message"}, "customer_id = ?", new String[]{"RM100001"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Welcome", cursor.getString(0));
            assertEquals("Thank you for joining.", cursor.getString(1));
        }
    }

    private String registered(String sno) {
        synchronized (server.store()) {
            return server.store().pushTokens.get(sno);
        }
    }

    private static RemoteMessage message(String text) {
        // The app reads the text from the data payload under the "message" key, not from a
        // notification payload.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", text).build();
    }
}
