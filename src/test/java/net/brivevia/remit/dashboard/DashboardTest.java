package net.brivevia.remit.dashboard;

import com.google.android.material.navigation.NavigationView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;

import org.junit.Before;

/** Reaches the dashboard as a user does: a real login through MainActivity. */
abstract class DashboardTest extends AppTest {

    /** Firebase is up before a test touches it, as on a device. */
    @Before
    public void startLikeDevice() {
        startDevice();
    }

    /** Taps a drawer item. */
    static void drawer(MenuActivity menu, int item) {
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }
}
