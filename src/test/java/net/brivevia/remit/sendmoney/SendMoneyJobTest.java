/*
 * Drives the send-money flow through the UI against the stub server's store: a beneficiary, then a
 * payment type, then a quoted amount, then a summary and confirmation. The pages are reached in
 * that order through page(), and the amount helper waits for each quote before the next step is
 * taken. Store records are read and written only inside blocks synchronized on the store. The last
 * test stops the server to check what a failed quote leaves behind.
 */
package net.brivevia.remit.sendmoney;

import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.choose;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.choosePopup;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.openBeneficiaries;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.page;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.pick;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.row;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.sheetText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.beneficiary.BeneficiaryActivity;
import net.brivevia.remit.beneficiary.BeneficiaryFragment;

import org.junit.Test;

import stubserver.Store;

/** J22 send money: from the dashboard, from a beneficiary, and the KYC gate. */
public class SendMoneyJobTest extends AppTest {

    @Test
    public void sendFromDashboardToDepositInstructions() {
        synchronized (server.store()) {
            // Marks beneficiary 2002 inactive, so the first row tapped below is refused with the
            // not-enabled dialog, and the second row, receiver 2001, is the one used.
            server.store().beneficiary("2002").with("Active", "n");
        }
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        // Waits until the dashboard calculator shows a JPY rate before the send button is tapped.
        await(() -> text(menu.findViewById(R.id.calculate_layout)).contains("JPY 1 = ") ? menu : null);
        menu.findViewById(R.id.fab).performClick();
        SendMoneyActivity send = follow(menu, SendMoneyActivity.class);

        RecyclerView rows = page(send, BeneficiaryFragment.class).getView().findViewById(R.id.receiverList);
        row(rows, "Ana Reyes").performClick();
        assertTrue(awaitDialog(send.getString(R.string.beneficiaryNotEnabled)).isShowing());
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        row(rows, "Jose Santos").performClick();

        Fragment payment = page(send, PaymentTypeFragment.class);
        choose(payment, R.id.paymentTypeTextInputEditText, "Cash Pick-up");
        choose(payment, R.id.payoutLocationTextInputEditText, "Cebuana Lhuillier");
        payment.getView().findViewById(R.id.nextBtn).performClick();

        Fragment calculation = page(send, CalculationFrag.class);
        // 30,000 JPY quotes 11538.000 PHP, a rate of about 0.3846, and the same rate gives
        // 23076.000 for 60,000 in the next test.
        amount(calculation, "30000", "11538.000");
        pick(calculation.getChildFragmentManager(), "Non-Trade Remittance", calculation.getView().findViewById(R.id.checkForTransferTextInputEditText));
        pick(calculation.getChildFragmentManager(), "Family Support", calculation.getView().findViewById(R.id.reasonForTransferTextInputEditText));
        calculation.getView().findViewById(R.id.nextBtn).performClick();

        Fragment summary = page(send, TransactionDetailsFragment.class);
        String shown = text(summary.getView());
        assertTrue(shown, shown.contains("Cash Pick-up"));
        assertTrue(shown, shown.contains("PHP 11,538"));
        assertTrue(shown, shown.contains("JPY 30,000"));
        // JPY 500 is the fee the fee table lists for 1 - 30,000 (Cash Pay), and 30,000 plus 500
        // gives the 30,500 total.
        assertTrue(shown, shown.contains("JPY 500"));
        assertTrue(shown, shown.contains("JPY 30,500"));
        assertTrue(shown, shown.contains("Family Support"));

        Store.Rec sent;
        synchronized (server.store()) {
            // The last record is taken before the send tap, so the checks below read that same
            // record after confirming.
            sent = server.store().transactions.get(server.store().transactions.size() - 1);
        }
        summary.getView().findViewById(R.id.send_btn).performClick();
        AlertDialog confirm = await(() -> latestDialog() instanceof AlertDialog && latestDialog().findViewById(R.id.checkbox) != null ? (AlertDialog) latestDialog() : null);
        // The confirm button stays disabled until the dialog's checkbox is ticked.
        assertFalse(confirm.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((CheckBox) confirm.findViewById(R.id.checkbox)).setChecked(true);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DialogFragment instructions = await(() -> (DialogFragment) send.getSupportFragmentManager().findFragmentByTag("confirm_send"));
        // The dialog fragment can be found before its view exists, so its text is read only once
        // getView() is non-null.
        String deposit = await(() -> instructions.getView() != null ? text(instructions.getView()) : null);
        // The deposit instructions carry the transaction number of the captured record.
        assertTrue(deposit, deposit.contains(sent.v("Tranno")));

        synchronized (server.store()) {
            assertEquals("Awaiting", sent.v("status"));
            assertEquals("2001", sent.v("receiver"));
            // Receiver 2001 and location PL-CEB record the second beneficiary and the chosen
            // payout location, and 30500 is the amount plus the fee.
            assertEquals("PL-CEB", sent.v("location"));
            assertEquals("30500", sent.v("collect"));
            assertEquals(10, sent.v("PINNO").length());
            // Exactly one record carries that transaction number, so confirming did not add a
            // duplicate.
            assertEquals(1, server.store().transactions.stream().filter(t -> t.v("Tranno").equals(sent.v("Tranno"))).count());
        }
    }

    @Test
    public void sendFromBeneficiarySkipsBeneficiaryStep() {
        // There are two entry points from the beneficiary list: the row's popup menu and the
        // details sheet's send button.
        BeneficiaryActivity list = openBeneficiaries().get();
        RecyclerView rows = list.findViewById(R.id.receiverList);
        row(rows, "Ana Reyes").findViewById(R.id.menu).performClick();
        choosePopup(list.getString(R.string.sendMoney));
        SendMoneyActivity fromMenu = follow(list, SendMoneyActivity.class);
        Fragment payment = page(fromMenu, PaymentTypeFragment.class);
        // Coming from the popup menu, the payment type is preset to Account Deposit.
        assertEquals("Account Deposit", ((CustomEditText) payment.getView().findViewById(R.id.paymentTypeTextInputEditText)).getText());

        row(rows, "Ana Reyes").performClick();
        sheetText(list, "Ana Reyes");
        DialogFragment sheet = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("view_beneficiary");
        sheet.getView().findViewById(R.id.send).performClick();
        SendMoneyActivity send = follow(list, SendMoneyActivity.class);
        payment = page(send, PaymentTypeFragment.class);
        // Coming from the details sheet, the payout location and account number are prefilled as
        // well.
        assertEquals("BDO Unibank", ((CustomEditText) payment.getView().findViewById(R.id.payoutLocationTextInputEditText)).getText());
        assertEquals("001234567890", ((CustomEditText) payment.getView().findViewById(R.id.additionalValue2)).getText());
        payment.getView().findViewById(R.id.nextBtn).performClick();

        Fragment calculation = page(send, CalculationFrag.class);
        // Country fields tapped before their list has loaded.
        calculation.getView().findViewById(R.id.originForTransferTextInputEditText).performClick();
        // Nothing is picked here, and these taps must not stop the flow before the amount is
        // entered.
        calculation.getView().findViewById(R.id.destinationForTransferTextInputEditText).performClick();
        amount(calculation, "60000", "23076.000");
        pick(calculation.getChildFragmentManager(), "Non-Trade Remittance", calculation.getView().findViewById(R.id.checkForTransferTextInputEditText));
        pick(calculation.getChildFragmentManager(), "Education", calculation.getView().findViewById(R.id.reasonForTransferTextInputEditText));
        calculation.getView().findViewById(R.id.nextBtn).performClick();

        String shown = text(page(send, TransactionDetailsFragment.class).getView());
        assertTrue(shown, shown.contains("Account Deposit"));
        // JPY 900 is the fee table's value for 50,001 - 1,000,000 (Bank Transfer), giving a 60,900
        // total.
        assertTrue(shown, shown.contains("JPY 900"));
        assertTrue(shown, shown.contains("JPY 60,900"));
    }

    @Test
    public void customerWithoutCompletedKycGetsBeneficiaryList() {
        // For this customer the send button opens BeneficiaryActivity rather than
        // SendMoneyActivity, and that list shows the not-found message.
        MenuActivity menu = login("hari@example.com", "Hari#2024");
        menu.findViewById(R.id.fab).performClick();
        BeneficiaryActivity list = follow(menu, BeneficiaryActivity.class);
        String notFound = list.getString(R.string.beneficiarynotfound);
        await(() -> text(list.findViewById(R.id.errorMsg)).contains(notFound) ? list : null);
    }

    @Test
    public void failedQuoteLeavesAmountsEditable() {
        BeneficiaryActivity list = openBeneficiaries().get();
        row(list.findViewById(R.id.receiverList), "Ana Reyes").performClick();
        sheetText(list, "Ana Reyes");
        ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("view_beneficiary")).getView().findViewById(R.id.send).performClick();
        SendMoneyActivity send = follow(list, SendMoneyActivity.class);
        // The sheet's prefilled payment details are accepted as they are.
        page(send, PaymentTypeFragment.class).getView().findViewById(R.id.nextBtn).performClick();
        Fragment calculation = page(send, CalculationFrag.class);
        EditText sent = await(() -> {
            EditText field = calculation.getView().findViewById(R.id.sent_amt);
            return field != null && field.getText().length() > 0 ? field : null;
        });
        // The page first fills the sent amount itself, and settling before the stop keeps that
        // loading from being the request that fails.
        settle();
        server.stop();
        sent.setText("60000");
        calculation.getView().findViewById(R.id.nextCal).performClick();
        // With the server stopped, the calculate tap ends in the connection error dialog.
        awaitDialog("Can't connect at the moment.");
        assertTrue(sent.isEnabled());
        // Both amount fields stay editable after the failure, so the amounts can be changed and
        // the quote tried again.
        assertTrue(calculation.getView().findViewById(R.id.payout_amt).isEnabled());
    }

    /** Types the send amount, taps calculate and waits for the quoted payout. */
    private static void amount(Fragment calculation, String send, String payout) {
        // Waits for the page to put text into the sent field, so the typed amount is not entered
        // before the page has filled it.
        EditText sent = await(() -> {
            EditText field = calculation.getView().findViewById(R.id.sent_amt);
            return field != null && field.getText().length() > 0 ? field : null;
        });
        sent.setText(send);
        calculation.getView().findViewById(R.id.nextCal).performClick();
        EditText received = calculation.getView().findViewById(R.id.payout_amt);
        // The payout is compared as exact text, with three decimals included.
        await(() -> received.getText().toString().equals(payout) ? received : null);
    }
}
