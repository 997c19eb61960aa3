/*
 * Checks what MainActivity does on start: a language dialog until a language is chosen or skipped,
 * and an update dialog driven by the versions set in the stub server's store. Each test builds
 * MainActivity with Robolectric and reads the choice back from default shared preferences under
 * langname, so a later start can check whether the dialog returns.
 */
package net.brivevia.remit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import net.brivevia.remit.MainActivity;
import net.brivevia.remit.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/** J1 first start and language, J2 version check. */
public class StartJobTest extends AccountTest {

    /** No endless animation here; the language change recreates the screen, which needs frames. */
    @Before
    public void framesRun() {
        ShadowChoreographer.setPaused(false);
    }

    /**
     * The language choice is read from the application's default shared preferences, where the
     * tests expect langname to be written.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static Dialog languageDialog() {
        return dialogShowing("Select language");
    }

    @Test
    public void firstStartSelectsLanguageOnce() {
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        pause();
        Dialog dialog = languageDialog();
        assertNotNull(dialog);
        assertTrue(text(dialog.getWindow().getDecorView()).contains("日本語"));
        assertNull("the app's version 31 is current", dialogShowing("Update Available"));

        ListView rows = dialog.findViewById(R.id.language_listt);
        // Row 1 is the second language in the list; picking it and tapping select must store ja
        // and recreate the screen with a Japanese locale.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.select).performClick();
        pause();
        assertEquals("ja", prefs().getString("langname", ""));
        MainActivity shown = start.get();
        assertEquals("ja", shown.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(text(shown.getWindow().getDecorView()).contains("Log in"));
        assertNull(languageDialog());

        // A second start, with langname already stored, must not show the language dialog again.
        Robolectric.buildActivity(MainActivity.class).setup();
        pause();
        assertNull(languageDialog());
    }

    @Test
    public void skipKeepsEnglish() {
        Robolectric.buildActivity(MainActivity.class).setup();
        pause();
        // Skip must store en, so the app stays in English and the dialog is gone.
        languageDialog().findViewById(R.id.skipbtnn).performClick();
        pause();
        assertEquals("en", prefs().getString("langname", ""));
        assertNull(languageDialog());
    }

    @Test
    public void olderVersionIsAskedToUpdate() {
        // With these store versions the update dialog offers Cancel; after setVersions(33, 32) it
        // shows the same message with no Cancel, so the update cannot be declined.
        server.store().setVersions(32, 31);
        Robolectric.buildActivity(MainActivity.class).setup();
        String optional = text(awaitDialog("Update Available").getWindow().getDecorView());
        assertTrue(optional.contains(server.store().settings.v("update_message")));
        assertTrue(optional.contains("Cancel"));

        tapInDialog("Cancel");
        server.store().setVersions(33, 32);
        Robolectric.buildActivity(MainActivity.class).setup();
        String mandatory = text(awaitDialog("Update Available").getWindow().getDecorView());
        assertTrue(mandatory.contains(server.store().settings.v("update_message")));
        assertFalse(mandatory.contains("Cancel"));
    }
}
