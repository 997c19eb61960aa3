/*
 * Picks a language from the drawer's language screen and checks that the choice is saved under
 * "langname", applied to the resources and the default Locale, and marked when the screen is
 * opened again. Before the pick, the fab's endless pulse is cancelled and the Choreographer
 * unpaused so the screen can rebuild. The default Locale is captured per test and restored
 * afterwards, because the pick changes it for the whole JVM.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;

import android.animation.AnimationHandler;
import android.animation.Animator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import net.brivevia.remit.Changelanguageactivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageJobTest extends DashboardTest {
    /**
     * Read when the test instance is made, before the app can change the default.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(before);
    }

    @Test
    public void pickedLanguageIsStoredAppliedAndMarkedNextTime() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        drawer(menu, R.id.change_language);
        Changelanguageactivity screen = follow(menu, Changelanguageactivity.class);
        ListView list = rows(screen);
        // Before any pick, row 0 carries the check mark.
        assertEquals(0, marked(list));
        // The screen rebuilds itself, which Robolectric does only with frames running on their own.
        stopPulse();

        // Row 1 is the language stored as "ja" below, and a fresh screen must then mark row 1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("ja", PreferenceManager.getDefaultSharedPreferences(screen).getString("langname", ""));
        assertEquals("ja", screen.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("ja", Locale.getDefault().getLanguage());

        Changelanguageactivity again = Robolectric.buildActivity(Changelanguageactivity.class).setup().get();
        assertEquals(1, marked(rows(again)));
    }

    /** Ends the dashboard button's endless pulse, so frames may run on their own again. */
    private static void stopPulse() {
        Object handler = ReflectionHelpers.callStaticMethod(AnimationHandler.class, "getInstance");
        // The callback list is copied first because cancelling an animator can change the live
        // list during iteration. Listeners are removed before cancel so that none of them reacts
        // to the cancel.
        for (Object callback : new ArrayList<>((List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks"))) {
            if (callback instanceof Animator) {
                ((Animator) callback).removeAllListeners();
                ((Animator) callback).cancel();
            }
        }
        ShadowChoreographer.setPaused(false);
    }

    private static ListView rows(Changelanguageactivity screen) {
        ListView list = screen.findViewById(R.id.language_list);
        // The lambda yields null until all five rows are laid out.
        return await(() -> list.getChildCount() == 5 ? list : null);
    }

    /** The row that shows the check mark. */
    private static int marked(ListView list) {
        int found = -1;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.imgg).getVisibility() == View.VISIBLE) {
                // Fails if a second row shows the check. The method returns -1 when no row shows
                // it.
                assertEquals(-1, found);
                found = i;
            }
        }
        return found;
    }
}
