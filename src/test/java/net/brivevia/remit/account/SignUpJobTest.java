/*
 * Runs the current sign-up paths. A new member verifies an emailed code, sets a passcode, fills
 * UserDetailsActivity page by page and registers. An existing member verifies an email and a
 * customer ID, then sets a passcode. signUp opens the choice screen, and passcodeTwice and choose
 * hold the keypad and picker steps both paths share. The rotation tests build screens as
 * ActivityControllers so they can be recreated or stopped mid-flow, then check that the step, the
 * typed values and the UpdateUserHelper extra survive.
 */
package net.brivevia.remit.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.MainActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.login.LoginUserActivity;
import net.brivevia.remit.otp.OtpActivity;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update2020.UpdateLoginDetail;
import net.brivevia.remit.update2020.UpdateRegistrationActivity;
import net.brivevia.remit.update2020.registration.KycUploadDoc;
import net.brivevia.remit.update2020.registration.UserDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;

/** J5 sign up as a new member, J6 an existing member sets up the app. */
public class SignUpJobTest extends AccountTest {

    /**
     * Opens the main screen and taps its sign-up link, which leads to the screen offering the
     * new-member and existing-member buttons.
     */
    private static UpdateRegistrationActivity signUp() {
        MainActivity main = startMain();
        main.findViewById(R.id.tvSignUp).performClick();
        return follow(main, UpdateRegistrationActivity.class);
    }

    /** Types the passcode twice on the keypad that is showing. */
    private static void passcodeTwice(Activity screen, int message, String passcode) {
        // The keypad appears only after the preceding step, so it is awaited first. The second
        // entry waits until the message view asks for the passcode again, so its keys go to the
        // confirming entry and not the first.
        View pad = await(() -> screen.findViewById(R.id.numberPadHolder));
        keys(pad, passcode);
        await(() -> text(screen.findViewById(message)).contains(screen.getString(R.string.again_password)));
        keys(pad, passcode);
    }

    /** Opens the picker behind this field and picks the row. */
    private static void choose(Activity screen, int field, String row) {
        // Unlike the older form, these fields are tapped directly; the wait makes sure the value
        // is shown and the picker closed before another picker is opened.
        screen.findViewById(field).performClick();
        tapInDialog(row);
        await(() -> ((EditText) screen.findViewById(field)).getText().toString().equals(row) && dialogShowing(row) == null);
    }

