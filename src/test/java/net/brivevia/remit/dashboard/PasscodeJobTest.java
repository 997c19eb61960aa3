/*
 * Changes the passcode from the drawer's change-password screen after login. The happy path stores
 * the new value on the fake server, returns to MainActivity and lets a later login use it. Local
 * checks reject a short passcode and a mismatched confirmation, and these must never reach the
 * server. A wrong current passcode gets through that far and must be refused with an error dialog.
 * The helpers fill the three CustomEditText fields, tap the form's last child and read a field's
 * TextInputLayout error.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import net.brivevia.remit.ChangePasswordActivity;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.MainActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;

import org.junit.Test;

import java.time.Duration;

public class PasscodeJobTest extends DashboardTest {

    @Test
    public void newPasscodeIsStoredAndTakesTheNextLogin() {
        ChangePasswordActivity screen = open();
        submit(screen, "1234", "4321", "4321");
        awaitDialog("Your passcode has been changed.");
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen.isFinishing() ? true : null);
        assertEquals(MainActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals("4321", server.store().customer("1001").v("passcode"));
        // The new passcode must now be accepted at login.
        login("maria@example.com", "4321");
    }

    @Test
    public void badEntriesShowTheirErrorAndWrongOldPasscodeIsRefused() {
        ChangePasswordActivity screen = open();
        submit(screen, "1234", "12", "12");
        assertEquals("Please enter a 4-digit passcode", error(screen, R.id.newPassword));
        submit(screen, "1234", "4321", "4322");
        assertEquals("Passcodes do not match", error(screen, R.id.confirmPassword));
        // After a second of idle time there is still no "change_password" fragment, so neither
        // local error led to a server request; the stored passcode stays 1234.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("change_password"));
        assertEquals("1234", server.store().customer("1001").v("passcode"));

        // Both new fields are valid and match, so the refusal can only come from the server's
        // check of the current passcode.
        submit(screen, "9999", "4321", "4321");
        awaitDialog("The current passcode is incorrect.");
        assertTrue(dialogText().contains("Oops"));
        assertEquals("1234", server.store().customer("1001").v("passcode"));
    }

    private static ChangePasswordActivity open() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        drawer(menu, R.id.changePassword);
        return follow(menu, ChangePasswordActivity.class);
    }

    private static void submit(ChangePasswordActivity screen, String old, String passcode, String confirm) {
        type(screen, R.id.oldPassword, old);
        type(screen, R.id.newPassword, passcode);
        type(screen, R.id.confirmPassword, confirm);
        ViewGroup holder = screen.findViewById(R.id.holder);
        // The last child of the holder is the view that submits; the three fields must be filled
        // before it is tapped.
        holder.getChildAt(holder.getChildCount() - 1).performClick();
    }

    private static void type(ChangePasswordActivity screen, int id, String text) {
        EditText field = ((CustomEditText) screen.findViewById(id)).getEditText();
        field.setText(text);
    }

    private static String error(ChangePasswordActivity screen, int id) {
        // The first child of the CustomEditText is read as a TextInputLayout. String.valueOf turns
        // a missing error into the text "null", so a field without an error fails the comparison
        // instead of throwing.
        return String.valueOf(((TextInputLayout) ((ViewGroup) screen.findViewById(id)).getChildAt(0)).getError());
    }
}
