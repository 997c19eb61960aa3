package net.brivevia.remit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.ForgotPasswordActivity;
import net.brivevia.remit.MainActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.login.LoginUserActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J3 log in with email and password, J4 forgot password, J7 log in with the passcode keypad. */
public class LoginJobTest extends AccountTest {

    private static MenuActivity logIn(MainActivity main, String email, String password) {
        ((EditText) main.findViewById(R.id.etEmail)).setText(email);
        ((EditText) main.findViewById(R.id.etPassword)).setText(password);
        main.findViewById(R.id.login_btn).performClick();
        // Returning a MenuActivity here means the tap led the main screen on to the menu, so a
        // caller that gets one knows the login went through.
        return follow(main, MenuActivity.class);
    }

    @Test
    public void passwordLogsInAndEmailIsOfferedNextTime() {
        MenuActivity menu = logIn(startMain(), "maria@example.com", "Maria#2024");
        pause();
        assertFalse(menu.isFinishing());

        // A second start of the main screen must find the last email both typed into the field and
        // offered as the first suggestion of its autocomplete adapter.
        AutoCompleteTextView email = startMain().findViewById(R.id.etEmail);
        assertEquals("maria@example.com", email.getText().toString());
        assertEquals("maria@example.com", email.getAdapter().getItem(0));
    }

    @Test
    public void loginNeedsBothFieldsAndShowsServerMessage() {
        MainActivity main = startMain();
        main.findViewById(R.id.login_btn).performClick();
        pause();
        assertEquals(main.getString(R.string.provideEmail), ((TextInputLayout) main.findViewById(R.id.textInputLayoutEmail)).getError());
        // Null here means no dialog is open, so the empty field stopped the login before any
        // request was made.
        assertNull("nothing is sent", dialogShowing(""));

        ((EditText) main.findViewById(R.id.etEmail)).setText("maria@example.com");
        main.findViewById(R.id.login_btn).performClick();
        pause();
        assertEquals(main.getString(R.string.providePassword), ((TextInputLayout) main.findViewById(R.id.textInputLayoutPassword)).getError());
        assertNull("nothing is sent", dialogShowing(""));

        ((EditText) main.findViewById(R.id.etPassword)).setText("Maria#2023");
        main.findViewById(R.id.login_btn).performClick();
        awaitDialog("The email address or password is incorrect.");

        // With the stub server stopped, the same tap cannot connect; the progress fragment tagged
        // "Checking ..." must then be removed so a failed call leaves no spinner behind.
        server.stop();
        main.findViewById(R.id.login_btn).performClick();
        awaitDialog("Can't connect at the moment.");
        await(() -> main.getSupportFragmentManager().findFragmentByTag("Checking ...") == null);
    }

    @Test
    public void forgottenPasswordIsMailedAndLogsIn() {
        MainActivity main = startMain();
        tap(main.getWindow().getDecorView(), "Forgot password?");
        ForgotPasswordActivity forgot = follow(main, ForgotPasswordActivity.class);
        CustomEditText email = forgot.findViewById(R.id.email);
        email.setText("maria@example");
        tap(forgot.getWindow().getDecorView(), "Send");
        pause();
        // The invalid-email message is shown inside the custom field itself, so the field's text
        // is searched rather than a TextInputLayout error.
        assertTrue(text(email).contains(forgot.getString(R.string.invalidEmail)));
        assertNull("nothing is sent", dialogShowing(""));

        email.setText("nobody@example.com");
        tap(forgot.getWindow().getDecorView(), "Send");
        tap(awaitDialog("No account is registered with this email address.").getWindow().getDecorView(), "Dismiss");

        email.setText("maria@example.com");
        tap(forgot.getWindow().getDecorView(), "Send");
        assertTrue(text(awaitDialog("Verification E-mail sent!").getWindow().getDecorView()).contains("maria@example.com"));
        tapInDialog("OK");
        await(forgot::isFinishing);

        // lastMail gives what was mailed to the address; it must differ from the old password and
        // must work as the new login password.
        String mailed = server.lastMail("maria@example.com");
        assertFalse(mailed.equals("Maria#2024"));
        logIn(startMain(), "maria@example.com", mailed);
    }

    @Test
    public void passcodeKeypadLogsIn() {
        LoginUserActivity login = open(LoginUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginUserActivity.class));
        pause();
        ((EditText) login.findViewById(R.id.email)).setText("maria@");
        login.findViewById(R.id.continueBtn).performClick();
        assertEquals(login.getString(R.string.invalidEmail), text(login.findViewById(R.id.msg)).trim());

        ((EditText) login.findViewById(R.id.email)).setText("maria@example.com");
        login.findViewById(R.id.continueBtn).performClick();
        pause();
        // 4321 is not the member's passcode, so the keypad screen's message box reports it as
        // incorrect.
        keys(login.findViewById(R.id.numberPadHolder), "4321");
        await(() -> text(login.findViewById(R.id.msgBox)).contains("The passcode is incorrect."));

        // The next passcode is typed in two parts around a tap on register_next_btn, and the login
        // must still reach the menu.
        keys(login.findViewById(R.id.numberPadHolder), "129");
        login.findViewById(R.id.register_next_btn).performClick();
        keys(login.findViewById(R.id.numberPadHolder), "34");
        follow(login, MenuActivity.class);
    }
}