    @Test
    public void newMemberSignsUpAndLogsIn() {
        String email = "lina@example.com";
        UpdateRegistrationActivity choice = signUp();
        choice.findViewById(R.id.new_member_btn).performClick();
        UpdateLoginDetail login = follow(choice, UpdateLoginDetail.class);
        ((EditText) login.findViewById(R.id.email_address)).setText(email);
        // Next asks whether to send a code; Send confirms it, after which the code field appears.
        login.findViewById(R.id.update_next_btn).performClick();
        tapInDialog("Send");
        EditText code = await(() -> login.findViewById(R.id.otp_code));
        // 000000 is a wrong code and gives the incorrect-code dialog; the code actually mailed to
        // the address is accepted afterwards.
        code.setText("000000");
        login.findViewById(R.id.otp_verify_btn).performClick();
        tap(awaitDialog("The verification code is incorrect.").getWindow().getDecorView(), "Dismiss");
        code.setText(server.lastMail(email));
        login.findViewById(R.id.otp_verify_btn).performClick();
        // After the passcode is set twice, Continue leads to UserDetailsActivity, whose first page
        // holds the personal details.
        passcodeTwice(login, R.id.msgBox1, "2468");
        tapInDialog("Continue");

        UserDetailsActivity details = follow(login, UserDetailsActivity.class);
        pause();
        ((EditText) details.findViewById(R.id.first_name)).setText("Lina");
        ((EditText) details.findViewById(R.id.last_name)).setText("Garcia");
        details.findViewById(R.id.date_of_birth).performClick();
        pickDate(1992, 4, 15);
        details.findViewById(R.id.female_radio_btn).performClick();
        choose(details, R.id.spinner_occupation, "Caregiver");
        choose(details, R.id.spinner_source_funds, "Salary");
        details.findViewById(R.id.continue_btn).performClick();

        // Each continue swaps in the next page, so its first view is awaited and pending work is
        // run before picking from it.
        await(() -> details.findViewById(R.id.spinner_nationality));
        pause();
        choose(details, R.id.spinner_nationality, "PHILIPPINES");
        choose(details, R.id.spinner_visa, "Resident Card");
        ((EditText) details.findViewById(R.id.residence_card_no)).setText("RC1234567");
        details.findViewById(R.id.identity_continue_btn).performClick();

        EditText zip = await(() -> details.findViewById(R.id.postal_code));
        zip.setText("9990000");
        // Postcode 9990000 finds no address and shows a dialog. 1600022 opens a list of Shinjuku
        // addresses, and its first row fills the city and the state.
        details.findViewById(R.id.search_postal_code).performClick();
        tap(awaitDialog("No address was found for this postcode.").getWindow().getDecorView(), "Dismiss");
        zip.setText("1600022");
        details.findViewById(R.id.search_postal_code).performClick();
        RecyclerView addresses = await(() -> dialogShowing("Shinjuku")).findViewById(R.id.list);
        addresses.getChildAt(0).performClick();
        await(() -> text(details.findViewById(R.id.spinner_city)).startsWith("Shinjuku-ku"));
        assertEquals("Tokyo", text(details.findViewById(R.id.spinner_state)).trim());
        ((EditText) details.findViewById(R.id.spinner_address1)).setText("3-1-1 Shinjuku");
        ((EditText) details.findViewById(R.id.mobile_no)).setText("9011112222");
        details.findViewById(R.id.contact_continue_btn).performClick();

        // The terms box ticks only through the document's Accept, and registering then needs OK
        // before KycUploadDoc starts.
        CheckBox terms = await(() -> details.findViewById(R.id.terms_check_box));
        terms.performClick();
        tap(awaitDialog("Remittances are sent in Japanese yen").getWindow().getDecorView(), "Accept");
        assertTrue(terms.isChecked());
        details.findViewById(R.id.refer_register_btn).performClick();
        tapInDialog("OK");
        started(details, KycUploadDoc.class);

        // The record holds the postcode as 160-0022, although 1600022 was typed.
        Store.Rec customer = server.store().customer(email);
        assertEquals("Garcia", customer.v("CustomerLastName"));
        assertEquals("160-0022", customer.v("ZipCode"));
        // The new member then logs in on the passcode screen with the email and the passcode 2468
        // set earlier.
        LoginUserActivity passcodeLogin = open(LoginUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginUserActivity.class));
        logInWithPasscode(passcodeLogin, email, "2468");
    }

    @Test
    public void existingMemberSetsPasscodeAndLogsIn() {
        UpdateRegistrationActivity choice = signUp();
        choice.findViewById(R.id.existing_member_btn).performClick();
        OtpActivity otp = follow(choice, OtpActivity.class);
        ((CustomEditText) otp.findViewById(R.id.email)).setText("hari@example.com");
        ((CustomEditText) otp.findViewById(R.id.customerId)).setText("RM100002");
        // The email and customer ID RM100002 are sent together to ask for a code.
        otp.findViewById(R.id.verifyBtn).performClick();
        tapInDialog("Send");
        EditText code = await(() -> otp.findViewById(R.id.otp));
        code.setText(server.lastMail("hari@example.com"));
        ((EditText) otp.findViewById(R.id.customerID)).setText("RM100002");
        // The code step asks for the customer ID once more alongside the mailed code.
        otp.findViewById(R.id.nextBtn).performClick();
        passcodeTwice(otp, R.id.msgBox, "8642");
        // Login opens LoginUserActivity, where the new passcode 8642 must work.
        tapInDialog("Login");

        logInWithPasscode(follow(otp, LoginUserActivity.class), "hari@example.com", "8642");
    }

    /** Rotations on each login-details screen keep the step and the email; a failed passcode set-up can be typed again. */
    @Test
    public void newMemberLoginDetailsOutliveRotation() {
        String email = "omar@example.com";
        UpdateRegistrationActivity choice = signUp();
        choice.findViewById(R.id.new_member_btn).performClick();
        // started gives the intent the choice screen launched; building it through Robolectric
        // yields a controller, so the screen can be rotated and stopped.
        ActivityController<UpdateLoginDetail> flow = Robolectric.buildActivity(UpdateLoginDetail.class, started(choice, UpdateLoginDetail.class)).setup();
        ((EditText) flow.get().findViewById(R.id.email_address)).setText(email);
        flow.get().findViewById(R.id.update_next_btn).performClick();
        // On the recreated screen the email is typed and next is tapped again before the Send
        // dialog is used.
        flow = rotate(flow);
        pause();
        ((EditText) flow.get().findViewById(R.id.email_address)).setText(email);
        flow.get().findViewById(R.id.update_next_btn).performClick();
        UpdateLoginDetail typing = flow.get();
        // While this block holds the store's monitor, any server code that synchronizes on the
        // store waits. The screen is therefore paused and stopped after the code request starts,
        // and the otp_call fragment shows that it started.
        synchronized (server.store()) {
            tapInDialog("Send");
            await(() -> typing.getSupportFragmentManager().findFragmentByTag("otp_call"));
            flow.pause().stop();
        }
        // Once the block ends, the mail goes out while the screen is stopped; after start and
        // resume, the code field must still appear.
        await(() -> server.lastMail(email));
        settle();
        UpdateLoginDetail stopped = flow.start().resume().get();
        await(() -> stopped.findViewById(R.id.otp_code));
        // The rotated screen must still name the email in its code message.
        flow = rotate(flow);
        UpdateLoginDetail login = flow.get();
        assertTrue(text(await(() -> login.findViewById(R.id.otp_message))).contains(email));
        ((EditText) login.findViewById(R.id.otp_code)).setText(server.lastMail(email));
        login.findViewById(R.id.otp_verify_btn).performClick();
        await(() -> login.findViewById(R.id.numberPadHolder));
        // This rotation happens at the keypad step; the test then waits for the resend control and
        // asks for a new code.
        flow = rotate(flow);
        UpdateLoginDetail again = flow.get();
        // used keeps the first code, so the wait ends only when a different code has been mailed.
        String used = server.lastMail(email);
        View resend = await(() -> again.findViewById(R.id.otp_resend));
        resend.performClick();
        await(() -> !used.equals(server.lastMail(email)));
        settle();
        ((EditText) await(() -> again.findViewById(R.id.otp_code))).setText(server.lastMail(email));
        again.findViewById(R.id.otp_verify_btn).performClick();
        await(() -> again.findViewById(R.id.numberPadHolder));

        System.setProperty("remit.soap.base", "http://127.0.0.1:1");
        passcodeTwice(again, R.id.msgBox1, "1357");
        tap(awaitDialog(again.getString(R.string.error_txt)).getWindow().getDecorView(), "Dismiss");
        System.setProperty("remit.soap.base", server.baseUrl());
        passcodeTwice(again, R.id.msgBox1, "1357");
        tapInDialog("Continue");
        // The intent for UserDetailsActivity must carry the UpdateUserHelper parcel with the email
        // typed at the start.
        Intent next = started(again, UserDetailsActivity.class);
        assertEquals(email, ((UpdateUserHelper) next.getParcelableExtra("UpdateUserHelper")).getEmail());
    }

    /** A returning user's stored choices carry through, and rotations keep the step and every value typed. */
    @Test
    public void registrationStepsOutliveRotation() {
        // The helper holds what a returning user already chose: occupation, source of income and
        // nationality. Those pickers are never touched here, yet their values must still reach the
        // store.
        UpdateUserHelper helper = new UpdateUserHelper();
        helper.setEmail("sara@example.com");
        helper.setPassword("1357");
        helper.setOccupation("Caregiver");
        helper.setSourceOfIncome("Salary");
        helper.setNationality("PHILIPPINES");
        // The screen is built straight from an intent carrying the helper, skipping the
        // login-details steps.
        ActivityController<UserDetailsActivity> flow = Robolectric.buildActivity(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("UpdateUserHelper", helper)).setup();
        pause();
        UserDetailsActivity details = flow.get();
        ((EditText) details.findViewById(R.id.first_name)).setText("Sara");
        ((EditText) details.findViewById(R.id.last_name)).setText("Lopez");
        details.findViewById(R.id.date_of_birth).performClick();
        pickDate(1990, 2, 3);
        details.findViewById(R.id.female_radio_btn).performClick();
        pause();
        details.findViewById(R.id.continue_btn).performClick();
        await(() -> details.findViewById(R.id.spinner_visa));
        pause();
        choose(details, R.id.spinner_visa, "Resident Card");
        ((EditText) details.findViewById(R.id.residence_card_no)).setText("RC7654321");
        details.findViewById(R.id.identity_continue_btn).performClick();
        await(() -> details.findViewById(R.id.postal_code));

        // This rotation is on the contact page; the recreated activity must reopen that page,
        // because its postal code field is used at once.
        flow = rotate(flow);
        UserDetailsActivity rotated = flow.get();
        pause();
        ((EditText) rotated.findViewById(R.id.postal_code)).setText("1050011");
        ((EditText) rotated.findViewById(R.id.spinner_city)).setText("Minato-ku (Shibakoen)");
        ((EditText) rotated.findViewById(R.id.spinner_state)).setText("Tokyo");
        ((EditText) rotated.findViewById(R.id.mobile_no)).setText("9033334444");
        rotated.findViewById(R.id.contact_continue_btn).performClick();
        await(() -> rotated.findViewById(R.id.terms_check_box));
        // A second rotation on the terms page must keep the page and the earlier values, which the
        // stored City and surname check.
        flow = rotate(flow);
        UserDetailsActivity last = flow.get();
        pause();
        last.findViewById(R.id.terms_check_box).performClick();
        tap(awaitDialog("Remittances are sent in Japanese yen").getWindow().getDecorView(), "Accept");
        last.findViewById(R.id.refer_register_btn).performClick();
        tapInDialog("OK");
        started(last, KycUploadDoc.class);

        Store.Rec customer = server.store().customer("sara@example.com");
        assertEquals("Lopez", customer.v("CustomerLastName"));
        assertEquals("PHILIPPINES", customer.v("CustomerNativeCountry"));
        assertEquals("Caregiver", customer.v("Occupation"));
        assertEquals("Salary", customer.v("SourceOfIncome"));
        assertEquals("Minato-ku (Shibakoen)", customer.v("City"));
    }

    @Test
    public void existingMemberSetupSurvivesRotation() {
        UpdateRegistrationActivity choice = signUp();
        choice.findViewById(R.id.existing_member_btn).performClick();
        // The OTP screen is rebuilt as a controller from the launched intent so it can be rotated.
        ActivityController<OtpActivity> screen = Robolectric.buildActivity(OtpActivity.class, started(choice, OtpActivity.class)).setup();
        ((CustomEditText) screen.get().findViewById(R.id.email)).setText("hari@example.com");
        ((CustomEditText) screen.get().findViewById(R.id.customerId)).setText("RM100002");
        screen.get().findViewById(R.id.verifyBtn).performClick();
        tapInDialog("Send");
        await(() -> screen.get().findViewById(R.id.otp));
        // After rotating at the code step, resend must mail a new code, and the wait ends only
        // once it differs from first.
        ActivityController<OtpActivity> rotated = rotate(screen);
        OtpActivity otp = rotated.get();
        String first = server.lastMail("hari@example.com");
        await(() -> otp.<View>findViewById(R.id.resendBtn)).performClick();
        await(() -> !first.equals(server.lastMail("hari@example.com")));
        pause();
        EditText code = await(() -> otp.findViewById(R.id.otp));
        code.setText(server.lastMail("hari@example.com"));
        ((EditText) otp.findViewById(R.id.customerID)).setText("RM100002");
        otp.findViewById(R.id.nextBtn).performClick();
        await(() -> otp.findViewById(R.id.numberPadHolder));
        // A last rotation at the keypad step; the passcode is typed twice on the new instance, and
        // Login must still start LoginUserActivity.
        OtpActivity again = rotate(rotated).get();
        passcodeTwice(again, R.id.msgBox, "8642");
        tapInDialog("Login");
        started(again, LoginUserActivity.class);
    }
}
