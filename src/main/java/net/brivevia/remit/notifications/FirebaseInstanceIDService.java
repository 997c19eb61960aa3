/*
 * Passes each refreshed Firebase instance token to NotificationItem.registerRegID along with the
 * current user's getSno value. onTokenRefresh fetches the token and calls registerToken. When
 * User.getCurrentUser returns null, registerToken only logs, so a token refreshed while no user is
 * stored is not registered here.
 */
package net.brivevia.remit.notifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.brivevia.remit.singleton.NotificationItem;
import net.brivevia.remit.singleton.User;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseInstanceIDServi";
    @Override
    public void onTokenRefresh() {
        Log.i(TAG, "onTokenRefresh: registerToken");
        registerToken(FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: service");
    }
    private void registerToken(String token) {
        User user = User.getCurrentUser(this);
        if(user != null){
            new NotificationItem().registerRegID(token, user.getSno());
        }
        Log.i(TAG, "registerToken: ");
    }
}
