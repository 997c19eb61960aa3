/*
 * Shows one remittance transaction's details, fetched from a SOAP web service. onCreate reads the
 * transaction number, branch code and process id from the saved state or the launch intent and
 * passes them to callApi. callApi shows a progress dialog and runs an AsyncTask whose background
 * step builds and signs a GetTransactionDetail request. Its main-thread step either shows an error
 * dialog that closes the screen, or fills the text views as the main container slides into place.
 * onSaveInstanceState copies the intent extras back into the state bundle, so a recreated activity
 * reads the same keys.
 */
package net.brivevia.remit.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class ReportDetailActivity extends BaseAppCompatActivity {

    private static final String TAG = "ReportDetailActivity";
    /**
     * Extra keys shared by the launch intent and the saved-state bundle; onCreate reads
     * KEY_Tranno, KEY_AgentBranchCode and PROCEES_ID from whichever bundle it uses.
     */
    public static final String KEY_Tranno = "_Tranno";
    public static final String KEY_Refno = "_Refno";
    public static final String KEY_AgentBranchCode = "_agent_branch_code";
    public static final String PROCEES_ID = "process_id";
    private TextView tv_status,
            date,
            transactionNo,
            refNo,
            beneInfo,
            payoutInfo,
            amtDetails,
            sla;
    private LinearLayout mainContainer;
    private LinearLayout refContainer;

    /**
     * Binds every view before starting the request, because the animation listener writes to these
     * fields once the response arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail);
        setSupportActionBar(findViewById(R.id.toolbar));

        tv_status = findViewById(R.id.status);
        date = findViewById(R.id.date);
        transactionNo = findViewById(R.id.txnNo);
        refNo = findViewById(R.id.refNo);
        beneInfo = findViewById(R.id.beneInfo);
        payoutInfo = findViewById(R.id.payoutInfo);
        amtDetails = findViewById(R.id.amtDetails);
        mainContainer = findViewById(R.id.mainContainer);
        refContainer = findViewById(R.id.refContainer);
        sla = findViewById(R.id.sla);

        // On a first launch there is no saved state, so the intent extras are used instead; one of
        // the two bundles must be non-null or the reads below throw.
        if (savedInstanceState == null)
            savedInstanceState = getIntent().getExtras();

        String Tranno = savedInstanceState.getString(KEY_Tranno);
        savedInstanceState.getString(KEY_Refno);
        String AgentBranchCode = savedInstanceState.getString(KEY_AgentBranchCode);
        String process_id = savedInstanceState.getString(PROCEES_ID);

        // A value equal to the R.string.anyType resource counts as missing, just like null, and
        // becomes an empty string; it is then sent to the service and used in the signature.
        if (Tranno == null || Tranno.equals(getString(R.string.anyType)))
            Tranno = "";
        if (process_id == null || process_id.equals(getString(R.string.anyType)))
            process_id = "";

        callApi(Tranno, AgentBranchCode, process_id);
    }

    /**
     * Runs the request off the main thread and renders the result on it; the progress dialog
     * created here is dismissed in onPostExecute whether the call succeeded or not.
     */
    private void callApi(String Tranno, String agent_branch_code, String process_id) {
        final ProgressDialog prog = new ProgressDialog(this);
        prog.setMessage(getString(R.string.gettingDetails));
        prog.show();
        new AsyncTask<Void, Void, SoapObject>() {
            // Kept as a field of the task so the transport configured in doInBackground stays
            // reachable from the task's other callbacks.
            HttpTransportSE httpTransportSE;

            @Override
            protected SoapObject doInBackground(Void... voids) {
                // Runs on a background thread; the current user supplies the customer serial
                // number for both the request and its signature.
                User user = User.getCurrentUser(ReportDetailActivity.this);

                SoapObject soapObject = new SoapObject("WebServices", "GetTransactionDetail");
                soapObject.addProperty("AGENT_CODE", "SAMPLE_AGENT");
                soapObject.addProperty("USER_ID", "sample_user");
                soapObject.addProperty("Customer_sno", user.getSno());
                soapObject.addProperty("agent_branch_code", User.getAgent_branch_code());
                soapObject.addProperty("Tranno", Tranno);
                soapObject.addProperty("Refno", "");
                soapObject.addProperty("Process_id", process_id);
                // Request signature: hash of the identifying fields followed by the shared salt
                soapObject.addProperty("SIGNATURE", Utils.sha("SAMPLE_AGENT" + "sample_user" + user.getSno() + agent_branch_code + Tranno + process_id + "SIGNATURE_SALT_PLACEHOLDER"));

                // Uses SOAP 1.1 with .NET-style serialization, the format an .asmx endpoint
                // expects.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(soapObject);
                httpTransportSE = new HttpTransportSE("https://remit.example/MobileAPI_new/webService.asmx");
                httpTransportSE.debug = true;

                // A network or XML parsing failure is printed and turns into a null result, which
                // onPostExecute reports with the error dialog.
                try {
                    httpTransportSE.call(Webservice.getSoapAction("GetTransactionDetail"), envelope);
                    return (SoapObject) envelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                // Any exception thrown while dismissing the progress dialog is swallowed, so the
                // result below is still handled.
                try {
                    prog.dismiss();
                } catch (Exception ignored) {
                }
                // A null result means the call failed; the dialog cannot be cancelled, and its
                // only button finishes the activity.
                if (result == null) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ReportDetailActivity.this);
                    final AlertDialog alert = builder.setTitle("Sorry! Something went wrong.")
                            .setMessage("Can't connect at the moment. Check your internet connection or try again some time later.")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
                    alert.show();
                } else {
                    String TransactionNo = "", ReferenceNo = "", Address = "";
                    String PaymentInfo = "", PaymentMethod = "", Payment_Bank = "";
                    String PaymentBankAc = "", DeliveryAmount = "", eRate = "", totalToPay = "", deliveryCCY = "", ccy = "";
                    String date_, paidBy = "", sla_message = "", promotionPremiumRate = "",
                            sendAmount = "", transferFee = "", promotionDiscount = "";
                    String wallet_transferFee = "";

                    // Each field is read by name from the response object; several of these reads
                    // discard their value.
                    Utils.getValue(result, "TransStatus");
                    TransactionNo = Utils.getValue(result, "Tranno");
                    ReferenceNo = Utils.getValue(result, "PINNO");
                    totalToPay = Utils.getValue(result, "CollectAmount");
                    ccy = Utils.getValue(result, "CollectCCY");
                    DeliveryAmount = Utils.getValue(result, "PayoutAmount");
                    deliveryCCY = Utils.getValue(result, "PayoutCCY");

                    String firstName = Utils.getValue(result, "ReceiverName");
                    Utils.getValue(result, "ReceiverLastName");
                    Utils.getValue(result, "ReceiverCountry");
                    Utils.getValue(result, "payout_location_name");
                    sla_message = Utils.getValue(result, "SLA_Message");
                    date_ = Utils.getValue(result, "TransactionDate");
                    String status_ = Utils.getValue(result, "STATUS");
                    eRate = Utils.getValue(result, "ExRate");
                    PaymentMethod = Utils.getValue(result, "paymentType");
                    Address = Utils.getValue(result, "ReceiverAddress");
                    Payment_Bank = Utils.getValue(result, "rBankBranch");
                    PaymentInfo = Utils.getValue(result, "rBankName");
                    promotionPremiumRate = Utils.getValue(result, "PromotionPremiumRate");
                    transferFee = Utils.getValue(result, "TransferFee");
                    promotionDiscount = Utils.getValue(result, "PromotionDiscount");
                    paidBy = Utils.getValue(result, "PaidBy");
                    sendAmount = Utils.getValue(result, "SendAmount");
                    Utils.getValue(result, "paidCType");
                    PaymentBankAc = Utils.getValue(result, "BankAccountNumber");
                    wallet_transferFee = Utils.getValue(result, "wallet_discount");

                    // A value that is a single space is treated as absent: rates and discounts
                    // become "0.0" and numeric parsing falls back to 0.0.
                    promotionPremiumRate = promotionPremiumRate.equalsIgnoreCase(" ") ? "0.0" : promotionPremiumRate;
                    promotionDiscount = promotionDiscount.equalsIgnoreCase(" ") ? "0.0" : promotionDiscount;
                    Double promotionDiscount_ = promotionDiscount.equalsIgnoreCase(" ") ? 0.0 : convertStringToDouble(promotionDiscount);
                    Double transferFee_ = transferFee.equalsIgnoreCase(" ") ? 0.0 : convertStringToDouble(transferFee);
                    // The displayed transfer fee is the fee plus the promotion discount; for
                    // example, TransferFee "5" and PromotionDiscount "2" show 7.0. An unparseable
                    // value counts as 0.0 through convertStringToDouble.
                    transferFee_ += promotionDiscount_;

                    // Final copies are needed because the anonymous animation listener below
                    // captures these locals.
                    final String finalTransactionNo = TransactionNo;
                    final String finalAddress = Address;
                    final String finalPaymentInfo = PaymentInfo;
                    final String finalPayment_Bank = Payment_Bank;
                    final String finalPaymentBankAc = PaymentBankAc;
                    final String finalReferenceNo = ReferenceNo;
                    final String finalCcy = ccy;
                    final String finalTotalToPay = totalToPay;
                    final String finalDeliveryAmount = DeliveryAmount;
                    final String finalDeliveryCCY = deliveryCCY;
                    final String finalERate = eRate;
                    final String finalPaymentMethod = PaymentMethod;
                    final String finalSla_message = sla_message;
                    final String finalPromotionPremiumRate = promotionPremiumRate;
                    final String finalSendAmount = sendAmount;
                    final String finalTransferFee = transferFee_.toString();
                    final String finalPromotionDiscount = promotionDiscount;
                    final String finalPaidBy = paidBy;
                    final String finalWallet_transferFee = wallet_transferFee;


                    // Slides the container up from 300 pixels below its resting place to 0 over
                    // 200 ms at constant speed; the views are filled when the animation starts, so
                    // content appears as it moves.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(mainContainer, "translationY", 300, 0);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(200);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mainContainer.setVisibility(View.VISIBLE);
                            // The reference block is hidden only when the status equals the
                            // awaitingPayment string, ignoring case; any status containing
                            // "compliance" is shown to the user as "Processing".
                            refContainer.setVisibility(status_.equalsIgnoreCase(getString(R.string.awaitingPayment)) ? View.GONE : View.VISIBLE);
                            if (status_.toLowerCase(Locale.ROOT).contains("compliance"))
                                tv_status.setText("Processing");
                            else
                                tv_status.setText(status_);
                            transactionNo.setText(finalTransactionNo);
                            refNo.setText(finalReferenceNo);
                            beneInfo.setText(Html.fromHtml(buildHeaderText(getString(R.string.name) + ": ") + firstName + "<br>" + buildHeaderText(getString(R.string.address) + finalAddress)));
                            payoutInfo.setText(Html.fromHtml(buildHeaderText(getString(R.string.deliveryMethod)) + finalPaymentMethod + "<br>"
                                    + buildHeaderText(getString(R.string.paymentInfo)) + finalPaymentInfo + "<br>"
                                    + finalPayment_Bank + "<br>" + finalPaymentBankAc));
                            // Each amount goes through convertToDouble, so values with thousands
                            // separators are reparsed and reformatted, and unparseable ones show
                            // as 0.
                            amtDetails.setText(Html.fromHtml(buildHeaderText(getString(R.string.deliveryAmount)) + convertToDouble(finalDeliveryAmount) + " " + finalDeliveryCCY + "<br>"
                                    + buildHeaderText(getString(R.string.exchangeRate)) + convertToDouble(finalERate) + " " + finalCcy + "<br>"
                                    + buildHeaderText(getString(R.string.promotionPremiumRate)) + convertToDouble(finalPromotionPremiumRate) + " " + finalCcy + "<br>"
                                    + buildHeaderText(getString(R.string.sendAmount)) + convertToDouble(finalSendAmount) + " " + finalCcy + "<br>"
                                    + buildHeaderText(getString(R.string.transferFee)) + convertToDouble(finalTransferFee) + " " + finalCcy + "<br>"
                                    + buildHeaderText(getString(R.string.promotionDiscount)) + "(" + convertToDouble(finalPromotionDiscount) + ") " + finalCcy + "<br>"
                                    + buildHeaderText("Wallet Discount") + "(" + convertToDouble(finalWallet_transferFee) + finalCcy + ") <br>"
                                    + buildHeaderText(getString(R.string.totalToPay)) + convertToDouble(finalTotalToPay) + " " + finalCcy + "<br>"
                                    + buildHeaderText(getString(R.string.paidBy)) + finalPaidBy));
                            date.setText(date_);
                            sla.setText(finalSla_message);
                        }
                    });
                    animator.start();
                }
            }
        }.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putAll(getIntent().getExtras());
    }

    /**
     * Parses a plain decimal string; any parse failure, including null, yields 0.0 rather than an
     * exception.
     */
    private double convertStringToDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    /**
     * Strips commas before parsing, then formats through MessageFormat, which applies the default
     * locale's number format. For example, "1,234.50" parses to 1234.5 and prints as "1,234.5" in
     * an English locale; a failure prints the trace and returns "0".
     */
    private String convertToDouble(String value) {
        double d = 0.0;
        try {
            d = Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MessageFormat.format("{0}", d);
    }

    /**
     * Wraps a label in line breaks and a dark font tag, so in the Html.fromHtml output each label
     * sits on its own line and its value follows on the next.
     */
    private String buildHeaderText(String str) {
        return "<br>" + "<font color='#212121'>" + str + "</font><br>";
    }

    /**
     * Finishes the activity; the View parameter lets it serve as a click handler.
     */
    public void close(View view) {
        finish();
    }
}
