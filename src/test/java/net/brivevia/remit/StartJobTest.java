package net.brivevia.remit;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartJobTest extends AppTest {
    @Test
    public void launcherShowsLoginForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        System.out.println("SCREEN:\n" + text(activity.getWindow().getDecorView()) + "\nDIALOG:\n" + dialogText());
        assertNotNull(activity.findViewById(R.id.etEmail));
    }
}
