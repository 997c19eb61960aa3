/*
 * Handles incoming Firebase data messages. Each message's "message" field is appended to the list
 * kept by NotificationItem and then shown as a system notification that opens
 * NotificationActivity. On Android O and later the notification channel is created again before
 * every post, because notifications on those versions need a registered channel and creating an
 * existing channel again does no harm.
 */
package net.brivevia.remit.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.NotificationItem;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    private final String CHANNEL_ID = "speedjapan";
    private static final String TAG = "FirebaseMessagingServic";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read, so a message without a "message" key yields null, and
        // that null is still added to the stored list and shown.
        String message = remoteMessage.getData().get("message");

        // keep the message in the stored notification list
        ArrayList<String> notifications = NotificationItem.getNotifications(this);
        notifications.add(message);
        NotificationItem.storeNotifications(this, notifications);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "speed japan notification", NotificationManager.IMPORTANCE_HIGH);

            channel.enableLights(true);
            channel.enableVibration(true);
            notificationManager.createNotificationChannel(channel);
        }

        showNotification(message);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: asdf");
    }

    private void showNotification(String message) {

        Intent notifyIntent = new Intent(this, NotificationActivity.class);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every notification
        // opens the same NotificationActivity screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentText("")
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one still on screen rather than
        // stack beside it.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
