/*
 * Checks the dashboard after a real login, for two accounts whose results differ. On the landing
 * screen it checks the KYC banner, the fab icon and hint, the message-of-the-day dialog, the push
 * token sent to the fake server and the balance in the drawer header. A second case changes the
 * customer's kyc_status on the server and pulls to refresh, so the banner and upload button follow
 * the new status. A third case destroys a dashboard and checks that the fab's alpha pulse stops.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class DashboardJobTest extends DashboardTest {

    @Test
    public void landingShowsKycStateMessageOfTheDayTokenAndBalance() {
        // A push token the device already holds (where Firebase keeps it).
        FirebaseInstanceId.getInstance();
        // The instance is created before the token is written, and commit writes synchronously, so
        // the token is stored before login runs. The server must then hold it under customer 1001.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|000000000000|*", "push-token-1").commit();
        MenuActivity menu = login("maria@example.com", "Maria#2024");

        // For this account the banner is hidden, the fab shows ic_send and the hint reads "Send
        // money now". The second account gets the banner and ic_add.
        assertEquals(View.GONE, menu.findViewById(R.id.msgContainer).getVisibility());
        assertEquals(R.drawable.ic_send, icon(menu.findViewById(R.id.fab)));
        assertEquals("Send money now", text(menu.findViewById(R.id.hint)).trim());
        awaitDialog("Deposits made before 15:00");
        assertTrue(dialogText().contains("Welcome"));
        assertEquals("push-token-1", server.store().pushTokens.get("1001"));
        TextView balance = ((NavigationView) menu.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.balance);
        // The balance arrives after the screen is shown. The lambda yields null until the text
        // contains 1500, and the text it then returns is compared in full.
        assertEquals("JPY 1500.00", await(() -> balance.getText().toString().contains("1500") ? balance.getText().toString() : null));
    }

    @Test
    public void kycBannerFollowsStatusOnPullToRefresh() {
        // With the subject blanked, the dialog this test waits for is the last-login notice, not
        // the message of the day.
        server.store().settings.with("motd_subject", "");
        MenuActivity menu = login("hari@example.com", "Hari#2024");
        TextView msg = menu.findViewById(R.id.msg);
        View upload = menu.findViewById(R.id.msg_container_upload_btn);

        assertEquals(menu.getString(R.string.kyc_incomplete_msg), msg.getText().toString());
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals(R.drawable.ic_add, icon(menu.findViewById(R.id.fab)));
        awaitDialog("Last login:\n2024-05-03 18:10:00");

        // Only the server record changes here; the banner text can follow it only through the
        // refresh that pull triggers.
        server.store().customer("1002").with("kyc_status", "Rejected");
        pull(menu.findViewById(R.id.swipe_refresh));
        await(() -> msg.getText().toString().equals(menu.getString(R.string.kyc_rejected_msg)) ? true : null);
        assertEquals(View.VISIBLE, upload.getVisibility());

        server.store().customer("1002").with("kyc_status", "Processing");
        pull(menu.findViewById(R.id.swipe_refresh));
        await(() -> msg.getText().toString().equals(menu.getString(R.string.beforeVerificationMsg)) ? true : null);
        // Processing hides the upload button, while Rejected, like the incomplete state, keeps it
        // visible.
        assertEquals(View.GONE, upload.getVisibility());
    }

    @Test
    public void fabPulseEndsWithTheDashboard() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        // A second dashboard is built from the login's intent, so that its fab pulse can be run
        // for a second and then torn down on its own.
        ActivityController<MenuActivity> again = Robolectric.buildActivity(MenuActivity.class, menu.getIntent()).setup();
        View fab = again.get().findViewById(R.id.fab);
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        again.pause().stop().destroy();
        // The pulse that was running ends (frames come as time passes); none starts after it.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Steps 0 to 99 (about ten seconds after destroy) give the running pulse time to end.
            // From i = 100, at 10.1 s, every 100 ms step must find alpha exactly 1, so a restarted
            // pulse fails the test.
            if (i >= 100) assertEquals(1f, fab.getAlpha(), 0f);
        }
    }

    private static int icon(ImageView view) {
        // Gives the resource id the shown drawable was inflated from, so it can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * A finger drags the page down and lets go. The spinner then calls its listener when its
     * settle animation ends, which needs a drawn frame; here the listener is called at that point.
     */
    private static void pull(SwipeRefreshLayout view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Ten moves, 20 ms apart, each go 60 px further down from y = 10, so the last move reaches
        // y = 610 at t + 200. The release at t + 220 is 600 px below the touch-down, at mid-width.
        for (int i = 1; i <= 10; i++) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 610, 0));
        // The drag must have put the layout into refreshing; otherwise calling the listener
        // directly would hide a gesture that failed.
        assertTrue(view.isRefreshing());
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(view, "mListener").onRefresh();
    }
}
