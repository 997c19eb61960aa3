/*
 * Checks the two ways out of the dashboard. The drawer's logout must start MainActivity, finish
 * the dashboard and clear the customer's ProcessID on the server. Pressing back once only shows a
 * toast; a second press finishes the activity and leaves User without a current user.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.brivevia.remit.MainActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LogoutJobTest extends DashboardTest {

    @Test
    public void logoutFromDrawerReturnsToLogin() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        // Login must have set a ProcessID on the server, so the empty value checked after logout
        // proves logout cleared it.
        assertFalse(server.store().customer("1001").v("ProcessID").isEmpty());
        drawer(menu, R.id.logout);
        assertEquals(MainActivity.class.getName(), next(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals("", server.store().customer("1001").v("ProcessID"));
    }

    @Test
    public void backTwiceExitsAndDropsTheSession() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        menu.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertNull(User.getCurrentUser(menu));
    }
}
