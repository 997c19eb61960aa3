package net.brivevia.remit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.Supplier;

import stubserver.SoapStubServer;

/** Base of the job tests: the stand-in server on a free port, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected SoapStubServer server;

    @Before
    public void startServer() throws Exception {
        // Firebase's singletons (and the token store they read) outlive a test's application:
        // each test starts without them, as a new process does.
        FirebaseApp.clearInstancesForTest();
        FirebaseInstanceId.clearInstancesForTest();
        server = SoapStubServer.start(0);
        System.setProperty("remit.soap.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty("remit.soap.base");
        server.stop();
    }

    /** Lets main-looper time pass (delayed posts, animations) until the supplier gives a value other than null or false. */
    protected static <T> T await(Supplier<T> value) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T t = value.get();
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The screen this one started, as its intent. */
    protected static Intent next(Activity from) {
        return await(() -> shadowOf(from).getNextStartedActivity());
    }

    /** The screen this one started, as its intent, checked to be that screen. */
    protected static Intent started(Activity from, Class<?> type) {
        Intent next = next(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen this one started, opened. */
    protected static <T extends FragmentActivity> T follow(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /**
     * Firebase starts as its manifest provider starts it on a device. The dashboard's button pulses
     * for ever: frames advance the clock only when a test lets time pass.
     */
    protected static void startDevice() {
        ShadowChoreographer.setPaused(true);
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.brivevia.remit.firebaseinitprovider");
        }
    }

    /** Logs in through MainActivity as a user does and returns the dashboard once it has loaded. */
    protected static MenuActivity login(String email, String password) {
        startDevice();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("langname", "en").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check's spinner covers the screen until its reply.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("Checking Update...") == null);
        ((EditText) main.findViewById(R.id.etEmail)).setText(email);
        ((EditText) main.findViewById(R.id.etPassword)).setText(password);
        main.findViewById(R.id.login_btn).performClick();
        MenuActivity menu = follow(main, MenuActivity.class);
        await(() -> menu.findViewById(R.id.msgContainer).getVisibility() == View.GONE || !text(menu.findViewById(R.id.msg)).isEmpty());
        // The rate pages' first conversions, so none is still on its way (the send button waits for them).
        Fragment rates = menu.getSupportFragmentManager().findFragmentById(R.id.calculate_layout);
        await(() -> {
            List<Fragment> pages = rates.getChildFragmentManager().getFragments();
            for (Fragment page : pages) {
                if (page.getView() == null || ((TextView) page.getView().findViewById(R.id.currentExchangeRate)).length() == 0) return false;
            }
            return !pages.isEmpty();
        });
        return menu;
    }

    /** Lets background calls finish and their results reach the screen. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All text shown by visible TextViews under the view. */
    protected static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
        }
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** A showing dialog whose visible text contains this text, or null. */
    protected static Dialog dialogShowing(String contains) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && text(d.getWindow().getDecorView()).contains(contains)) return d;
        }
        return null;
    }

    protected static Dialog awaitDialog(String contains) {
        return await(() -> dialogShowing(contains));
    }

    protected static String dialogText() {
        Dialog dialog = latestDialog();
        return dialog == null ? "" : text(dialog.getWindow().getDecorView());
    }

    /** The screen as a turn of the device leaves it: saved, destroyed, and built again from its saved state as a parcel. */
    protected static <T extends Activity> ActivityController<T> rotate(ActivityController<T> screen) {
        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved).destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) screen.get().getClass();
        restored.setClassLoader(type.getClassLoader());
        return Robolectric.buildActivity(type, screen.get().getIntent()).setup(restored);
    }
}
