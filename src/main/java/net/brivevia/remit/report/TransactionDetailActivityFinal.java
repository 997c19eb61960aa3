/*
 * Shows the details of one remittance transaction and offers the actions its status allows.
 * onCreate reads the transaction number and process id from the launch extras, or from the saved
 * state, and asks a Report to load the details. On success it slides a RecyclerView into place and
 * fills it with label and value rows built as HTML strings. Depending on status, one button redoes
 * a cancelled transaction through a TransactionResend SOAP call and opens TransResend, or cancels
 * an awaiting-deposit transaction through CancelTransactionRequest. A second button opens a
 * receipt page. The adapter picks a header or body layout from each row's position, so the order
 * rows are added in decides how each one is drawn.
 */
package net.brivevia.remit.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.PdfReaderFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.Report;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TransactionDetailActivityFinal extends BaseAppCompatActivity {
    /**
     * Extras and saved-state key for the transaction number; onCreate reads it from whichever
     * Bundle it ends up using.
     */
    public static final String KEY_Tranno = "_Tranno";
    /**
     * Extras and saved-state key for the process id, read alongside the transaction number.
     */
    public static final String PROCEES_ID = "process_id";
    private static final String TAG = "TransactionDetailActivi";
    /**
     * Holds the loaded transaction; the load callback and both button listeners read it, and it is
     * saved as a Parcelable under "Report".
     */
    private Report report;
    /**
     * Starts with an empty list; it gets its rows in one updateData call once the details arrive.
     */
    private RecyclerViewAdapter adapter;
    /**
     * transaction_btn is reused for either redo or cancel, and its text and listener are set by
     * whichever status branch runs; transaction_issue is the receipt button.
     */
    private Button  transaction_btn,transaction_issue;
    /**
     * Loading dialog for the cancel request only; the initial load uses its own local
     * LoadingFragment.
     */
    private LoadingFragment prog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail_final);
        transaction_btn = findViewById(R.id.transaction_check);
        transaction_issue = findViewById(R.id.transaction_issue);
        // Hidden until the loaded status shows that a redo or a cancel applies.
        transaction_btn.setVisibility(View.GONE);
        RecyclerView recyclerView = findViewById(R.id.report_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The field is assigned inline so the result callback can later hand the built rows to
        // this same adapter.
        recyclerView.setAdapter(adapter = new RecyclerViewAdapter());
        prog=new LoadingFragment();

        //outte state validation stuff {when activity does not have report object need to prepare new'one}
        if (savedInstanceState == null) {
            // On a first launch the intent extras take the place of the saved Bundle, so the key
            // reads below work the same way on both paths.
            savedInstanceState = getIntent().getExtras();
            report = new Report(); //  initialize new report object
        } else {
            // On re-creation the Report comes back from the parcel, and the two keys are present
            // too because onSaveInstanceState copies the intent extras into the same Bundle.
            report = savedInstanceState.getParcelable("Report");
        }

        //retrieve transaction number and process id
        String tranNo = savedInstanceState.getString(KEY_Tranno);
        String process_id = savedInstanceState.getString(PROCEES_ID);
        // Both ids are set on the report before loadTransactionDetail is called with it.
        report.setTransactionNo(tranNo);
        report.setProcessID(process_id);

        // This local loading fragment is dismissed on success or cancel, and is handed to the
        // error dialog helper on failure.
        LoadingFragment currentFragment = new LoadingFragment();
        currentFragment.show(getSupportFragmentManager(), "TXN_DETAILS");

        // Exactly one of onResult, onCancel or onError ends the load; only onResult builds the
        // list.
        report.loadTransactionDetail(this, new Iremit.ResultListener() {
            @Override
            public void onResult(final SoapObject response) {


                //check for error from report result
                if (!Utils.getValue(response, "CODE").equals("0")) {
                    // Any CODE other than "0" stops here, so no row is built and the buttons stay
                    // as onCreate left them.
                    DialogUtils.showErrorDialog(Html.fromHtml(getString(R.string.error_txt)), getString(R.string.errorTitle), TransactionDetailActivityFinal.this, currentFragment);
                    return;
                }

                //animate recycler view and populate it with the data
                ObjectAnimator translateY = ObjectAnimator.ofFloat(recyclerView, View.TRANSLATION_Y, 300, 0f);
                translateY.setInterpolator(new LinearInterpolator());
                translateY.setDuration(200);
                translateY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        recyclerView.setVisibility(View.VISIBLE);

                        // The loading dialog is closed as the list becomes visible rather than
                        // when the response arrives.
                        DialogUtils.dismissSafelyLoadingFragment(currentFragment);

                        // The response is handed to the report first; every report getter used
                        // below is called after this step.
                        report.storeTransactionDetailsAndRetrive(response);

                        User user = User.getCurrentUser(TransactionDetailActivityFinal.this);

                        // coloredText only wraps its text in a font tag, e.g. ("#cc0000", "24",
                        // "X") gives "<font color='#cc0000' size=24>X</font>", and Html.fromHtml
                        // turns it into styling when a row is bound.
                        String receiverName = coloredText("#cc0000", "24", "<big><big>" + report.getReceiverFirstName() + "</big></big>");
                        String pinNOText = coloredText("#000088", "24", "<big><big>REF No." + report.getPinNo() + "</big></big>");
                        String notARefrenceNumber = coloredText("#cc0000", "12", getString(R.string.not_refrence_num));
                        String payMethod = report.getPaymentType();
                        // The case-insensitive match picks whether row 3 shows the payout location
                        // or the receiver's bank and account.
                        boolean isCashCollection = payMethod.equalsIgnoreCase("Cash Collection");
                        //deposit instructions
                        String bankName =
                                "<br>" +
                                        coloredText("#cc0000", "14", getString(R.string.using_yucho_bank_atm) + "<br><br>") +

                                        getString(R.string.code) +
                                        getString(R.string.account_nu) +
                                        getString(R.string.account_namee) +
                                        coloredText("#cc0000", "14", getString(R.string.other_bank)) +
                                        getString(R.string.branch) +
                                        coloredText("#cc0000", "12", getString(R.string.search)) +
                                        getString(R.string.branch_account_no) +
                                        getString(R.string.branch_account_type) +
                                        getString(R.string.account_nme) +

                                        getString(R.string.depositor_name) + " " + user.getCustomerID() + user.getLastName() + "<br><br>" +
                                        getString(R.string.assign_depositor);

                        // Every add passes an explicit index equal to the list's size at that
                        // moment, and ArrayList.add(index, ...) throws if the index is beyond the
                        // size, so the rows must be added in this order; rows 0 to 3 are drawn
                        // with the header layout.
                        ArrayList<ReportDetailHelper> reports = new ArrayList<>();
                        // filterString blanks a value only when it is exactly "-".
                        reports.add(0, new ReportDetailHelper("", filterString(pinNOText)));
                        reports.add(1, new ReportDetailHelper("", filterString(receiverName)));
                        // A payment type of "-" becomes "<big></big>" and shows as an empty
                        // header.
                        reports.add(2, new ReportDetailHelper("", "<big>" + filterString(payMethod) + "</big>"));
                        //checking for cash collection or bank details title
                        if (isCashCollection) {
                            // For cash collection, row 3 shows the payout location name.
                            reports.add(3, new ReportDetailHelper("", "<big>" + filterString(report.getPayoutLocationName()) + "</big>"));
                        } else {
                            // For other payment types, row 3 shows the bank name and account
                            // number on two lines.
                            reports.add(3, new ReportDetailHelper("", "<big>" + filterString(report.getReceiverBankName()) + " <br>" + filterString(report.getBankAccountNumber()) + "</big>"));
                        }
                        // From here the rows carry a title and fall in the adapter's body range;
                        // status and required deposit are drawn in large red text.
                        reports.add(4, new ReportDetailHelper(getString(R.string.status), coloredText("#cc0000", "24", report.getStatus())));
                        // MessageFormat "{0}" formats a number with the default locale's grouping,
                        // so 12345.0 shows as "12,345".
                        reports.add(5, new ReportDetailHelper(getString(R.string.required_deposit_colon), coloredText("#cc0000", "24", report.getSenderCurrency() + " " + MessageFormat.format("{0}", Utils.convertToDouble(report.getCollectAmount())))));
                        // A promotion rate of "-" means none; otherwise it is appended in red
                        // after the base rate, e.g. "JPY 1 = NPR 0.9(+0.01)".
                        if (!report.getPromotionRate().equalsIgnoreCase("-")) {
                            reports.add(6, new ReportDetailHelper(getString(R.string.exchange_rate_colon), report.getSenderCurrency() + " 1 = " + report.getPayoutCurrency() + " " + report.getExchangeRate() + coloredText("#cc0000", "24", "(+" + report.getPromotionRate() + ")")));

                        } else {
                            reports.add(6, new ReportDetailHelper(getString(R.string.exchange_rate_colon), report.getSenderCurrency() + " 1 = " + report.getPayoutCurrency() + " " + report.getExchangeRate()));
                        }

                        // Transfer amount uses the sender currency and the same MessageFormat
                        // number formatting as the deposit row.
                        reports.add(7, new ReportDetailHelper(getString(R.string.transfer_amount), report.getSenderCurrency() + " " + MessageFormat.format("{0}", Utils.convertToDouble(report.getTransferAmount()))));
                        reports.add(8, new ReportDetailHelper(getString(R.string.promotions), report.getPromotioncode_name()));
                        // A wallet discount of "-" is shown as a plain "-" instead of being
                        // parsed.
                        if (report.getWallet_discount().equalsIgnoreCase("-") || report.getWallet_discount() == null) {
                            reports.add(9, new ReportDetailHelper("Wallet Discount", "-"));
                        } else {
                            reports.add(9, new ReportDetailHelper("Wallet Discount", MessageFormat.format("{0}", Utils.convertToDouble(report.getWallet_discount()))));
                        }

                        // When a promotion discount is present, the fee row shows the fee minus
                        // the discount: fee 1000 and discount 200 give "JPY 800" followed by a red
                        // "( Discount JPY 200.0)", since the bracketed amount is joined as a raw
                        // Double and not formatted.
                        if (!report.getPromotionDiscount().equalsIgnoreCase("-") && !report.getPromotionDiscount().equalsIgnoreCase("")) {
                            Double payableAmount = Utils.convertToDouble(report.getTransferFee()) - Utils.convertToDouble(report.getPromotionDiscount());
                            reports.add(10, new ReportDetailHelper(getString(R.string.fee), report.getSenderCurrency() + " " + MessageFormat.format("{0}", payableAmount) + coloredText("#cc0000", "24", " ( Discount " + report.getSenderCurrency() + " " + Utils.convertToDouble(report.getPromotionDiscount()) + ")")));
                        } else {
                            // With no discount, the fee row shows the transfer fee formatted as
                            // is.
                            reports.add(10, new ReportDetailHelper(getString(R.string.fee), report.getSenderCurrency() + " " + MessageFormat.format("{0}", Utils.convertToDouble(report.getTransferFee()))));
                        }
                        reports.add(11, new ReportDetailHelper(getString(R.string.payout_amount), report.getPayoutCurrency() + " " + MessageFormat.format("{0}", Utils.convertToDouble(report.getPayoutAmount()))));
                        // The transaction number is followed by a small red note from the
                        // not_refrence_num string.
                        reports.add(12, new ReportDetailHelper(getString(R.string.transation_id), report.getTransactionNo() + notARefrenceNumber));
                        // lastIndex is where the next variable row goes: 14 by default, 15 once an
                        // authorized-date row takes position 14.
                        int lastIndex = 14;
                        // The time computed in this block is only logged, and any parse failure is
                        // swallowed, so the rows never depend on it.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss", Locale.getDefault());
                        try {
                            Date date = sdf.parse(report.getTransactionDate());
                            int currentDate = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                            if (date.getDate() == currentDate) {
                                date.setDate(date.getDate() + 1);
                            } else {
                                date.setDate(date.getDate());
                            }
                            date.setHours(11);
                            date.setMinutes(0);
                            date.setSeconds(0);

                            long time = date.getTime();

                            Log.i(TAG, "onAnimationStart: " + time);
                            Log.i(TAG, "onAnimationStart: orginal " + report.getTransactionDate());
                            Log.i(TAG, "onAnimationStart: new " + DateFormat.getDateTimeInstance().format(time));
                        } catch (Exception ignored) {

                        }
                        // Row 13 shows the transaction date string exactly as the report returned
                        // it.
                        reports.add(13, new ReportDetailHelper(getString(R.string.transaction_date), report.getTransactionDate()));
                        Log.i(TAG, "onAnimationStart: Approve Date "+report.getApproveDate());
                        Log.i(TAG, "onAnimationStart:1 "+report.getApproveDate().isEmpty());
                        Log.i(TAG, "onAnimationStart:2 "+report.getApproveDate().trim().equalsIgnoreCase("-"));

                        // The authorized date row is added only when the value is neither empty
                        // nor "-" after trimming.
                        if (!report.getApproveDate().isEmpty() && !report.getApproveDate().trim().equalsIgnoreCase("-")) {
                            lastIndex = 15;
                            reports.add(14, new ReportDetailHelper(getString(R.string.authorized_date), report.getApproveDate()));
                        }
                        // A usable paid-by value becomes a deadline row for Commit-Hold or a
                        // cancel-date row for a cancelled status; for any other status no row is
                        // added and lastIndex stays put, and a missing value adds an empty
                        // placeholder row instead.
                        if(!report.getPaidBy().equals("-") && !report.getPaidBy().isEmpty() ){
                            if (report.getTransactionStatus().equalsIgnoreCase("Commit-Hold")){
                                reports.add(lastIndex, new ReportDetailHelper(getString(R.string.deadline), report.getPaidBy()));
                                lastIndex++;
                            }else if(report.getTransactionStatus().equalsIgnoreCase(getString(R.string.cancel)) || report.getTransactionStatus().equalsIgnoreCase("Cancelled")){
                                reports.add(lastIndex, new ReportDetailHelper(getString(R.string.cancel_date), report.getPaidBy()));
                                //Redo Transaction
                                transaction_btn.setText(R.string.redo_tran);
                                transaction_btn.setVisibility(View.VISIBLE);
                                transaction_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The language is read once on the main thread, and the
                                        // same value goes into both the request and its signature.
                                        String finalLang = String.valueOf(getCurrentLanguage());
                                        // doInBackground runs the SOAP call off the main thread,
                                        // and onPostExecute handles the result back on the main
                                        // thread.
                                        new AsyncTask<String, Void, SoapObject>() {
                                            HttpTransportSE httpTransportSE;



                                            @Override
                                            protected SoapObject doInBackground(String... params) {

                                                // Builds the TransactionResend request for this
                                                // transaction and customer.
                                                SoapObject soapObject = new SoapObject("WebServices", "TransactionResend");

                                                soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                                                soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                                                soapObject.addProperty("Lang_Code", finalLang);
                                                soapObject.addProperty("Customer_sno", user.getCustomerID());
                                                soapObject.addProperty("Tranno", report.getTransactionNo());
                                                // Process_ID is sent empty and is left out of the
                                                // signature.
                                                soapObject.addProperty("Process_ID", "");
                                                // The signature hashes agent code, user id,
                                                // language, customer id and transaction number in
                                                // that order, followed by the key; changing the
                                                // order or any value changes the hash.
                                                soapObject.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + finalLang + user.getCustomerID() + report.getTransactionNo() + "YOUR_SIGNATURE_KEY"));

                                                // A SOAP 1.1 envelope with ksoap2's dotNet flag set,
                                                // for a .NET-style service.
                                                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                                envelope.dotNet = true;
                                                envelope.setOutputSoapObject(soapObject);

                                                httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                                                httpTransportSE.debug = true;

                                                try {
                                                    // Any exception, whether from the network, a SOAP
                                                    // fault or the cast, is printed and turned into
                                                    // null, which onPostExecute shows as the generic
                                                    // error dialog.
                                                    httpTransportSE.call(Webservice.getSoapAction("TransactionResend"), envelope);
                                                    return (SoapObject) envelope.getResponse();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    return null;
                                                }

                                            }

                                            @Override
                                            protected void onPostExecute(SoapObject soapObject) {
                                                super.onPostExecute(soapObject);
                                                // A null result means the call failed, so only a
                                                // non-cancelable error dialog with an OK button is
                                                // shown.
                                                if (soapObject == null) {
                                                    new AlertDialog.Builder(TransactionDetailActivityFinal.this).setTitle(getString(R.string.errorTitle)).setMessage(TransactionDetailActivityFinal.this.getString(R.string.errorMsg)).setCancelable(false).setPositiveButton(getString(android.R.string.ok), null).create().show();
                                                } else {
                                                    ResendSupport supportDetail=new ResendSupport();
                                                    supportDetail.setCode(Utils.getValue(soapObject,"paymentType"));

                                                    // Each field is read by name through the local
                                                    // getValue wrapper; the values only leave this
                                                    // method inside the array passed to TransResend.
                                                    String strCODE = getValue(soapObject, "CODE");
                                                    String strMESSAGE = getValue(soapObject, "MESSAGE");
                                                    String strsno = getValue(soapObject, "sno");
                                                    String stragentID = getValue(soapObject, "agentID");
                                                    String stramount = getValue(soapObject, "amount");

                                                    String strPaymentType = getValue(soapObject, "paymentType");


                                                    String strcalc_mode = getValue(soapObject, "calc_mode");
                                                    String strsendercountry = getValue(soapObject, "sendercountry");
                                                    String strsendercurrency = getValue(soapObject, "sendercurrency");
                                                    String strreceivercountry = getValue(soapObject, "receivercountry");
                                                    String strreceivercurrency = getValue(soapObject, "receivercurrency");
                                                    String strtranfer_amount = getValue(soapObject, "tranfer_amount");
                                                    String strservicecharge = getValue(soapObject, "servicecharge");
                                                    String strcollect_amount = getValue(soapObject, "collect_amount");
                                                    String strpayoutamount = getValue(soapObject, "payoutamount");
                                                    String strcustomer_rate = getValue(soapObject, "customer_rate");
                                                    String strcustomer_sno = getValue(soapObject, "customer_sno");
                                                    String strcreate_ts = getValue(soapObject, "create_ts");
                                                    String strtranno = getValue(soapObject, "tranno");
                                                    String strAPI_STATUS = getValue(soapObject, "API_STATUS");
                                                    String strreceiver_sno = getValue(soapObject, "receiver_sno");
                                                    String strBranch_Code = getValue(soapObject, "Branch_Code");
                                                    String strDeposit_Mode_ID = getValue(soapObject, "Deposit_Mode_ID");
                                                    String strpayout_agent_id = getValue(soapObject, "payout_agent_id");
                                                    String strPromotion_Code = getValue(soapObject, "Promotion_Code");
                                                    String strUse_Free_Coupon = getValue(soapObject, "Use_Free_Coupon");
                                                    String strPurpose_of_Remit = getValue(soapObject, "Purpose_of_Remit");
                                                    String strdiscount_fee = getValue(soapObject, "discount_fee");
                                                    String strpremium_rate = getValue(soapObject, "premium_rate");
                                                    String strdiscount_share_expenses = getValue(soapObject, "discount_share_expenses");
                                                    String strpayout_location_id = getValue(soapObject, "payout_location_id");
                                                    String strPurpose_of_Remit_other = getValue(soapObject, "Purpose_of_Remit_other");
                                                    String strSubscriber_Number = getValue(soapObject, "Subscriber_Number");
                                                    String strcreated_by = getValue(soapObject, "created_by");
                                                    String strremarks = getValue(soapObject, "remarks");
                                                    String strSLA_Message = getValue(soapObject, "SLA_Message");
                                                    String strrelation = getValue(soapObject, "relation");
                                                    String strrelation_others = getValue(soapObject, "relation_others");
                                                    String strreceivername = getValue(soapObject, "receivername");

                                                    String strrelation_multiLang = getValue(soapObject, "relation_multiLang");
                                                    String strName_of_Goods = getValue(soapObject, "Name_of_Goods");
                                                    String strcountry_of_origin= getValue(soapObject, "country_of_origin");
                                                    String strport_of_Embarkation= getValue(soapObject, "port_of_Embarkation");
                                                    String strcountry_of_Destination= getValue(soapObject, "country_of_Destination");




                                                    // An empty or "-" receiver name blocks the resend;
                                                    // Dismiss finishes this screen and opens
                                                    // ReportActivity.
                                                    if(strreceivername.equals("") || strreceivername.equals("-")){
                                                        new AlertDialog.Builder(TransactionDetailActivityFinal.this).setCancelable(false).setMessage("Technical Errorr").setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                finish();
                                                                startActivity(new Intent(TransactionDetailActivityFinal.this,ReportActivity.class));
                                                            }
                                                        }).create().show();

                                                    }else {

                                                        // All 44 fields travel as one positional String
                                                        // array under "Responsetdf", so whatever reads it
                                                        // depends on this exact order, and a new field
                                                        // belongs at the end.
                                                        Intent intent = new Intent(TransactionDetailActivityFinal.this, TransResend.class);
                                                        try {
                                                            intent.putExtra("Responsetdf", new String[]{
                                                                    strCODE, strMESSAGE, strsno,
                                                                    stragentID, stramount,
                                                                    strPaymentType,
                                                                    strcalc_mode, strsendercountry,
                                                                    strsendercurrency,
                                                                    strreceivercountry,
                                                                    strreceivercurrency,
                                                                    strtranfer_amount, strservicecharge,
                                                                    strcollect_amount,
                                                                    strpayoutamount, strcustomer_rate, strcustomer_sno,
                                                                    strcreate_ts, strtranno, strAPI_STATUS,
                                                                    strreceiver_sno, strBranch_Code, strDeposit_Mode_ID,
                                                                    strpayout_agent_id,
                                                                    strPromotion_Code, strUse_Free_Coupon, strPurpose_of_Remit, strdiscount_fee,
                                                                    strpremium_rate, strdiscount_share_expenses, strpayout_location_id,
                                                                    strPurpose_of_Remit_other, strSubscriber_Number, strcreated_by, strremarks,
                                                                    strSLA_Message, strrelation, strrelation_others, strreceivername,
                                                                    strrelation_multiLang, strName_of_Goods, strcountry_of_origin, strport_of_Embarkation,
                                                                    strcountry_of_Destination

                                                            });
                                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            startActivity(intent);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }
                                            }



                                            // Wrapper that lets the long field list above read as
                                            // a single call per field.
                                            private String getValue(SoapObject soapObject, String key) {

                                                return Utils.getValue(soapObject, key);

                                            }
                                        }.execute();

                                    }
                                });
                                // Moves lastIndex past the cancel-date row.
                                lastIndex++;
                            }
                        }else {
                            // The empty placeholder row keeps the later rows at the same
                            // positions; a header row with an empty value hides its text.
                            reports.add(lastIndex, new ReportDetailHelper("", ""));
                            lastIndex++;
                        }
                        // Awaiting deposit adds the bank instructions, the change-name note and
                        // the deposit deadline reminder, and turns the button into a cancel
                        // action.
                        if (report.getStatus().equalsIgnoreCase("awaiting deposit")) {


                            reports.add(lastIndex, new ReportDetailHelper("", bankName));

                            //Cancel transaction
                            transaction_btn.setText(R.string.cancel_tran);
                            transaction_btn.setVisibility(View.VISIBLE);
                            transaction_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is created before the two listeners are set, so
                                    // both of them can dismiss it.
                                    AlertDialog dialog;
                                    AlertDialog.Builder builder=new AlertDialog.Builder(TransactionDetailActivityFinal.this);
                                    builder.setCancelable(false);
                                    View dialogView=getLayoutInflater().inflate(R.layout.cancel_transaction_alert,null);
                                    builder.setView(dialogView);
                                    TextView cancel_text=dialogView.findViewById(R.id.cancel_tran_cnf);
                                    TextView cancel_close=dialogView.findViewById(R.id.cancel_transaction);
                                    dialog=builder.create();
                                    // The close view only dismisses the dialog, without sending
                                    // any request.
                                    cancel_close.setOnClickListener(v1 -> dialog.dismiss());
                                    cancel_text.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            new AsyncTask<String, Void, SoapObject>() {
                                                HttpTransportSE httpTransportSE;
                                                @Override
                                                protected void onPreExecute() {
                                                    super.onPreExecute();
                                                    // prog is shown before the request starts and
                                                    // dismissed on both outcomes in onPostExecute.
                                                    prog.show(getSupportFragmentManager(),"wait....");
                                                }

                                                @Override
                                                protected SoapObject doInBackground(String... params) {

                                                    //prepare the request
                                                    SoapObject soapObject = new SoapObject("WebServices", "CancelTransactionRequest");

                                                    // Builds the CancelTransactionRequest; PINNO and
                                                    // CANCEL_REASON are sent empty and are not part of
                                                    // the signature.
                                                    soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                                                    soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                                                    // The language comes from Webservice.Lang_Code here,
                                                    // while the redo path asks getCurrentLanguage.
                                                    soapObject.addProperty("Lang_Code",  Webservice.Lang_Code);
                                                    soapObject.addProperty("PINNO", "");
                                                    soapObject.addProperty("CANCEL_REASON", "");
                                                    soapObject.addProperty("TRANNO", report.getTransactionNo());
                                                    soapObject.addProperty("Customer_ID", user.getCustomerID());
                                                    // This signature orders transaction number before
                                                    // customer id, the reverse of the resend signature,
                                                    // so each hash must keep its own order.
                                                    soapObject.addProperty("SIGNATURE",  Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + report.getTransactionNo() + user.getCustomerID() + "YOUR_SIGNATURE_KEY"));
                                                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                                    envelope.dotNet = true;
                                                    envelope.setOutputSoapObject(soapObject);

                                                    httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                                                    httpTransportSE.debug = true;

                                                    try {
                                                        // As with the resend call, any exception ends in
                                                        // null and the error dialog.
                                                        httpTransportSE.call(Webservice.getSoapAction("CancelTransactionRequest"), envelope);
                                                        return (SoapObject) envelope.getResponse();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        return null;
                                                    }

                                                }

                                                @Override
                                                protected void onPostExecute(SoapObject soapObject) {
                                                    super.onPostExecute(soapObject);
                                                    if (soapObject == null) {
                                                        DialogUtils.dismissSafelyLoadingFragment(prog);
                                                        new AlertDialog.Builder(TransactionDetailActivityFinal.this).setTitle(getString(R.string.errorTitle)).setMessage(TransactionDetailActivityFinal.this.getString(R.string.errorMsg)).setCancelable(false).setPositiveButton(getString(android.R.string.ok), null).create().show();
                                                    } else {
                                                        // Any non-null response opens ReportActivity; the
                                                        // CODE in the response is not looked at here.
                                                        startActivity(new Intent(TransactionDetailActivityFinal.this,ReportActivity.class));
                                                        try {
                                                            // Exceptions thrown while dismissing are ignored, so
                                                            // the navigation has already happened either way.
                                                            prog.dismiss();
                                                        }catch (Exception f) {

                                                        }
                                                    }
                                                }
                                            }.execute();

                                        }
                                    });
                                    // The confirm dialog is shown only when the cancel button is
                                    // pressed; the request runs after the user confirms.
                                    dialog.show();
                                }
                            });

                            // lastIndex moves past the bank instructions row; the final reminder
                            // row is added without moving it again, so lastIndex then points at
                            // that reminder.
                            lastIndex++;
                            reports.add(lastIndex, new ReportDetailHelper("", getString(R.string.changeName)));
                            lastIndex++;
                            // The reminder shows the paid-by value in bold inside small red text.
                            reports.add(lastIndex, new ReportDetailHelper("", coloredText("#cc0000", "12", getString(R.string.please_ensure_) + " <b>" + report.getPaidBy() + "</b> \n")));
                        } else {
                            // Outside awaiting deposit an empty row takes lastIndex, and lastIndex
                            // is not moved past it.
                            reports.add(lastIndex, new ReportDetailHelper("", ""));
                        }

                        // An encrypted PIN longer than three characters inserts the bank
                        // instructions at lastIndex, pushing the row already there down one; e.g.
                        // status not awaiting and paid-by "-" put an empty row at 14 and one at
                        // 15, then the instructions go in at 15, giving 17 rows.
                        if(report.getPINNO_encrypt().length()>3){
                            reports.add(lastIndex,new ReportDetailHelper("",bankName));

                            transaction_issue.setVisibility(View.VISIBLE);
                            //Receipt issuing
                            transaction_issue.setText(getString(R.string.issue_receipt));
                            // The receipt button is recoloured with the success_re colour when
                            // shown.
                            transaction_issue.setBackgroundColor(getResources().getColor(R.color.success_re));
                            transaction_issue.setVisibility(View.VISIBLE);
                            transaction_issue.setOnClickListener(v->{
                                // The receipt request is a form-style query string of transaction
                                // number, customer id and encrypted PIN, passed to
                                // WebRecieptActivity under "posta_data".
                                String post_data="tranno="+report.getTransactionNo()+"&customer_id="+user.getCustomerID()+"&refno="+report.getPINNO_encrypt();
                                Intent intent = new Intent(TransactionDetailActivityFinal.this,WebRecieptActivity.class);
                                intent.putExtra("posta_data",post_data);
                                startActivity(intent);
                            });
                        }
                        // The complete list replaces the adapter's list in one step.
                        adapter.updateData(reports);
                    }
                });
                translateY.start();
            }

            @Override
            public void onCancel() {
                // A cancelled load only closes the loading dialog and leaves the list empty.
                DialogUtils.dismissSafelyLoadingFragment(currentFragment);
            }

            @Override
            public void onError(Spanned error) {
                // The error text from the load goes into the error dialog along with the loading
                // fragment.
                DialogUtils.showErrorDialog(error, getString(R.string.errorTitle), TransactionDetailActivityFinal.this, currentFragment);
            }
        });

    }

    private String filterString(String text) {
        // Only an exact "-" is blanked, so " -" or "--" pass through unchanged.
        return text.equals("-") ? "" : text;
    }


    //TODO not used
    private boolean checkStatus(String withStatusString) {
        return report.getStatus().equalsIgnoreCase(withStatusString);
    }

    private double convertToDouble(String value) {
        // Commas are stripped before parsing, so "1,234.5" gives 1234.5; any failure, including a
        // null value, prints the stack trace and gives 0.0.
        double amount;
        try {
            amount = Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
            amount = 0.00;
        }
        return amount;
    }

    private String coloredText(String color, String size, String text) {
        // The size value is not quoted, e.g. size=24.
        return "<font color='" + color + "' size=" + size + ">" + text + "</font>";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The transaction keys and the Report are saved under the keys that onCreate and
        // onRestoreInstanceState read.
        outState.putAll(getIntent().getExtras());
        outState.putParcelable("Report", report);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Called after onStart, so it replaces the Report that onCreate already read from the same
        // Bundle; the load callback reads the field, so it uses this instance.
        report = savedInstanceState.getParcelable("Report");
    }

    /**
     * The public signature with a View argument is the form an XML onClick handler needs.
     */
    public void close_Activity(View view) {
        finish();
    }

    private void copyReadAssets() {
        // Copies a bundled PDF from assets into the app's files directory, then asks another app
        // to show it through an ACTION_VIEW intent with a file URI.
        AssetManager assetManager = getAssets();

        File outFile = new File(getFilesDir(), "yucho_change_name.pdf");

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open("yucho_change_name.pdf");
            // openFileOutput creates or overwrites the file by name in the same files directory
            // that outFile points to.
            out = openFileOutput(outFile.getName(), Context.MODE_WORLD_READABLE);

            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            // A copy failure is only logged, and the view intent is still sent.
            Log.e("tag", e.getMessage());
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/yucho_change_name.pdf"), "application/pdf");
        startActivity(intent);
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1024-byte chunks until read returns -1; the caller closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Maps each ReportDetailHelper row to a header or body layout by position alone, so it relies
     * on the row order built in onCreate.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final int HEADER_VIEW = 0;
        final int BODY_VIEW = 1;
        /**
         * onCreateViewHolder maps this type to the header layout.
         */
        final int FOOTER_VIEW = 16;
        /**
         * Replaced as a whole by updateData and never changed in place.
         */
        ArrayList<ReportDetailHelper> helpers;

        private RecyclerViewAdapter() {
            helpers = new ArrayList<>();
        }

        public void updateData(ArrayList<ReportDetailHelper> helpers) {
            this.helpers = helpers;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            Log.i(TAG, "getItemViewType: " + getItemCount());
            // The first four rows are headers, and so are the last three when there are more than
            // 15 rows, or the last one otherwise; with 17 rows, positions 4 to 13 are body rows
            // and 14 to 16 are headers, and with 15 rows, positions 4 to 13 are body rows and 14
            // is a header.
            if (position < 4) {
                return HEADER_VIEW;
            } else if (position < getItemCount() - ((getItemCount() > 15 ? 3 : 1))) {
                return BODY_VIEW;
            }
            return HEADER_VIEW;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == HEADER_VIEW) {
                return new HeaderHolder(LayoutInflater.from(TransactionDetailActivityFinal.this).inflate(R.layout.report_header_view, parent, false));
            } else if (viewType == BODY_VIEW) {
                return new BodyHolder(LayoutInflater.from(TransactionDetailActivityFinal.this).inflate(R.layout.report_body_view, parent, false));
            } else if (viewType == FOOTER_VIEW) {
                return new HeaderHolder(LayoutInflater.from(TransactionDetailActivityFinal.this).inflate(R.layout.report_header_view, parent, false));
            }
            // Returns null for a view type not listed above.
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ReportDetailHelper reportDetailHelper = helpers.get(position);
            if (holder instanceof HeaderHolder) {
                HeaderHolder headerHolder = (HeaderHolder) holder;
                // Empty values hide the header text, so placeholder rows take almost no space.
                if (reportDetailHelper.getValue().isEmpty()) {
                    headerHolder.header_tv.setVisibility(View.GONE);
                } else {
                    headerHolder.header_tv.setVisibility(View.VISIBLE);
                }
                headerHolder.header_tv.setText(Html.fromHtml(reportDetailHelper.getValue()));
                // A value containing "<u>Guide:" makes the header open the PDF reader dialog when
                // tapped.
                if (reportDetailHelper.getValue().contains("<u>Guide:")) {
                    headerHolder.header_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PdfReaderFragment pdfReaderFragment = PdfReaderFragment.newInstance();
                            pdfReaderFragment.show(getSupportFragmentManager(), "PDF_Reader");
                        }
                    });
                }
            }
            // Body rows show the title as plain text and the value parsed as HTML.
            if (holder instanceof BodyHolder) {
                BodyHolder bodyHolder = (BodyHolder) holder;
                bodyHolder.title.setText(reportDetailHelper.getTitle());
                bodyHolder.value.setText(Html.fromHtml(reportDetailHelper.getValue()));
                Log.i(TAG, "onBindViewHolder: 1 " + helpers.size());
                Log.i(TAG, "onBindViewHolder: 2 " + (helpers.size() - 1));
            }
        }

        @Override
        public int getItemCount() {
            return helpers.size();
        }

        /**
         * Single-text row used for header rows and for the footer type.
         */
        class HeaderHolder extends RecyclerView.ViewHolder {
            TextView header_tv;

            HeaderHolder(@NonNull View itemView) {
                super(itemView);
                header_tv = itemView.findViewById(R.id.report_header);
            }

            /**
             * Sets raw text without HTML parsing, unlike onBindViewHolder.
             */
            private void setHeader(String header) {
                header_tv.setText(header);
            }
        }

        /**
         * Two-column row with a plain title and an HTML value.
         */
        class BodyHolder extends RecyclerView.ViewHolder {
            TextView title, value;

            public BodyHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.report_title);
                value = itemView.findViewById(R.id.report_value);
            }
        }

        class FooterHolder extends RecyclerView.ViewHolder {

            public FooterHolder(@NonNull View itemView) {
                super(itemView);
            }
        }
    }
}
