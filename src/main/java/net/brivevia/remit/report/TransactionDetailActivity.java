/*
 * Shows the details of one transaction fetched from the server. onCreate takes a transaction
 * number and process ID, either from the intent extras or from restored state, and asks Report to
 * load the details while a loading fragment is shown. A CODE of "0" stores the result in the
 * Report and renders three HTML text blocks; any other code goes to onError. onSaveInstanceState
 * saves the intent extras and the parcelled Report so a recreated activity finds the same keys.
 */
package net.brivevia.remit.report;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.MessageFormat;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.Report;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class TransactionDetailActivity extends BaseAppCompatActivity {
    /**
     * Extra key holding the transaction number to load.
     */
    public static final String KEY_Tranno = "_Tranno";
    /**
     * Extra key holding the process ID, which is passed to Report together with the transaction
     * number.
     */
    public static final String PROCEES_ID = "process_id";
    private static final String TAG = "TransactionDetailActivi";
    private TextView title, body1, body2;
    private LinearLayout mainView;
    private Report report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);

        title = findViewById(R.id.title);
        body1 = findViewById(R.id.body1);
        body2 = findViewById(R.id.body2);
        mainView = findViewById(R.id.mainVeiw);
        // Content stays hidden until a successful load makes it visible.
        mainView.setVisibility(View.GONE);

        // On first launch the keys are read from the intent and a new Report is created. On
        // recreation the saved bundle is used, which contains the copied extras and the parcelled
        // Report, so the keys exist in both cases and the details are loaded again.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
            report = new Report();
        } else {
            report = savedInstanceState.getParcelable("Report");

        }
        String transactionNo = savedInstanceState.getString(KEY_Tranno);
        String processID = savedInstanceState.getString(PROCEES_ID);
        report.setTransactionNo(transactionNo);
        report.setProcessID(processID);
        LoadingFragment loadingFragment = new LoadingFragment();
        // Dismissed on success, in the error dialog path, and on cancel.
        loadingFragment.show(getSupportFragmentManager(), "TXN_DETAILS");
        report.loadTransactionDetail(this, new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                final String code = Utils.getValue(result, "CODE");
                // Only a CODE of exactly "0" counts as success; everything else is reported
                // through onError.
                if (!code.equals("0")) {
                    onError(Html.fromHtml(getString(R.string.error_txt)));
                } else {
                    mainView.setVisibility(View.VISIBLE);
                    DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                    // The result must be stored before the getters below are read, because they
                    // return the stored fields.
                    report.storeTransactionDetails(result);

                    title.setText(
                            Html.fromHtml("<big><strong>" + coloredText("#F11F1C", "16", report.getReceiverFirstName()) + "</strong><br>"
                                    + report.getReceiverAddress() + "<br><strong><big>"+coloredText("#B71C1C", "48", report.getPinNo())+"</strong></big></big>")

                    );

                    body1.setText(
                            Html.fromHtml("<big>Transaction Details (" + report.getTransactionNo()
                                    + ")</big><br>Date:" + report.getTransactionDate()
                                    + "<br><big><big>" +coloredText("#53CA65", "28",MessageFormat.format("{0}", convertToDouble(report.getPayoutAmount())) + " " + report.getPayoutCurrency()
                            ) + "<br></big>"
                                    + "1 " + report.getSenderCurrency() + " = "
                                    + report.getExchangeRate() + " " + report.getPayoutCurrency()
                                    + "<br>" + MessageFormat.format("{0}", convertToDouble(report.getTransferAmount())) + " " + report.getSenderCurrency()
                                    + "<br>Fee: " + MessageFormat.format("{0}", convertToDouble(report.getTransferFee())) + " " + report.getSenderCurrency()
                                    + "<br>Total to Pay: "
                                    + coloredText("#F11F1C", "14",MessageFormat.format("{0}", convertToDouble(report.getCollectAmount())) + " " + report.getSenderCurrency())
                                    + "</big>"
                            )
                    );
                    body2.setText(
                            Html.fromHtml("<big><big>" + coloredText("#53CA65", "28",report.getPaymentType()) + "</big><br>"
                                    + report.getPayoutLocationName() + "<br>"
                                    + "Status: " + coloredText("#FFC400", "14",report.getStatus())
                                    + "<br>" + report.getReceiverBankName() + "<br>"
                                    + report.getBankAccountNumber() + "</big>"
                            )
                    );
                }

            }

            @Override
            public void onError(Spanned error) {
                DialogUtils.showErrorDialog(error, getString(R.string.errorTitle),
                        TransactionDetailActivity.this,loadingFragment);
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);

            }
        });

    }

    /**
     * Same parsing as in TransResend: commas are removed, and null or unparsable input returns
     * 0.0.
     */
    private double convertToDouble(String s) {
        double d;
        try {
            d = Double.parseDouble(s.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
            d = 0.00;
        }
        return d;
    }

    /**
     * Wraps the text in a font tag. For example, coloredText("#F11F1C", "14", "Paid") produces
     * "<font color='#F11F1C' size=14>Paid</font>". The message is inserted as is, with no HTML
     * escaping.
     */
    private String coloredText(String color,String sp, String msg) {
        return "<font color='" + color + "' size=" + sp + ">" + msg + "</font>";
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the intent extras into the saved state so onCreate can read both keys from
        // savedInstanceState after recreation.
        outState.putAll(getIntent().getExtras());
        outState.putParcelable("Report", report);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and reads the same "Report" entry that onCreate already took from
        // this bundle.
        report = savedInstanceState.getParcelable("Report");
    }
}
