/*
 * Tests the beneficiary screens reached from the dashboard drawer: the list with its status
 * indicators and detail sheet, the four-page add flow, and the same pages reused for editing.
 * Pages go personal, address, contact and bank, one at a time in AddBeneficiaryActivity's
 * explain_container. The helpers log in, open the list and find pages, fields, picker dialogs,
 * popup menus and rows by polling with await, because loading and page changes happen
 * asynchronously. The store is shared with the stub server, so tests lock it while changing or
 * reading it.
 */
package net.brivevia.remit.beneficiary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubserver.Store;

/** J19 list and view, J20 add, J21 edit beneficiaries, reached from the dashboard drawer. */
public class BeneficiaryJobTest extends AppTest {

    @Test
    public void listShowsBeneficiariesAndTapOpensDetailSheet() {
        // Beneficiary 2002 is marked inactive under the store's lock before the list loads, so its
        // row must show the red indicator.
        synchronized (server.store()) {
            server.store().beneficiary("2002").with("Active", "n");
        }
        BeneficiaryActivity list = openBeneficiaries().get();
        RecyclerView rows = list.findViewById(R.id.receiverList);
        assertTrue(text(rows).contains("Cash Pick-up"));
        // An account-deposit row shows the payment type, the bank in brackets and the account
        // number on separate lines.
        assertTrue(text(rows).contains("Account Deposit \n[BDO Unibank]\n001234567890"));
        assertEquals(R.drawable.indicator_green, indicator(row(rows, "Jose Santos")));
        assertEquals(R.drawable.indicator_red, indicator(row(rows, "Ana Reyes")));

        // Tapping a row opens the detail sheet, whose text is read once it contains the
        // awaiting-payment section.
        row(rows, "Jose Santos").performClick();
        String shown = sheetText(list, "Awaiting Payment");
        assertTrue(shown, shown.contains("Receiver ID : 2001"));
        assertTrue(shown, shown.contains("Address : 123 Rizal Street"));
        assertTrue(shown, shown.contains("Email : jose@example.com"));
        assertTrue(shown, shown.contains("Country : PHILIPPINES"));
        assertTrue(shown, shown.contains("JPY 20,000"));
    }

    @Test
    public void addBeneficiaryThroughFourPages() {
        ActivityController<BeneficiaryActivity> list = openBeneficiaries();
        list.get().findViewById(R.id.add).performClick();
        // The list is paused, as it would be when another screen starts, and is resumed later so
        // it shows again with the new entry.
        list.pause();
        AddBeneficiaryActivity add = follow(list.get(), AddBeneficiaryActivity.class);

        Fragment personal = page(add, BeneficiaryPersonalDetailsFragment.class);
        type(personal, R.id.firstName, "Maya");
        type(personal, R.id.lastName, "Cruz");
        // Next with no relation chosen keeps the personal page current and shows the
        // provideRelation error on that field.
        personal.getView().findViewById(R.id.nextBtn).performClick();
        await(() -> add);
        assertEquals(add.getString(R.string.provideRelation), error(personal, R.id.relation));
        assertEquals(personal, current(add));
        choose(personal, R.id.idType, "Passport");
        type(personal, R.id.idNo, "P5551212");
        choose(personal, R.id.relation, "Sister");
        personal.getView().findViewById(R.id.nextBtn).performClick();

        Fragment address = page(add, BeneficiaryAddressDetail.class);
        choose(address, R.id.country, "PHILIPPINES");
        type(address, R.id.address1, "12 Luna Street");
        type(address, R.id.city, "Cebu City");
        address.getView().findViewById(R.id.nextBtn).performClick();

        Fragment contact = page(add, ContactFragment.class);
        type(contact, R.id.mobileNo, "9175550101");
        type(contact, R.id.email, "maya@example");
        // maya@example is rejected with invalidEmail and the contact page stays current; the full
        // address then lets the flow go on.
        contact.getView().findViewById(R.id.nextBtn).performClick();
        await(() -> add);
        assertEquals(add.getString(R.string.invalidEmail), error(contact, R.id.email));
        assertEquals(contact, current(add));
        type(contact, R.id.email, "maya@example.com");
        contact.getView().findViewById(R.id.nextBtn).performClick();

        Fragment bank = page(add, BeneficiaryBankDetails.class);
        // Choosing Account Deposit and BDO Unibank is stored as Payment_Type "Bank Transfer" and
        // Bank_id "PH-BDO", as the asserts below check.
        choose(bank, R.id.paymentType, "Account Deposit");
        choose(bank, R.id.bank, "BDO Unibank");
        type(bank, R.id.accountNo, "009988776655");
        bank.getView().findViewById(R.id.addBeneficiary).performClick();
        closeSuccess(add.getString(R.string.beneficiaryAdded));
        assertTrue(add.isFinishing());

        Store.Rec saved;
        // The stream takes the first stored beneficiary whose first name is Maya; get() fails the
        // test if none was saved.
        synchronized (server.store()) {
            saved = server.store().beneficiaries.stream().filter(b -> b.v("Firstname").equals("Maya")).findFirst().get();
        }
        assertEquals("Sister", saved.v("Relation"));
        assertEquals("PH-BDO", saved.v("Bank_id"));
        assertEquals("Bank Transfer", saved.v("Payment_Type"));
        // After resume, the new row must list the deposit details with the new account number.
        list.resume();
        RecyclerView rows = list.get().findViewById(R.id.receiverList);
        assertTrue(text(row(rows, "Maya Cruz")).contains("Account Deposit \n[BDO Unibank]\n009988776655"));
    }

