/*
 * Tests the transaction screens reached after a login with the stub server's seeded transactions.
 * It covers the list with search, the sort popup and the date filter, and the detail screen with
 * its receipt and PDF guide, which relies on the PdfRenderer shadows set in @Config. It also
 * covers cancelling and redoing a transaction, the wallet report, and two older detail screens,
 * including rotation and keeping receiver data out of the log. The tall h2000dp screen keeps every
 * row laid out as a child, so child counts equal row counts. The list helpers wait for the spinner
 * to hide and layout to finish before reading.
 */
package net.brivevia.remit.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.dashboard.ShadowPdfRenderer;
import net.brivevia.remit.walletreport.WalletReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;


/** Transactions (J24-J28, J30) reached after a real login; the tall screen shows whole lists. */
@Config(qualifiers = "h2000dp", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class ReportJobTest extends AppTest {

    @Test
    public void listShowsCategoriesDateRangeAndSearch() {
        ReportActivity report = openTransactions();
        // This customer has four seeded transactions; the search below narrows them to one and
        // clearing it restores all four.
        assertEquals(4, rows(report));
        assertTrue(list(report).contains("Ana Reyes\nJPY 50,000\nProcessing"));

        report.findViewById(R.id.searchIcon).performClick();
        ((EditText) report.findViewById(R.id.search)).setText("Ana");
        await(() -> rows(report) == 1);
        assertTrue(list(report).contains("Ana Reyes"));
        ((EditText) report.findViewById(R.id.search)).setText("");
        await(() -> rows(report) == 4);

        sort(report, "Processing");
        assertEquals(1, rows(report));
        assertTrue(list(report).contains("Ana Reyes"));
        sort(report, "Awaiting payment");
        assertTrue(list(report).contains("Awaiting Payment\nCash Pay\n2024-05-02"));
        assertEquals(1, rows(report));
        // "Last three" keeps three rows and drops the one dated 2024-04-02, the earliest seen in
        // this list.
        sort(report, "Last three transactions");
        assertEquals(3, rows(report));
        assertFalse(list(report).contains("2024-04-02"));

        sort(report, "By date");
        await(() -> report.findViewById(R.id.datePicker_layout).getVisibility() == View.VISIBLE);
        ((DatePicker) report.findViewById(R.id.datePicker)).updateDate(2024, 3, 15);
        assertEquals("04/15/2024", ((TextView) report.findViewById(R.id.from)).getText().toString());
        report.findViewById(R.id.setDate).performClick();
        // Applying the from date leaves two rows, one of them dated 2024-04-20, and no Ref ID
        // heading.
        assertEquals(2, rows(report));
        assertTrue(list(report).contains("2024-04-20"));
        assertFalse(list(report).contains("Ref ID"));

        // Choosing By date again and applying at once leaves nothing, so the list helper returns
        // the empty message shown instead of rows.
        sort(report, "By date");
        report.findViewById(R.id.setDate).performClick();
        assertTrue(list(report).contains("No transactions found."));
    }

    @Test
    public void detailShowsServerDetailsReceiptAndGuide() {
        ReportActivity report = openTransactions();
        row(report, "2024-04-02").performClick();
        TransactionDetailActivityFinal detail = follow(report, TransactionDetailActivityFinal.class);
        String shown = detail(detail);
        assertTrue(shown, shown.contains("REF No.7301125566\nJose Santos\nCash Collection\nCebuana Lhuillier\nStatus\nClaimed"));
        // The amounts and labels come from the server's detail record for transaction JP00005001.
        assertTrue(shown, shown.contains("Required deposit:\nJPY 30,300"));
        assertTrue(shown, shown.contains("Wallet Discount\n200"));
        assertTrue(shown, shown.contains("Payout amount\nPHP 11,538"));
        assertTrue(shown, shown.contains("Transaction ID\nJP00005001"));

        detail.findViewById(R.id.transaction_issue).performClick();
        Intent receipt = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebRecieptActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt request carries tranno, customer id and refno as one form-encoded string
        // under the "posta_data" extra, spelled as the app reads it.
        assertEquals("tranno=JP00005001&customer_id=RM100001&refno=SlAwMDAwNTAwMQ==", receipt.getStringExtra("posta_data"));
        Robolectric.buildActivity(WebRecieptActivity.class, receipt).setup();

        row(report, "2024-05-02").performClick();
        TransactionDetailActivityFinal awaiting = follow(report, TransactionDetailActivityFinal.class);
        detail(awaiting);
        // The awaiting transaction's detail lists a Guide row; tapping it must add the fragment
        // tagged PDF_Reader.
        row(awaiting.findViewById(R.id.report_recyclerView), "Guide:").performClick();
        await(() -> awaiting.getSupportFragmentManager().findFragmentByTag("PDF_Reader") != null);
    }

    @Test
    public void cancelAwaitingTransactionShowsItCancelled() {
        ReportActivity report = openTransactions();
        row(report, "2024-05-02").performClick();
        TransactionDetailActivityFinal detail = follow(report, TransactionDetailActivityFinal.class);
        detail(detail);
        // An awaiting transaction hides the receipt button and offers Cancel on the
        // transaction_check button.
        assertEquals(View.GONE, detail.findViewById(R.id.transaction_issue).getVisibility());
        button(detail, "Cancel transaction").performClick();
        Dialog confirm = latestDialog();
        confirm.findViewById(R.id.cancel_tran_cnf).performClick();
        assertFalse(confirm.isShowing());

        ReportActivity after = follow(detail, ReportActivity.class);
        assertEquals("Cancelled", server.store().transaction("JP00005003").v("status"));
        assertTrue(list(after).contains("Jose Santos\nJPY 20,000\nCancelled\nCash Pay\n2024-05-02"));
    }

    @Test
    public void redoCancelledTransactionSendsItAgain() {
        ReportActivity report = openTransactions();
        row(report, "2024-04-10").performClick();
        TransactionDetailActivityFinal detail = follow(report, TransactionDetailActivityFinal.class);
        assertTrue(detail(detail).contains("2024-04-11 10:00:00"));
        button(detail, "Redo transaction").performClick();

        TransResend summary = follow(detail, TransResend.class);
        String shown = text(summary.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("Receiver name: Jose Santos"));
        assertTrue(shown, shown.contains("JPY 10,500"));
        summary.findViewById(R.id.send_btn).performClick();
        // The confirmation is the AlertDialog with a checkbox; its positive button stays disabled
        // until the box is ticked.
        AlertDialog confirm = await(() -> latestDialog() instanceof AlertDialog && latestDialog().findViewById(R.id.checkbox) != null ? (AlertDialog) latestDialog() : null);
        assertFalse(confirm.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        confirm.findViewById(R.id.checkbox).performClick();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        ConfirmResendTransaction done = follow(summary, ConfirmResendTransaction.class);
        // The resent transaction is the fifth in the store, after the four seeded, and starts as
        // Awaiting.
        String tranno = server.store().transactions.get(4).v("Tranno");
        assertEquals("Awaiting", server.store().transaction(tranno).v("status"));
        String message = text(done.findViewById(R.id.confirmMsg));
        assertTrue(message, message.contains("Jose Santos"));
        assertTrue(message, message.contains(tranno));
        assertTrue(message, message.contains("10,500 JPY"));
        assertTrue(message, message.contains("RM100001Santos"));

        done.findViewById(R.id.home).performClick();
        ReportActivity list = follow(done, ReportActivity.class);
        // The list opened from Home now shows five rows, one of them the new awaiting transfer.
        assertEquals(5, rows(list));
        assertTrue(list(list).contains("Jose Santos\nJPY 10,000\nAwaiting Payment"));
    }

    @Test
    public void walletReportListsWalletTransactionsAndOpensDetail() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        WalletReportActivity wallet = Robolectric.buildActivity(WalletReportActivity.class, new Intent(menu, WalletReportActivity.class)).setup().get();
        RecyclerView rows = wallet.findViewById(R.id.recyclerView);
        await(() -> rows.getChildCount() > 0 && !rows.isLayoutRequested());
        assertEquals(1, rows.getChildCount());
        assertTrue(text(rows), text(rows).contains("7301125566\nClaimed"));
        rows.getChildAt(0).performClick();
        TransactionDetailActivityFinal detail = follow(wallet, TransactionDetailActivityFinal.class);
        assertTrue(detail(detail).contains("Transaction ID\nJP00005001"));

        ActivityController<TransactionDetailActivityFinal> shown = Robolectric.buildActivity(TransactionDetailActivityFinal.class, detail.getIntent()).setup();
        detail(shown.get());
        // After rotation the detail must show the same transaction ID without another tap.
        assertTrue(detail(rotate(shown).get()).contains("Transaction ID\nJP00005001"));

        // On a short screen the rows scroll: back at the top, every header shows again.
        RuntimeEnvironment.setQualifiers("h320dp");
        TransactionDetailActivityFinal small = Robolectric.buildActivity(TransactionDetailActivityFinal.class, detail.getIntent()).setup().get();
        RecyclerView lines = small.findViewById(R.id.report_recyclerView);
        detail(small);
        // Scrolling 40×100 pixels down and then back up makes the list rebind its rows, so every
        // header must appear again.
        scroll(lines, 100);
        scroll(lines, -100);
        assertTrue(text(lines), text(lines).contains("REF No.7301125566\nJose Santos\nCash Collection"));
    }

    @Test
    public void olderDetailScreensShowTransaction() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        TransactionDetailActivity older = Robolectric.buildActivity(TransactionDetailActivity.class,
                new Intent(menu, TransactionDetailActivity.class).putExtra("_Tranno", "JP00005002")).setup().get();
        await(() -> older.findViewById(R.id.mainVeiw).getVisibility() == View.VISIBLE);
        String shown = text(older.findViewById(R.id.mainVeiw));
        assertTrue(shown, shown.contains("Ana Reyes"));
        assertTrue(shown, shown.contains("Transaction Details (JP00005002)"));
        assertTrue(shown, shown.contains("Status: Processing"));

        ReportDetailActivity other = Robolectric.buildActivity(ReportDetailActivity.class,
                new Intent(menu, ReportDetailActivity.class).putExtra("_Tranno", "JP00005002")
                        .putExtra("_agent_branch_code", "JP001-01")).setup().get();
        await(() -> other.findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
        shown = text(other.findViewById(R.id.mainContainer));
        assertTrue(shown, shown.contains("JP00005002"));
        assertTrue(shown, shown.contains("7301129931"));
        assertTrue(shown, shown.contains("BDO Unibank"));
        // No log line holds the receiver's name or account.
        for (ShadowLog.LogItem line : ShadowLog.getLogs()) {
            assertFalse(line.msg, line.msg.contains("Ana Reyes") || line.msg.contains("001234567890"));
        }

        // Rotated, both show the same transaction again.
        TransactionDetailActivity olderRotated = rotate(Robolectric.buildActivity(TransactionDetailActivity.class, older.getIntent()).setup()).get();
        await(() -> olderRotated.findViewById(R.id.mainVeiw).getVisibility() == View.VISIBLE);
        shown = text(olderRotated.findViewById(R.id.mainVeiw));
        assertTrue(shown, shown.contains("Transaction Details (JP00005002)"));
        ReportDetailActivity otherRotated = rotate(Robolectric.buildActivity(ReportDetailActivity.class, other.getIntent()).setup()).get();
        await(() -> otherRotated.findViewById(R.id.mainContainer).getVisibility() == View.VISIBLE);
        shown = text(otherRotated.findViewById(R.id.mainContainer));
        assertTrue(shown, shown.contains("JP00005002"));
        assertTrue(shown, shown.contains("BDO Unibank"));
    }

    // ---- helpers ----

    /** Scrolls the rows by dy pixels at a time, forty times. */
    private static void scroll(RecyclerView rows, int dy) {
        // The main looper is idled after each step, so layout and row binding run before the next
        // scroll.
        for (int i = 0; i < 40; i++) {
            rows.scrollBy(0, dy);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ReportActivity openTransactions() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.transactions, 0);
        return follow(menu, ReportActivity.class);
    }

    /** Waits for the transaction list (or its message) and returns the text shown. */
    private static String list(Activity report) {
        RecyclerView list = report.findViewById(R.id.list);
        // Done when the spinner is hidden and either the list is visible and laid out or the error
        // message is visible. The text comes from the container, so it covers both cases.
        await(() -> report.findViewById(R.id.prog).getVisibility() != View.VISIBLE
                && (list.getVisibility() == View.VISIBLE && !list.isLayoutRequested()
                || report.findViewById(R.id.errorMsg).getVisibility() == View.VISIBLE));
        return text(report.findViewById(R.id.container));
    }

    private static int rows(Activity report) {
        list(report);
        // Counts laid-out children, which equals the row count only because the tall screen fits
        // every row.
        return ((RecyclerView) report.findViewById(R.id.list)).getChildCount();
    }

    private static View row(Activity report, String content) {
        list(report);
        return row((ViewGroup) report.findViewById(R.id.list), content);
    }

    private static View row(ViewGroup rows, String content) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Returns the first row whose text contains the string; the failure message includes
            // all row text.
            if (text(rows.getChildAt(i)).contains(content)) return rows.getChildAt(i);
        }
        throw new AssertionError("no row with " + content + " in\n" + text(rows));
    }

    /** Waits for the detail rows and returns their text. */
    private static String detail(TransactionDetailActivityFinal detail) {
        RecyclerView rows = detail.findViewById(R.id.report_recyclerView);
        await(() -> rows.getChildCount() > 0 && !rows.isLayoutRequested());
        return text(rows);
    }

    private static View button(Activity activity, String label) {
        // Cancel and Redo share this button, so the label is asserted before it is returned.
        View button = activity.findViewById(R.id.transaction_check);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(label, ((TextView) button).getText().toString());
        return button;
    }

    /** Taps the sort icon and the popup item with this title. */
    private static void sort(ReportActivity report, String title) {
        report.findViewById(R.id.sort).performClick();
        // The sort popup is the application's latest PopupWindow, and its content view is the item
        // ListView.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(title)) {
                // Items are matched on their exact toString, and clicked with a freshly built row
                // view at the same position and id.
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}
