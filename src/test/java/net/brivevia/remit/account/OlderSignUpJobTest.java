/*
 * Covers the older LoginActivity and the tabbed UpdateUserActivity registration against the stub
 * server. olderLogin opens the login screen directly. choose and accept wrap the two interactions
 * the registration tabs repeat: a list picker, and a checkbox that ticks only after its document
 * is accepted. The sign-up test walks each tab in order, pressing next to move on, then checks the
 * confirm screen and the customer record the server stored.
 */
package net.brivevia.remit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.LoginActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.update.ConfirmRegistrationInfo;
import net.brivevia.remit.update.UpdateUserActivity;
import net.brivevia.remit.update2020.registration.KycUploadDoc;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** J8 the older login screen and the tabbed registration. */
public class OlderSignUpJobTest extends AccountTest {

    /**
     * Starts LoginActivity from an explicit intent and lets pending work run, so its views and
     * saved state are in place before the test types.
     */
    private static LoginActivity olderLogin() {
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        pause();
        return login;
    }

    /** Opens the picker behind this field and picks the row. */
    private static void choose(UpdateUserActivity screen, int field, String row) {
        ((CustomEditText) screen.findViewById(field)).getEditText().performClick();
        // The picker opens from the wrapper's inner EditText, not from the CustomEditText itself;
        // the row is then tapped in the dialog that appears.
        tapInDialog(row);
        // The wait ends only once the field shows the row and no dialog still shows it, so the
        // next choose never finds the old picker.
        await(() -> ((CustomEditText) screen.findViewById(field)).getText().equals(row) && dialogShowing(row) == null);
    }

    /**
     * Tapping the box opens the document whose text contains the given phrase; only after Accept
     * must the box be checked.
     */
    private static void accept(UpdateUserActivity screen, int box, String document) {
        screen.findViewById(box).performClick();
        tap(awaitDialog(document).getWindow().getDecorView(), "Accept");
        assertTrue(((CheckBox) screen.findViewById(box)).isChecked());
    }

    @Test
    public void loginRemembersEmail() {
        LoginActivity login = olderLogin();
        ((EditText) login.findViewById(R.id.email)).setText("maria@example.com");
        ((EditText) login.findViewById(R.id.password_textInputEditText)).setText("Maria#2024");
        // rememberEmail is read straight from the activity; ticking it before logging in is what
        // must make the next LoginActivity come up ticked with the email filled in.
        login.rememberEmail.setChecked(true);
        tap(login.getWindow().getDecorView(), "Log in");
        follow(login, MenuActivity.class);

        LoginActivity again = olderLogin();
        assertTrue(again.rememberEmail.isChecked());
        assertEquals("maria@example.com", ((EditText) again.findViewById(R.id.email)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsMessageWithoutSpinner() {
        LoginActivity login = olderLogin();
        ((EditText) login.findViewById(R.id.email)).setText("maria@example.com");
        ((EditText) login.findViewById(R.id.password_textInputEditText)).setText("Wrong#2024");
        tap(login.getWindow().getDecorView(), "Log in");
        // Waits for any dialog mentioning "password", then checks that no fragment remains under
        // the "login" tag once the error is shown.
        awaitDialog("password");
        assertNull(login.getSupportFragmentManager().findFragmentByTag("login"));
    }

    @Test
    public void confirmWithoutDetailsOffersNoButton() {
        // Opened with no extras, the confirm screen has no details to register, so its register
        // button must be GONE.
        ConfirmRegistrationInfo confirm = open(ConfirmRegistrationInfo.class, new Intent(RuntimeEnvironment.getApplication(), ConfirmRegistrationInfo.class));
        assertEquals(View.GONE, confirm.findViewById(R.id.register).getVisibility());
    }

    @Test
    public void tabbedSignUpRegisters() {
        String email = "tomas@example.com";
        LoginActivity login = olderLogin();
        login.findViewById(R.id.signUp).performClick();
        UpdateUserActivity reg = follow(login, UpdateUserActivity.class);
        CustomEditText emailField = reg.findViewById(R.id.email);
        emailField.setText("maria@example.com");
        reg.findViewById(R.id.nextBtn).performClick();
        await(() -> text(emailField).contains("This email address is already registered."));
        emailField.setText(email);
        reg.findViewById(R.id.nextBtn).performClick();
        await(emailField::isValid);
        ((CustomEditText) reg.findViewById(R.id.password)).setText("1357");
        ((CustomEditText) reg.findViewById(R.id.verify_password)).setText("1357");
        reg.findViewById(R.id.nextBtn).performClick();

        // The personal tab's views exist only once that tab has loaded, so the first field is
        // awaited and pending work is run before typing.
        CustomEditText first = await(() -> reg.findViewById(R.id.firstTextInputEditText));
        pause();
        first.setText("Tomas");
        ((CustomEditText) reg.findViewById(R.id.lastTextInputEditText)).setText("Reyes");
        ((CustomEditText) reg.findViewById(R.id.dobTextInputEditText)).getEditText().performClick();
        // The tap on the date-of-birth field opens a date dialog, which pickDate fills.
        pickDate(1988, 0, 20);
        choose(reg, R.id.genderTextInputEditText, "Male");
        choose(reg, R.id.NationalityTextInputEditText, "NEPAL");
        ((CustomEditText) reg.findViewById(R.id.residenceIDNumber)).setText("NP5566778");
        reg.findViewById(R.id.nextBtn).performClick();

        EditText zip = await(() -> reg.findViewById(R.id.zipCodeTextInputEditText));
        zip.setText("1000001");
        ((CustomEditText) reg.findViewById(R.id.address1TextInputEditText)).setText("Chiyoda 1-1");
        ((CustomEditText) reg.findViewById(R.id.cityTextInputEditText)).setText("Chiyoda-ku");
        ((CustomEditText) reg.findViewById(R.id.stateTextInputEditText)).setText("Tokyo");
        ((CustomEditText) reg.findViewById(R.id.mobileTextInputEditText)).setText("8012345678");
        reg.findViewById(R.id.nextBtn).performClick();

        await(() -> reg.findViewById(R.id.occupationTextInputEditText));
        pause();
        choose(reg, R.id.occupationTextInputEditText, "Student");
        choose(reg, R.id.sourceOfIncomeTextInputEditText, "Salary");
        // Each of the three checkboxes opens its own document, and the phrase picks out which
        // dialog to accept.
        accept(reg, R.id.cb_termsAndConditions, "Remittances are sent in Japanese yen");
        accept(reg, R.id.cb_privacyPolicy, "Your personal data is used only");
        accept(reg, R.id.doc, "Identity documents must be uploaded");
        reg.findViewById(R.id.nextBtn).performClick();

        // The confirm screen must show the email entered on the first tab; register then asks for
        // OK before KycUploadDoc is started.
        ConfirmRegistrationInfo confirm = follow(reg, ConfirmRegistrationInfo.class);
        assertTrue(text(confirm.getWindow().getDecorView()).contains(email));
        confirm.findViewById(R.id.register).performClick();
        tapInDialog("OK");
        started(confirm, KycUploadDoc.class);

        // The stored record keeps the surname, mobile number and occupation under the server's
        // field names.
        Store.Rec customer = server.store().customer(email);
        assertEquals("Reyes", customer.v("CustomerLastName"));
        assertEquals("8012345678", customer.v("SenderMobile"));
        assertEquals("Student", customer.v("Occupation"));
    }
}