    @Test
    public void editBeneficiaryFromRowMenu() {
        ActivityController<BeneficiaryActivity> list = openBeneficiaries();
        RecyclerView rows = list.get().findViewById(R.id.receiverList);
        // Each row has a menu button, and its popup holds the edit item.
        row(rows, "Ana Reyes").findViewById(R.id.menu).performClick();
        choosePopup(list.get().getString(R.string.edit));
        list.pause();
        AddBeneficiaryActivity edit = follow(list.get(), AddBeneficiaryActivity.class);

        Fragment personal = page(edit, BeneficiaryPersonalDetailsFragment.class);
        assertEquals("Ana", field(personal, R.id.firstName).getText());
        // Editing prefills the fields; the first name is shown, but its input is disabled.
        assertFalse(field(personal, R.id.firstName).getEditText().isEnabled());
        assertEquals("Sister", field(personal, R.id.relation).getText());
        personal.getView().findViewById(R.id.nextBtn).performClick();

        Fragment address = page(edit, BeneficiaryAddressDetail.class);
        assertEquals("45 Mabini Avenue", field(address, R.id.address1).getText());
        type(address, R.id.address1, "99 Ayala Avenue");
        address.getView().findViewById(R.id.nextBtn).performClick();

        Fragment contact = page(edit, ContactFragment.class);
        // Going on without changing the contact page shows the Philippine mobile-number error, so
        // a valid number is typed.
        contact.getView().findViewById(R.id.nextBtn).performClick();
        await(() -> edit);
        assertEquals(edit.getString(R.string.digit_nm_philips), error(contact, R.id.mobileNo));
        type(contact, R.id.mobileNo, "9181112222");
        contact.getView().findViewById(R.id.nextBtn).performClick();

        Fragment bank = page(edit, BeneficiaryBankDetails.class);
        // The bank page keeps the stored bank; saving without touching it must leave the account
        // number unchanged in the store.
        assertEquals("BDO Unibank", field(bank, R.id.bank).getText());
        bank.getView().findViewById(R.id.addBeneficiary).performClick();
        closeSuccess(edit.getString(R.string.beneficiaryUpdated));

        synchronized (server.store()) {
            Store.Rec saved = server.store().beneficiary("2002");
            assertEquals("99 Ayala Avenue", saved.v("Address_1"));
            assertEquals("001234567890", saved.v("Bank_acc_no"));
        }
        // After resume, the detail sheet must show the new address and mobile number.
        list.resume();
        row(rows, "Ana Reyes").performClick();
        String shown = sheetText(list.get(), "Ana Reyes");
        assertTrue(shown, shown.contains("Address : 99 Ayala Avenue"));
        assertTrue(shown, shown.contains("Mobile No. : 9181112222"));
    }

