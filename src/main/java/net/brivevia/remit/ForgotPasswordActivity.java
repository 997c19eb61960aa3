/*
 * Lets a user ask the SOAP web service to reset their password by email. onCreate binds the views
 * and may prefill the address from the launching intent's "Email" extra. forgotPassword validates
 * the address and, only if it passes, runs a background request whose reply picks one of three
 * dialogs. The form stays hidden behind a progress bar while the request runs and is shown again
 * whatever the outcome.
 */
package net.brivevia.remit;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ForgotPasswordActivity extends BaseAppCompatActivity {

    private static final String TAG = "ForgotPasswordActivity";
    /**
     * Written on the UI thread in forgotPassword just before the task starts, then read in
     * doInBackground for both the Email property and the signature input.
     */
    private String email = "";
    private CustomEditText emailEt;
    private LinearLayout holder;
    private ProgressBar prog;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setTitle(getString(R.string.forgot_password));
        emailEt = findViewById(R.id.email);
        holder = findViewById(R.id.holder);
        prog = findViewById(R.id.prog);

        // A null or empty extra leaves the field as the layout defines it.
        String emailStr = getIntent().getStringExtra("Email");
        if( emailStr != null && !emailStr.isEmpty())
            emailEt.setText(emailStr);

    }

    public void forgotPassword(View view) {
        email = emailEt.getText();
        Log.i(TAG, "forgotPassword: email" + email);
        Log.i(TAG, "forgotPassword: validate " + Utils.isValidEmailAddress(email));
        // An invalid address stops here with an inline error, so no request is sent.
        if (!Utils.isValidEmailAddress(email)) {
            emailEt.setError(getString(R.string.invalidEmail));
            emailEt.setIsValid(false);
        } else {

            emailEt.setError(null);
            emailEt.setIsValid(false);

            new AsyncTask<Void, Void, SoapObject>() {
                // Assigned in doInBackground before the call is tried, so it is already set when
                // onPostExecute reads its dumps, even if the call threw.
                HttpTransportSE httpTransportSE;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                    holder.setVisibility(View.GONE);
                    prog.setVisibility(View.VISIBLE);
                }

                @Override
                protected SoapObject doInBackground(Void... params) {
                    SoapObject soapObject = new SoapObject("WebServices", "ForgotPassword");

                    soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                    soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                    // The same flag value is part of the signature input, so changing it here
                    // means changing it in the hash too.
                    soapObject.addProperty("Flag", "r");
                    soapObject.addProperty("Email", email);
                    // Signature: hash of agent code, user id, flag, email and the shared secret
                    soapObject.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + "r" + email + "YOUR_SIGNATURE_SECRET"));

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // Switches ksoap2 to the .NET-style encoding used by the .asmx endpoint.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(soapObject);

                    httpTransportSE = new HttpTransportSE("https://api.remitservice.example/MobileAPI_new/webService.asmx");
                    // Makes the transport keep requestDump and responseDump, which onPostExecute
                    // logs; without it both would be null.
                    httpTransportSE.debug = true;
                    try {
                        httpTransportSE.call(Webservice.getSoapAction("ForgotPassword"), envelope);
                        // A network error, SOAP fault or failed cast goes to the catch and yields
                        // null, which onPostExecute handles as the generic error case.
                        return (SoapObject) envelope.getResponse();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(SoapObject soapObject) {
                    super.onPostExecute(soapObject);

                    Log.i(TAG, "onPostExecute: request : " + httpTransportSE.requestDump);
                    Log.i(TAG, "onPostExecute: response : " + httpTransportSE.responseDump);

                    // Showing the form again before branching lets the user retry after any
                    // outcome.
                    holder.setVisibility(View.VISIBLE);
                    prog.setVisibility(View.GONE);

                    if (soapObject != null) {
                        // Only an exact "Success" in CODE counts; "success", for example, falls to
                        // the else branch and shows the server's MESSAGE.
                        if (getValue(soapObject, "CODE").equals("Success")) {
                            new AlertDialog.Builder(ForgotPasswordActivity.this)
                                    .setCancelable(false)
                                    .setTitle("Verification E-mail sent!")
                                    .setMessage("Email has been sent to " + getValue(soapObject, "Email") + "\n" +
                                            "Check the email for new password" + "\n" +
                                            "\n" +
                                            "Please check your SPAM folder if the e-mail is not in your INBOX.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog cannot be cancelled, so the activity
                                            // closes only once the user taps OK.
                                            finish();
                                        }
                                    })
                                    .create().show();
                        } else {
                            new AlertDialog.Builder(ForgotPasswordActivity.this)
                                    .setCancelable(false)
                                    .setMessage(getValue(soapObject, "MESSAGE"))
                                    .setPositiveButton(R.string.dismiss, null)
                                    .create().show();
                        }
                    } else {
                        // A null result means the call itself failed, so there is no server
                        // message and a fixed error text is shown.
                        new AlertDialog.Builder(ForgotPasswordActivity.this)
                                .setTitle("Oops!!!")
                                .setMessage(getString(R.string.error_txt))
                                .setCancelable(false)
                                .setPositiveButton("Ok", null)
                                .create().show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads a named field from a response through Utils.getValue for the dialogs above.
     */
    private String getValue(SoapObject soapObject, String key) {
        return Utils.getValue(soapObject, key);
    }

}
