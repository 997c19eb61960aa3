/*
 * Shows a summary of an earlier transaction, read from the string array extra "Responsetdf", and
 * lets the user resubmit it through two SOAP calls made one after the other. onCreate fills the
 * views from fixed array positions. The send button runs a background "SendMoney" call, and its
 * response supplies an "sno" reference. After the user ticks a checkbox in the confirmation
 * dialog, confirmSend posts "SendMoneyConfirm" with that reference. On success it opens
 * ConfirmResendTransaction in a cleared task; on a non-zero status it returns to ReportActivity.
 */
package net.brivevia.remit.report;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.text.MessageFormat;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class TransResend extends BaseAppCompatActivity {

    TextView name;
    TextView deliveryMethod;
    TextView collectionPoint;
    TextView payoutAmount;
    TextView exchangeRate;
    TextView sentAmount;
    TextView payWithYour;
    TextView purposeOfRemittance;
    TextView serviceFee;
    TextView total;
    TextView discount;
    TextView promotionTextView;
    TextView congratsMsg;

    TextView relation;

    TextView send_btn;

    /**
     * Log tag for the raw request and response dumps written in both onPostExecute methods.
     */
    private static final String TAG = "SendMoneyConfirm";

    /**
     * Fixed value sent as "Payout_Country" in every SendMoney request and also hashed into its
     * signature, so a change here alters both.
     */
    private final String payoutCountry = "PHILIPPINES";
    /**
     * Sent as "Payment_Mode_ID" and hashed into the SendMoney signature right after the CALC_BY
     * value.
     */
    private final String paymentMethodId = "onlinebank";

    /**
     * Loading dialog used only by confirmSend: shown in its onPreExecute and dismissed in its
     * onPostExecute. The first SendMoney call shows no progress indicator.
     */
    private LoadingFragment prog ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_trans_resend);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.transaction_summaryy);


        prog= new LoadingFragment();

        // The launching intent must carry this array, and every position up to 40 is read here, so
        // it needs at least 41 entries. The trade branch also reads 41 to 43, which needs 44
        // entries. Reading a missing extra or a short array throws.
        final String dt[] = getIntent().getExtras().getStringArray("Responsetdf");

        name = findViewById(R.id.name);
        deliveryMethod = findViewById(R.id.deliveryMethod);
        collectionPoint = findViewById(R.id.collectionPoint);
        payoutAmount = findViewById(R.id.payoutAmount);
        exchangeRate = findViewById(R.id.exchangeRate);
        sentAmount = findViewById(R.id.sentAmount);
        payWithYour = findViewById(R.id.payWithYour);
        purposeOfRemittance = findViewById(R.id.purposeOfRemittance);
        serviceFee = findViewById(R.id.transferFee);
        total = findViewById(R.id.total);
        discount = findViewById(R.id.discount);
        promotionTextView = findViewById(R.id.promotionCode);
        congratsMsg = findViewById(R.id.congratsMsg);
        relation = findViewById(R.id.relation);

        send_btn=findViewById(R.id.send_btn);

        TextView address = findViewById(R.id.address);
        LinearLayout goodLayout = findViewById(R.id.haha);

        TextView name_of_goods = findViewById(R.id.name_of_goods);
        TextView country_of_origin = findViewById(R.id.country_of_origin);
        TextView port_of_emborkation = findViewById(R.id.port_of_emborkation);
        TextView country_of_destination = findViewById(R.id.country_of_destination);
        LinearLayout addlayout = findViewById(R.id.addLayout);

        // The receiver name at position 38 is appended directly to the label string, with no
        // separator added.
        name.setText(getString(R.string.receiver_namee) + dt[38]);
        deliveryMethod.setText(dt[5]);
        collectionPoint.setText(dt[3]);
        // Amount strings pass through convertToDouble and then MessageFormat "{0}", which applies
        // locale number formatting. For example, "1,234.50" becomes 1234.5, which displays as
        // "1,234.5" in an English locale. Payout values use the currency at position 10, while the
        // sent amount, fee and total use the currency at position 8.
        payoutAmount.setText(dt[10] + " " + MessageFormat.format("{0}", convertToDouble(dt[14])));
        exchangeRate.setText(dt[10] + " " + MessageFormat.format("{0}", convertToDouble(dt[15])));
        sentAmount.setText( dt[8] + " " + MessageFormat.format("{0}", convertToDouble(dt[11])));
        serviceFee.setText( dt[8] + " " + MessageFormat.format("{0}", convertToDouble(dt[12])));
        total.setText( dt[8] + " " + MessageFormat.format("{0}", convertToDouble(dt[13])));
        payWithYour.setText(dt[7]);

        relation.setText(dt[36]);

        // An empty string or "-" means there is no discount, and "(0)" is shown instead.
        if(dt[27].equals("") || dt[27].equals("-")){
            discount.setText("(0)");
        }else{
            discount.setText(dt[27]);
        }

        if(dt[28].equals("") || dt[28].equals("-")){
            promotionTextView.setText("(0)");
        }else{
            promotionTextView.setText(dt[28]);
        }


        /// FOR TRADE :

        if(dt[40].equals(" ")|| dt[40].equals("-")) {

            // Only a single space or "-" at position 40 counts as non-trade. Any other value,
            // including an empty string, takes the trade branch, which reveals the goods layout
            // and fills it from positions 40 to 43.
            purposeOfRemittance.setText(getString(R.string.non_trade) + " \n" + dt[26]);

        }else {

            purposeOfRemittance.setText(R.string.trade);
            goodLayout.setVisibility(View.VISIBLE);

            name_of_goods.setText(dt[40]);
            country_of_origin.setText(dt[41]);
            port_of_emborkation.setText(dt[42]);
            country_of_destination.setText(dt[43]);

        }

        send_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                // The branch code is read when the button is clicked, not in onCreate. It is held
                // in a final local so the background thread can use it.
                final String agent_branch_code =  User.getAgent_branch_code();


                @SuppressLint("StaticFieldLeak") AsyncTask<String, Void, SoapObject> task = new AsyncTask<String, Void, SoapObject>() {

                    HttpTransportSE httpTransportSE;

                    @Override
                    protected SoapObject doInBackground(String... params) {
                        // The same method name is used both as the request element and to look up
                        // the SOAP action.
                        String methodName = "SendMoney";

                        SoapObject request = new SoapObject("WebServices", methodName);

                        request.addProperty("AGENT_CODE", "AGENT_CODE_PLACEHOLDER");
                        request.addProperty("USER_ID", "USER_ID_PLACEHOLDER");
                        request.addProperty("flag","i");
                        request.addProperty("agent_branch_code", agent_branch_code);
                        // Customer and receiver serial numbers (positions 16 and 20) are sent
                        // again later in confirmSend, so both requests must refer to the same
                        // pair.
                        request.addProperty("customer_sno", dt[16]);
                        request.addProperty("receiver_sno", dt[20]);
                        request.addProperty("Payout_Country", payoutCountry);
                        request.addProperty("payout_agent_id", "");
                        request.addProperty("payout_location_id",dt[30]);
                        request.addProperty("Send_Amount", dt[4]);
                        request.addProperty("Receive_Amount", dt[14]);
                        request.addProperty("ReceiveCCY", dt[10]);
                        request.addProperty("CALC_BY", dt[6]);
                        request.addProperty("Payment_Mode_ID", paymentMethodId);
                        request.addProperty("paymentType",dt[5]);
                        request.addProperty("Purpose_of_Remit",  dt[26]);
                        request.addProperty("Promotion_Code", "");
                        request.addProperty("User_Free_Coupon", "");
                        request.addProperty("Purpose_of_Remit_Other", dt[31]);
                        request.addProperty("Subscriber_Number", dt[32]);
                        request.addProperty("Remarks", dt[34]);
                        request.addProperty("Lang_Code", Webservice.Lang_Code);

                        // This repeats the non-trade test from onCreate so the request agrees with
                        // what was displayed. Non-trade requests send the four goods fields as
                        // empty strings.
                        if(dt[40].equals(" ") || dt[40].equals("-")){
                            request.addProperty("Name_Of_Goods", "");
                            request.addProperty("Country_Of_Origin", "");
                            request.addProperty("Port_Of_Embarkation", "");
                            request.addProperty("Country_Of_Destination", "");
                            // The signature is a hash of the property values joined in the same
                            // order they are added, followed by a salt. The empty payout_agent_id,
                            // Promotion_Code and User_Free_Coupon values are left out. Reordering
                            // any term, or adding a property without updating this string, changes
                            // the hash.
                            request.addProperty("SIGNATURE", Utils.sha("AGENT_CODE_PLACEHOLDER" + "USER_ID_PLACEHOLDER" + "i" +agent_branch_code+ dt[16]
                                    + dt[20] + payoutCountry + dt[30] + dt[4] + dt[14] + dt[10] + dt[6] + paymentMethodId +dt[5]+dt[26]
                                    + dt[31] + dt[32]+dt[34]+ Webservice.Lang_Code + "SIGNATURE_SALT_PLACEHOLDER"));

                        }else {

                            request.addProperty("Name_Of_Goods", dt[40]);
                            request.addProperty("Country_Of_Origin", dt[41]);
                            request.addProperty("Port_Of_Embarkation", dt[42]);
                            request.addProperty("Country_Of_Destination", dt[43]);
                            // The trade variant appends the four goods values (positions 40 to 43)
                            // after the language code and before the salt.
                            request.addProperty("SIGNATURE", Utils.sha("AGENT_CODE_PLACEHOLDER" + "USER_ID_PLACEHOLDER" + "i" +agent_branch_code+ dt[16]
                                    + dt[20] + payoutCountry + dt[30] + dt[4] + dt[14] + dt[10] + dt[6] + paymentMethodId +dt[5]+dt[26]
                                    + dt[31] + dt[32]+dt[34]+ Webservice.Lang_Code + dt[40]+dt[41]+dt[42]+dt[43]+ "SIGNATURE_SALT_PLACEHOLDER"));

                        }



                        // ksoap2 SOAP 1.1 envelope. Setting dotNet to true makes ksoap2 serialize
                        // the request in the style expected by a .NET ASMX service.
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);

                        httpTransportSE = new HttpTransportSE("https://service.example/MobileAPI_new/webService.asmx");
                        // Debug mode makes the transport keep requestDump and responseDump, which
                        // onPostExecute logs. Without it, both dumps are null.
                        httpTransportSE.debug = true;
                        // Any failure, such as a network error or a response that is not a
                        // SoapObject, is printed and turned into a null result. onPostExecute then
                        // shows the generic error dialog.
                        try {
                            String soapAction = Webservice.getSoapAction(methodName);
                            httpTransportSE.call(soapAction, envelope);
                            return (SoapObject) envelope.getResponse();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(final SoapObject result) {
                        super.onPostExecute(result);
                        // The transport was assigned in doInBackground before the call could
                        // throw, so it is non-null here.
                        Log.i(TAG, "onPostExecute: request : " + httpTransportSE.requestDump);
                        Log.i(TAG, "onPostExecute: response : " + httpTransportSE.responseDump);

                        if(result == null){
                            new AlertDialog.Builder(TransResend.this)
                                    .setTitle(getString(R.string.errorTitle))
                                    .setMessage(getString(R.string.errorMsg))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(android.R.string.ok),null)
                                    .create().show();
                            return;
                        }
                        // The "sno" from the SendMoney response becomes the orderreference passed
                        // to confirmSend.
                        String sno = getValue(result, "sno");

                        AlertDialog.Builder dialog = new AlertDialog.Builder((TransResend.this));
                        dialog.setCancelable(false);
                        View view = LayoutInflater.from(TransResend.this).inflate(R.layout.send_confirm_alert_msg,null);
                        dialog.setTitle(R.string.oops);
                        dialog.setView(view);

                        final CheckBox checkBox = view.findViewById(R.id.checkbox);
                        // Sending is committed only from this positive button, which passes along
                        // the reference captured from this response.
                        dialog.setPositiveButton(R.string.send, (dialog1, which) -> {
                            confirmSend(sno);

                        });
                        dialog.setNegativeButton(R.string.cancel, null);
                        AlertDialog alertDialog = dialog.create();
                        // The dialog must be shown before getButton is called, because AlertDialog
                        // creates its buttons only when it is shown.
                        alertDialog.show();

                        // The send button stays disabled until the confirmation box is ticked
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checkBox.isChecked());
                        // Keeps the positive button's enabled state tied to the checkbox each time
                        // it is toggled.
                        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked));


                    }

                    private String getValue(SoapObject obj, String key) {

                        return Utils.getValue(obj, key);
                    }

                };
                // Runs with no arguments; doInBackground ignores its params.
                task.execute();


            }

        });



    }

    /**
     * Second step of the resend flow. It sends the reference from the SendMoney response together
     * with the customer and receiver numbers, then routes the user based on the returned STATUS.
     */
    private void confirmSend(final String sno) {

        // Reads the array from the intent again instead of sharing onCreate's local, so the same
        // extra must still be present.
        final String dt[] = getIntent().getExtras().getStringArray("Responsetdf");

        @SuppressLint("StaticFieldLeak") AsyncTask<String , Void , SoapObject> task =  new AsyncTask<String, Void ,SoapObject>(){

            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The loading dialog covers the network call; onPostExecute dismisses it before
                // inspecting the result.
                prog.show(TransResend.this.getSupportFragmentManager(),getString(R.string.wait));

            }

            @Override
            protected SoapObject doInBackground(String... strings) {
                String methodName ="SendMoneyConfirm";

                SoapObject request = new SoapObject("WebServices", methodName);
                request.addProperty("AGENT_CODE", "AGENT_CODE_PLACEHOLDER");
                request.addProperty("USER_ID", "USER_ID_PLACEHOLDER");
                request.addProperty("flag","i");
                request.addProperty("orderreference", sno);
                request.addProperty("customer_sno",dt[16]);
                request.addProperty("receiver_sno",dt[20]);
                // The signature concatenates agent, user, flag, reference, customer and receiver
                // in property order, followed by the salt.
                request.addProperty("SIGNATURE",Utils.sha("AGENT_CODE_PLACEHOLDER" + "USER_ID_PLACEHOLDER" + "i" + sno + dt[16]+dt[20]+ "SIGNATURE_SALT_PLACEHOLDER"));


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                httpTransportSE = new HttpTransportSE("https://service.example/MobileAPI_new/webService.asmx");
                // Keeps the dumps logged in onPostExecute, as in the SendMoney task.
                httpTransportSE.debug = true;
                try {
                    String soapAction = Webservice.getSoapAction(methodName);
                    httpTransportSE.call(soapAction, envelope);
                    return (SoapObject) envelope.getResponse();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;

            }
            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                Log.i(TAG, "onPostExecute: request : " + httpTransportSE.requestDump);
                Log.i(TAG, "onPostExecute: response : " + httpTransportSE.responseDump);
                // Any exception from dismiss is swallowed so that result handling still runs.
                try{prog.dismiss();}catch (Exception e){}

                if(result == null){
                    new AlertDialog.Builder(TransResend.this)
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(getString(R.string.errorMsg))
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok),null)
                            .create().show();
                    return;
                }
                String status_code = Utils.getValue(result,"STATUS");


                final String SMS = Utils.getValue(result,"MESSAGE");


                // Only a STATUS of "0", compared case-insensitively, counts as success. Any other
                // value shows a technical-error dialog whose button closes this screen and opens
                // ReportActivity.
                if(!status_code.equalsIgnoreCase("0")){

                    new AlertDialog.Builder(TransResend.this)
                            .setCancelable(false)
                            .setMessage(R.string.technical_error)

                            .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Finishing before starting the report screen takes this
                                    // summary off the back stack.
                                    finish();
                                    startActivity(new Intent(TransResend.this,ReportActivity.class));
                                }
                            }).create().show();




                }else {
                    Intent next_step= new Intent(TransResend.this, ConfirmResendTransaction.class);

                    try {

                        // Fixed order expected by the next screen: receiver name (position 38),
                        // the returned "Tranno", the total (position 13) and the sending currency
                        // (position 8).
                        String imp_Data[] ={dt[38],Utils.getValue(result,"Tranno"),dt[13],dt[8]};
                        next_step.putExtra("Responsetdff",imp_Data);

                        // NEW_TASK together with CLEAR_TASK clears the existing task, so Back
                        // cannot return to this summary.
                        next_step.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(next_step);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

        };
        task.execute();
    }

    /**
     * Removes thousands separators before parsing: "1,000.25" becomes 1000.25. Null or unparsable
     * input is caught and yields 0.0, so a bad value is displayed as zero instead of crashing.
     */
    private double convertToDouble(String s){
        double d;
        try{
            d = Double.parseDouble(s.replace(",",""));
        }catch (Exception e){
            e.printStackTrace();
            d = 0.00;
        }
        return d;
    }

}