    @Test
    public void editKeepsContactChangeAfterRotationAndGoingBack() {
        ActivityController<BeneficiaryActivity> list = openBeneficiaries();
        row(list.get().findViewById(R.id.receiverList), "Ana Reyes").findViewById(R.id.menu).performClick();
        choosePopup(list.get().getString(R.string.edit));
        list.pause();
        // The edit screen is started as a controller rather than followed, so it can be rotated.
        ActivityController<AddBeneficiaryActivity> edit = start(list.get(), AddBeneficiaryActivity.class);
        page(edit.get(), BeneficiaryPersonalDetailsFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        page(edit.get(), BeneficiaryAddressDetail.class).getView().findViewById(R.id.nextBtn).performClick();
        Fragment contact = page(edit.get(), ContactFragment.class);
        type(contact, R.id.mobileNo, "9181112222");
        contact.getView().findViewById(R.id.nextBtn).performClick();
        page(edit.get(), BeneficiaryBankDetails.class);

        // After rotation the bank page must still be current. Going back must reach the contact
        // page, and a number typed there must survive going forward, back twice and forward twice
        // again.
        edit = rotate(edit);
        page(edit.get(), BeneficiaryBankDetails.class);
        edit.get().getOnBackPressedDispatcher().onBackPressed();
        Fragment again = page(edit.get(), ContactFragment.class);
        type(again, R.id.mobileNo, "9183334444");
        again.getView().findViewById(R.id.nextBtn).performClick();
        page(edit.get(), BeneficiaryBankDetails.class);
        edit.get().getOnBackPressedDispatcher().onBackPressed();
        page(edit.get(), ContactFragment.class);
        edit.get().getOnBackPressedDispatcher().onBackPressed();
        page(edit.get(), BeneficiaryAddressDetail.class).getView().findViewById(R.id.nextBtn).performClick();
        assertEquals("9183334444", field(page(edit.get(), ContactFragment.class), R.id.mobileNo).getText());
    }

    // ---- helpers ----

    public static ActivityController<BeneficiaryActivity> openBeneficiaries() {
        // Logs in, opens the beneficiaries item from the drawer, and builds the list screen from
        // the intent the menu started.
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.manageBeneficiary, 0);
        ActivityController<BeneficiaryActivity> list = start(menu, BeneficiaryActivity.class);
        // The await yields the controller only once the RecyclerView has a row, so callers can
        // read rows straight away.
        await(() -> ((RecyclerView) list.get().findViewById(R.id.receiverList)).getChildCount() > 0 ? list : null);
        return list;
    }

    /** The bottom sheet's text once it shows this (its loading spinner goes under the same tag). */
    public static String sheetText(FragmentActivity list, String content) {
        // The first wait passes over anything else under the tag until it holds the detail sheet;
        // the second waits until the sheet's view contains the given text.
        DialogFragment sheet = await(() -> {
            Fragment shown = list.getSupportFragmentManager().findFragmentByTag("view_beneficiary");
            return shown instanceof BeneficiaryDetailDialogFragment ? (DialogFragment) shown : null;
        });
        return await(() -> sheet.getView() != null && text(sheet.getView()).contains(content) ? text(sheet.getView()) : null);
    }

    private static int indicator(View row) {
        // The shadow of the indicator's background gives the drawable resource it was created
        // from, which callers compare with indicator_green or indicator_red.
        return shadowOf(row.findViewById(R.id.indicator).getBackground()).getCreatedFromResId();
    }

    private static CustomEditText field(Fragment page, int id) {
        // Page fields are CustomEditText wrappers; type and choose reach their inner EditText
        // through getEditText.
        return page.getView().findViewById(id);
    }

