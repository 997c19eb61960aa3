package net.brivevia.remit.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.MainActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.login.LoginUserActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Drives the account screens as a user does: clicks, typing, dialogs and started screens. */
abstract class AccountTest extends AppTest {
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handler;

    /**
     * Firebase starts as its manifest provider starts it on a device; frames come only as time
     * passes. A call that throws on its background thread would crash the app on a device.
     */
    @Before
    public void startLikeDevice() {
        startDevice();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noBackgroundCrash() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertTrue("crashed in the background: " + crashes, crashes.isEmpty());
    }

    /** Lets one second of screen time and any running call pass. */
    static void pause() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The launcher, as on any start after the first (the language is chosen). */
    static MainActivity startMain() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("langname", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pause();
        return main;
    }

    static <T extends FragmentActivity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in on the email and passcode keypad screen. */
    static MenuActivity logInWithPasscode(LoginUserActivity login, String email, String passcode) {
        pause();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        login.findViewById(R.id.continueBtn).performClick();
        pause();
        keys(login.findViewById(R.id.numberPadHolder), passcode);
        return follow(login, MenuActivity.class);
    }

    /** Sets the date in the date picker that is showing and confirms it. */
    static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d instanceof DatePickerDialog) return (DatePickerDialog) d;
            return null;
        });
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the visible view showing exactly this text (a button, a list row, a link). */
    static void tap(View root, String label) {
        View view = find(root, label);
        assertNotNull("no view shows " + label, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps this text in the showing dialog that holds it. */
    static void tapInDialog(String label) {
        tap(awaitDialog(label).getWindow().getDecorView(), label);
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the keypad's digit keys. */
    static void keys(View pad, String digits) {
        for (char c : digits.toCharArray()) tap(pad, String.valueOf(c));
    }
}
