/*
 * Runs an account login setup in three steps: an email step that asks the server for a
 * verification code, a code step, and a four-digit passcode that is chosen twice and then sent to
 * the server. The activity shows one fragment at a time in reg_container. Fragment actions reach
 * the server through verifyEmail, verifyOtp and resendOTP, which all go through callApi; the
 * confirmed passcode goes through setUpPassword. The email, customer id and emailSent are saved
 * with the instance state, so a recreated activity reopens on the step it had reached. A reply
 * CODE of "0" moves the flow on, and after the passcode succeeds the helper is handed to
 * UserDetailsActivity.
 */
package net.brivevia.remit.update2020;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update2020.registration.UserDetailsActivity;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class UpdateLoginDetail extends BaseAppCompatActivity implements UpdateOtpPasswordFragment.PasscodeCompleteListener {
    private static final String TAG = "UpdateLoginDetail";
    /**
     * Sent as the Flag field. After a successful reply, FLAG_VERIFY_EMAIL switches to the code
     * step, and any other flag opens the passcode pad.
     */
    public static final String FLAG_VERIFY_EMAIL = "i";
    public static final String FLAG_VERIFY_OTP = "w";
    /**
     * Both server tasks show their loading dialog under this same tag.
     */
    private static final String OTP_CALL = "otp_call";
    private static final String KEY_EMAIL_SENT = "key_email_sent";
    private static final String KEY_CUSTOMER_ID = "key_customer_id";
    private static final String KEY_EMAIL = "key_email";
    private Button update_send_code;
    /**
     * Comes from the intent extras or the saved state, is passed to every fragment, and is
     * forwarded to UserDetailsActivity at the end.
     */
    private UpdateUserHelper mHelper;

    /**
     * Holds the email from the last verifyEmail call, so verifyOtp and resendOTP can send it
     * without their callers passing it again.
     */
    private String email = "";
    private UpdateOtpPasswordFragment passCodeFragment;
    /**
     * awaitingConfirmation is true only between the first and second passcode entries, and
     * firstPasscode holds the first entry during that time.
     */
    private boolean awaitingConfirmation = false;
    private String firstPasscode = "";

    /**
     * Starts empty and is filled only from the CustomerID of a successful email reply;
     * setUpPassword sends it as the account to update.
     */
    private String customerId = "";

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Set to true only after a successful email reply; onCreate reads it to pick between the email
     * form and the code step.
     */
    boolean emailSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_login_detail);
        // Saved state wins over intent extras for the helper, so a recreated activity keeps what
        // was entered. The extras are only read on the first creation.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && savedInstanceState == null) {
            Log.i(TAG, "create: bundle notnull");
            mHelper = bundle.getParcelable("UpdateUserHelper");
        } else if (savedInstanceState != null) {
            Log.i(TAG, "create: saved Instance notnull");
            mHelper = savedInstanceState.getParcelable("UpdateUserHelper");
        } else {
            Log.i(TAG, "create: ");
            mHelper = new UpdateUserHelper();
        }

        // Only the fields are read here; the helper was already taken from the same bundle above.
        if (savedInstanceState != null) {
            customerId = savedInstanceState.getString(KEY_CUSTOMER_ID);
            emailSent = savedInstanceState.getBoolean(KEY_EMAIL_SENT);
            email = savedInstanceState.getString(KEY_EMAIL);
        }
        Log.i(TAG, "onCreate: emailSent: " + emailSent);
        Log.i(TAG, "onCreate: customerID: " + customerId);
        // The fragment placed in reg_container follows emailSent, so a user who has already
        // received a code does not see the email form again.
        if (!emailSent) {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.reg_container,
                    UpdateLoginDetailsFragment.newInstance(mHelper)
            ).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(
                    R.id.reg_container,
                    new UpdateSendOtpFragment(mHelper)
            ).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each value is read back twice, in onCreate and again in onRestoreInstanceState, so the
        // keys must stay in step with both places.
        outState.putBoolean(KEY_EMAIL_SENT, emailSent);
        outState.putString(KEY_CUSTOMER_ID, customerId);
        outState.putString(KEY_EMAIL, email);
        outState.putParcelable("UpdateUserHelper", mHelper);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        customerId = savedInstanceState.getString(KEY_CUSTOMER_ID);
        emailSent = savedInstanceState.getBoolean(KEY_EMAIL_SENT);
        email = savedInstanceState.getString(KEY_EMAIL);
    }

    /**
     * The email is stored before the call so that later code and resend requests send the same
     * address.
     */
    void verifyEmail(String flag, String email, String customerId) {
        this.email = email;
        callApi(flag, email, "", customerId);
    }

    /**
     * This uses the email from the last verifyEmail call. The field is saved with the instance
     * state, so it survives recreation.
     */
    void verifyOtp(String flag, String otp, String customerId) {
        callApi(flag, email, otp, customerId);
    }

    /**
     * Repeats the email request with the stored email and customer id and no code. A success
     * switches to the code step again and overwrites customerId.
     */
    void resendOTP() {
        callApi(FLAG_VERIFY_EMAIL, email, "", this.customerId);
    }

    /**
     * The request is built and sent on a background thread while a loading dialog is shown.
     * onPostExecute then runs on the main thread and either moves to the next fragment or shows an
     * error, depending on flag and the reply.
     */
    private void callApi(String flag, String email, String otp, String customerId) {
        new AsyncTask<Void, Void, SoapObject>() {
            LoadingFragment lf;
            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                lf = new LoadingFragment();
                lf.show(getSupportFragmentManager(), OTP_CALL);
            }


            @Override
            protected SoapObject doInBackground(Void... voids) {
                final String SOAP_METHOD_NAME = "CustomerEmailVerification";
                String SIGNATURE = "";

                SoapObject request = new SoapObject("WebServices", SOAP_METHOD_NAME);
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");
                request.addProperty("Lang_Code", Webservice.Lang_Code);

                // Signature input: request fields in order, followed by the shared key
                String signatureInput = "YOUR_AGENT_CODE" +
                        "YOUR_USER_ID" +
                        Webservice.Lang_Code +
                        flag +
                        customerId +
                        email +
                        otp +
                        "YOUR_SECRET_KEY";
                // The property values are the same ones that go into signatureInput, so the server
                // can rebuild that string from what it receives.
                request.addProperty("Flag", flag);
                request.addProperty("Customer_ID", customerId);
                request.addProperty("Customer_Email", email);
                request.addProperty("Verificaton_Code", otp);

                // The server checks this hash against its own build of the same string. Changing
                // the field order or adding a field on one side only makes every request fail. For
                // the email step, customerId and otp are empty, so the input is the agent code,
                // user id, language, flag, email and key joined together.
                SIGNATURE = Utils.sha(signatureInput);
                request.addProperty("SIGNATURE", SIGNATURE);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Sets ksoap2's .NET style of encoding for the request, which is needed by the
                // asmx service it is sent to.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                httpTransportSE.debug = true;

                try {
                    httpTransportSE.call(
                            Webservice.getSoapAction(SOAP_METHOD_NAME),
                            envelope);
                    // On a network or parse failure the method falls through and returns null, and
                    // onPostExecute then shows the generic error.
                    return (SoapObject) envelope.getResponse();

                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                lf.dismiss();

                Log.i(TAG, "onPostExecute:response " + httpTransportSE.responseDump);
                // A null reply or one with no properties gets the generic error text with a title;
                // the reply's MESSAGE is shown only when a reply has content.
                if (result != null && result.getPropertyCount() != 0) {
                    if (result.getPropertyAsString("CODE").equals("0")) {
                        lf.dismiss();

                        if (flag.equals(FLAG_VERIFY_EMAIL)) {
                            // The customer id from this reply is kept for resendOTP and for the
                            // passcode request.
                            UpdateLoginDetail.this.customerId = Utils.getValue(result, "CustomerID");
                            // The reply can arrive after the activity has saved its state, and
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // in that case.
                            getSupportFragmentManager().beginTransaction().replace(
                                    R.id.reg_container,
                                    new UpdateSendOtpFragment(mHelper)
                            ).commitAllowingStateLoss();
                            // Set after the switch, so a later save records that the code step has
                            // been reached.
                            emailSent = true;
                        } else {
                            inflatePasswordFragment();
                        }
                    } else {
                        // The server's own message is shown with an empty title; lf is passed
                        // along with the dialog.
                        DialogUtils.showErrorDialog(
                                new SpannedString(result.getPropertyAsString("MESSAGE")),
                                "",
                                UpdateLoginDetail.this,
                                lf);
                    }

                } else {
                    DialogUtils.showErrorDialog(
                            Html.fromHtml(getString(R.string.error_txt)),
                            getString(R.string.errorTitle),
                            UpdateLoginDetail.this,
                            lf);
                }
            }
        }.execute();
    }

    /**
     * One pad instance is kept and reused, so the passCodeFragment used by onComplete and
     * setUpPassword is the one on screen. The listener is set again each time, and the back stack
     * entry lets Back return to the code step.
     */
    private void inflatePasswordFragment() {
        if (passCodeFragment == null) {
            passCodeFragment = UpdateOtpPasswordFragment.newInstance(mHelper);
        }
        passCodeFragment.setPasscodeCompleteListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.reg_container, passCodeFragment)
                .addToBackStack("passcode")
                .commitAllowingStateLoss();
    }

    @Override
    public void onComplete(String pass) {
        if (!awaitingConfirmation) {
            firstPasscode = pass;
            passCodeFragment.reset();
            passCodeFragment.setMessage(getString(R.string.again_password));
            awaitingConfirmation = true;
        } else {
            if (!firstPasscode.equals(pass)) {
                passCodeFragment.reset();
                passCodeFragment.setErrorMessage(getString(R.string.passcode_not_match));
                new Handler()
                        .postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        passCodeFragment.setMessage(getString(R.string.enter_four_digit));
                                    }
                                }, 1000L);
                awaitingConfirmation = false;
                firstPasscode = "";
            } else {
                // No reset happens on a match, so the pad stays locked while the request runs;
                // setUpPassword resets it when the reply comes.
                setUpPassword(pass);
            }
        }
    }

    /**
     * Sends the customer id and the confirmed passcode twice, as New_Password and
     * Confirm_Password, in a request signed the same way as callApi.
     */
    private void setUpPassword(String passcode) {
        new AsyncTask<Void, Void, SoapObject>() {
            LoadingFragment lf;
            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                lf = new LoadingFragment();
                lf.show(getSupportFragmentManager(), OTP_CALL);
            }


            @Override
            protected SoapObject doInBackground(Void... voids) {
                final String SOAP_METHOD_NAME = "CustomerNewPasswordConfirm";
                String SIGNATURE = "";

                SoapObject request = new SoapObject("WebServices", SOAP_METHOD_NAME);
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");
                request.addProperty("Lang_Code", Webservice.Lang_Code);

                // Signature input: request fields in order, followed by the shared key
                String signatureInput = "YOUR_AGENT_CODE" +
                        "YOUR_USER_ID" +
                        Webservice.Lang_Code +
                        getCustomerId() +
                        passcode +
                        passcode +
                        "YOUR_SECRET_KEY";
                // Comes from the email step; it is still empty if no email reply has succeeded in
                // this activity or its saved state.
                request.addProperty("CustomerID", getCustomerId());
                request.addProperty("New_Password", passcode);
                request.addProperty("Confirm_Password", passcode);

                SIGNATURE = Utils.sha(signatureInput);
                request.addProperty("SIGNATURE", SIGNATURE);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                httpTransportSE.debug = true;

                try {
                    httpTransportSE.call(
                            Webservice.getSoapAction(SOAP_METHOD_NAME),
                            envelope);
                    return (SoapObject) envelope.getResponse();

                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                // The request is over, so the pad (while on screen) takes a new first entry, as
                // after a mismatch.
                if (passCodeFragment.isAdded()) {
                    passCodeFragment.reset();
                    passCodeFragment.setMessage(getString(R.string.enter_four_digit));
                }
                awaitingConfirmation = false;
                firstPasscode = "";

                Log.i(TAG, "onPostExecute:response " + httpTransportSE.responseDump);
                if (result != null && result.getPropertyCount() != 0) {
                    if (result.getPropertyAsString("CODE").equals("0")) {

                        // The dialog cannot be cancelled, so Continue is the only way out.
                        // Continue passes the helper forward and finishes this activity, so Back
                        // does not return to the pad.
                        new AlertDialog.Builder(UpdateLoginDetail.this)
                                .setCancelable(false)
                                .setTitle("Congratulations")
                                .setMessage("You have successfully set up pincode.")
                                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("UpdateUserHelper", mHelper);
                                        Intent intent = new Intent(UpdateLoginDetail.this, UserDetailsActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);

                                        finish();
                                    }
                                }).create()
                                .show();

                    } else {
                        // The pad was already reset above, so after the dialog the user can enter
                        // a new passcode twice.
                        DialogUtils.showErrorDialog(
                                new SpannedString(result.getPropertyAsString("MESSAGE")),
                                "",
                                UpdateLoginDetail.this,
                                lf);
                    }

                } else {
                    DialogUtils.showErrorDialog(
                            Html.fromHtml(getString(R.string.error_txt)),
                            getString(R.string.errorTitle),
                            UpdateLoginDetail.this,
                            lf);
                }
            }
        }.execute();
    }

}