    private static void type(Fragment page, int id, String text) {
        field(page, id).getEditText().setText(text);
    }

    private static String error(Fragment page, int id) {
        // The wrapper's first child is a TextInputLayout that carries the validation error; null
        // means no error is shown.
        CharSequence error = ((TextInputLayout) field(page, id).getChildAt(0)).getError();
        return error == null ? null : error.toString();
    }

    /** Taps a picker field (again while its list is still loading) and the entry in the list it opens. */
    public static void choose(Fragment page, int id, String entry) {
        // Picker dialogs open in the page's child fragment manager, so that is where pick looks
        // for them.
        pick(page.getChildFragmentManager(), entry, ((CustomEditText) page.getView().findViewById(id)).getEditText());
    }

    /** Taps the field until its list dialog opens in this fragment manager, then the entry; waits for it to close. */
    public static void pick(FragmentManager fm, String entry, View field) {
        IremitListDialogFragment dialog = openList(fm, field);
        // Taps the first row whose text contains the entry, then waits until the dialog is no
        // longer added.
        row(dialog.getView().findViewById(R.id.list), entry).performClick();
        await(() -> dialog.isAdded() ? null : dialog);
    }

    /** The list dialog shown in this fragment manager, once its view is up; the field is tapped until it opens. */
    public static IremitListDialogFragment openList(FragmentManager fm, View field) {
        // A one-element array lets the lambda keep the time of the next allowed tap. It starts at
        // 0, so the first poll taps at once and later taps come at least 1000 ms apart while no
        // dialog is found.
        long[] next = {0};
        return await(() -> {
            for (Fragment f : fm.getFragments()) {
                // A list dialog found without a view yields null, so polling goes on, and no new
                // tap is made because the dialog already exists.
                if (f instanceof IremitListDialogFragment) return f.getView() != null ? (IremitListDialogFragment) f : null;
            }
            if (System.currentTimeMillis() > next[0]) {
                field.performClick();
                next[0] = System.currentTimeMillis() + 1000;
            }
            return null;
        });
    }

    /** Taps the item of the popup menu on screen. */
    public static void choosePopup(String title) {
        await(() -> {
            // The last window view is taken as the popup, being the most recently added window;
            // its first ListView is searched for a row containing the title.
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            ListView menu = find(windows.get(windows.size() - 1), ListView.class);
            for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
                if (text(menu.getChildAt(i)).contains(title)) {
                    // The click's boolean is returned so the wait can end; with no list or no
                    // matching row, null keeps it polling.
                    return menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                }
            }
            return null;
        });
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that checks the view itself first, then each child in order,
        // returning the first match or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void closeSuccess(String message) {
        // The success dialog is closed with its positive button, and the wait lasts until it is no
        // longer showing, so the next step sees the screen behind it.
        AlertDialog dialog = (AlertDialog) awaitDialog(message);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> dialog.isShowing() ? null : dialog);
    }

    public static Fragment current(FragmentActivity activity) {
        // The add and edit screens show one page at a time in explain_container, and whatever
        // fragment sits there is the current page.
        return activity.getSupportFragmentManager().findFragmentById(R.id.explain_container);
    }

    /** Waits until the step-by-step screen shows this page. */
    public static Fragment page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Waits for both the right type and a view, since a page just added may not have created
        // its view yet.
        return await(() -> type.isInstance(current(activity)) && current(activity).getView() != null ? current(activity) : null);
    }

    private static <T extends FragmentActivity> ActivityController<T> start(Activity from, Class<T> type) {
        // started gives the intent the source activity launched; building from it yields a
        // controller the test can pause, resume or rotate.
        return Robolectric.buildActivity(type, started(from, type)).setup();
    }

    public static View row(ViewGroup list, String content) {
        // Polls the list's attached children for the first whose text contains content; only rows
        // currently attached as children are checked.
        return await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i)).contains(content)) return list.getChildAt(i);
            }
            return null;
        });
    }
}
