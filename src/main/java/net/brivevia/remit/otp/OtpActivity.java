/*
 * Runs a three-step signup flow: an email check, then an OTP check, then creating a passcode and
 * entering it a second time to confirm it. verifyEmail, verifyOtp and resendOTP all go through
 * callApi, which sends a background CustomerEmailVerification SOAP request whose Flag selects the
 * step. On a zero CODE, the email step stores the returned customer ID and shows OtpFragment,
 * while the OTP step shows PassCodeFragment. That fragment reports each entry to onComplete, which
 * sends the passcode through setUpPassword once two entries match. emailSent, customerId and email
 * survive recreation, so the flow resumes at the same step.
 */
package net.brivevia.remit.otp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.IOException;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.login.LoginUserActivity;
import net.brivevia.remit.login.PassCodeFragment;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers itself as the PassCodeFragment listener so that every finished passcode entry arrives
 * in onComplete.
 */
public class OtpActivity extends BaseAppCompatActivity implements PassCodeFragment.PasscodeCompleteListener {

    /**
     * Sent as the Flag property; callApi's success path also compares against FLAG_VERIFY_EMAIL to
     * choose between the OTP screen and the passcode screen.
     */
    public static final String FLAG_VERIFY_EMAIL = "e";
    public static final String FLAG_VERIFY_OTP = "v";
    /**
     * Bundle keys for the three fields written in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_EMAIL_SENT = "key_email_sent";
    private static final String KEY_CUSTOMER_ID = "key_customer_id";
    private static final String KEY_EMAIL = "key_email";
    private static final String TAG = "OtpActivity";
    /**
     * Fragment tag under which both request methods show their LoadingFragment.
     */
    private static final String OTP_CALL = "otp_call";
    /**
     * Stays null until the OTP step succeeds or a restored passcode screen is found; onComplete
     * resets and relabels this same instance.
     */
    private PassCodeFragment passCodeFragment;
    /**
     * Chooses which fragment onCreate shows. It becomes true once the email step succeeds, and it
     * is saved across recreation together with customerId and email.
     */
    boolean emailSent = false; // Meaning OTP sent, or Otp key to be verified.
    /**
     * Set by verifyEmail and reused by verifyOtp and resendOTP, so those calls send whatever
     * address the last email step or restored state left here.
     */
    private String email = "";
    /**
     * Overwritten from the CustomerID of each successful email-step response; this is the ID
     * setUpPassword sends.
     */
    private String customerId = "";
    /**
     * False while the first passcode entry is expected and true while the repeat is awaited;
     * lastPasscode holds the first entry until a match or a mismatch clears it.
     */
    private boolean awaitingConfirmation = false;
    private String lastPasscode = "";

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        if (savedInstanceState != null) {
            customerId = savedInstanceState.getString(KEY_CUSTOMER_ID);
            emailSent = savedInstanceState.getBoolean(KEY_EMAIL_SENT);
            email = savedInstanceState.getString(KEY_EMAIL);
            // A passcode screen that was showing is restored by the fragment manager.
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragmentHolder);
            if (shown instanceof PassCodeFragment) passCodeFragment = (PassCodeFragment) shown;
        }


        Log.i(TAG, "onCreate: emailSent: " + emailSent);
        Log.i(TAG, "onCreate: customerID: " + customerId);
        // Checked before emailSent so that a restored passcode screen is not replaced, even though
        // emailSent is already true by then.
        if (passCodeFragment != null) {
            // It stays over the OTP screen and reports to this activity again; entry starts over.
            passCodeFragment.setPasscodeCompleteListener(this);
            getSupportActionBar().setTitle("Create your Passcode");
        } else if (!emailSent) {

            getSupportActionBar().setTitle(R.string.verify_email);

            // replace keeps a single step fragment in fragmentHolder.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, new EmailVerifyFragment()).commit();
        } else {
            getSupportActionBar().setTitle(R.string.verify_otp);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, new OtpFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_EMAIL_SENT, emailSent);
        outState.putString(KEY_CUSTOMER_ID, customerId);
        outState.putString(KEY_EMAIL, email);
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
     * Stores the address before the request, so a later OTP or resend call reuses it even when
     * this request fails.
     */
    void verifyEmail(final String flag, final String email, final String customerId) {
        this.email = email;
        callApi(flag, email, "", customerId);

    }

    /**
     * The email comes from the stored field, not from the caller; otp and customerId are the
     * caller's values.
     */
    void verifyOtp(final String flag, final String otp, final String customerId) {
        callApi(flag, email, otp, customerId);
    }

    /**
     * Repeats the email step with the stored address and ID; on success it puts a fresh
     * OtpFragment in place and takes the customer ID from the new response.
     */
    void resendOTP() {
        callApi(FLAG_VERIFY_EMAIL, email, "", customerId);
    }

    /**
     * Shows a loading dialog, sends the request off the UI thread and handles the reply on it. The
     * otp argument is empty for the email step. A null or empty reply shows a generic error, a
     * non-zero CODE shows the server's MESSAGE, and CODE "0" advances the flow.
     */
    private void callApi(final String flag, final String email, final String otp, final String customerId) {
        AsyncTask<Void, Void, SoapObject> t = new AsyncTask<Void, Void, SoapObject>() {
            HttpTransportSE httpTransportSE;
            LoadingFragment lf;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                lf = new LoadingFragment();
                lf.show(getSupportFragmentManager(), OTP_CALL);
            }

            @Override
            protected SoapObject doInBackground(Void... voids) {
                SoapObject soapObject = new SoapObject("WebServices", "CustomerEmailVerification");
                soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                soapObject.addProperty("Lang_Code", Webservice.Lang_Code);
                soapObject.addProperty("Flag", flag);

                soapObject.addProperty("Customer_ID", customerId);
                soapObject.addProperty("Customer_Email", email);
                soapObject.addProperty("Verificaton_Code", otp);

                // The SIGNATURE input joins the fixed values and the flag, then customerId, email,
                // otp and the key, in the order the properties are added. With flag "e" and otp
                // "", the otp adds nothing to the string.
                String signature = "YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + flag;
                soapObject.addProperty("SIGNATURE", Utils.sha(signature + customerId + email + otp + "YOUR_AUTH_KEY"));
                SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Formats the envelope the way .NET ASMX services expect.
                soapSerializationEnvelope.dotNet = true;
                soapSerializationEnvelope.setOutputSoapObject(soapObject);
                httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                // debug keeps the raw response in responseDump, which onPostExecute logs.
                httpTransportSE.debug = true;
                try {
                    httpTransportSE.call(Webservice.getSoapAction("CustomerEmailVerification"), soapSerializationEnvelope);
                    return (SoapObject) soapSerializationEnvelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                // Reached only when the call throws; onPostExecute handles null the same way as an
                // empty response.
                return null;

            }

            @Override
            protected void onPostExecute(final SoapObject soapObject) {
                super.onPostExecute(soapObject);
                lf.dismiss();
                Log.i(TAG, "onPostExecute:response " + httpTransportSE.responseDump);

                if (soapObject != null && soapObject.getPropertyCount() != 0) {

                    // Only the string "0" counts as success.
                    if (soapObject.getPropertyAsString("CODE").equals("0")) {
                        // Request succeeded.
                        lf.dismiss();
                        if (flag.equals(FLAG_VERIFY_EMAIL)) {
                            getSupportActionBar().setTitle(R.string.verify_otp);
                            // This ID is what setUpPassword later sends as CustomerID.
                            setCustomerId(Utils.getValue(soapObject, "CustomerID"));
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, new OtpFragment()).commit();
                            // Set only after success, so a recreation before the reply still shows
                            // the email screen.
                            emailSent = true;
                        } else {

                            //Show passcode fragment.
                            inflatePasswordFragment();
                            getSupportActionBar().setTitle("Create your Passcode");


                        }
                    } else {
                        DialogUtils.showErrorDialog(new SpannedString(soapObject.getPropertyAsString("MESSAGE")), "", OtpActivity.this, lf);

                    }

                } else {
                    DialogUtils.showErrorDialog(Html.fromHtml(getString(R.string.error_txt)), getString(R.string.errorTitle), OtpActivity.this, lf);

                }


            }
        };
        t.execute();

    }

    /**
     * Reuses any existing instance and pushes it on the back stack as "passcode", so Back pops to
     * the OTP screen beneath it.
     */
    private void inflatePasswordFragment() {
        if (passCodeFragment == null) {
            passCodeFragment = PassCodeFragment.newInstance(email);
        }
        passCodeFragment.setPasscodeCompleteListener(this);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, passCodeFragment).addToBackStack("passcode").commit();
    }

    /**
     * Example: the first entry "1234" is stored and the prompt switches to confirmation. A second
     * "1234" calls setUpPassword. A second "4321" shows a mismatch error, clears the stored entry
     * and starts over.
     */
    @Override
    public void onComplete(String passcode) {
        if (!awaitingConfirmation) {
            // Ask to confirm again

            lastPasscode = passcode;
            passCodeFragment.reset();
            passCodeFragment.setMessage(getString(R.string.again_password));
            getSupportActionBar().setTitle(R.string.confirm_password);
            awaitingConfirmation = true;
        } else {

            if (lastPasscode.equals(passcode)) {
                setUpPassword(passcode);
            } else {
                getSupportActionBar().setTitle(R.string.create_password);

                // Not matching, start over again
                passCodeFragment.reset();
                passCodeFragment.setErrorMessage(getString(R.string.passcode_not_match));
                // After 1000 ms the error gives way to the normal four-digit prompt.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passCodeFragment.setMessage(getString(R.string.enter_four_digit));
                    }
                }, 1000);
                // Clearing both fields makes the next entry count as a first entry again.
                awaitingConfirmation = false;
                lastPasscode = "";
            }


        }

    }

    /**
     * Sends CustomerNewPasswordConfirm with the same passcode as both New_Password and
     * Confirm_Password, because onComplete has already checked the match; the customer ID comes
     * from the email step. On success, a dialog leads to LoginUserActivity.
     */
    private void setUpPassword(final String passcode) {
        AsyncTask<Void, Void, SoapObject> t = new AsyncTask<Void, Void, SoapObject>() {
            HttpTransportSE httpTransportSE;
            LoadingFragment lf;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                lf = new LoadingFragment();
                lf.show(getSupportFragmentManager(), OTP_CALL);
            }

            @Override
            protected SoapObject doInBackground(Void... voids) {
                SoapObject soapObject = new SoapObject("WebServices", "CustomerNewPasswordConfirm");

                soapObject.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                soapObject.addProperty("USER_ID", "YOUR_USER_ID");
                soapObject.addProperty("Lang_Code", Webservice.Lang_Code);
                // Unlike callApi, this signature has no flag; it continues with customerId, the
                // passcode twice and the key.
                String signature = "YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code;

                soapObject.addProperty("CustomerID", getCustomerId());
                soapObject.addProperty("New_Password", passcode);
                soapObject.addProperty("Confirm_Password", passcode);
                soapObject.addProperty("SIGNATURE", Utils.sha(signature + getCustomerId() + passcode + passcode + "YOUR_AUTH_KEY"));
                SoapSerializationEnvelope soapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapSerializationEnvelope.dotNet = true;
                soapSerializationEnvelope.setOutputSoapObject(soapObject);
                httpTransportSE = new HttpTransportSE("https://api.remit.example/MobileAPI_new/webService.asmx");
                httpTransportSE.debug = true;
                try {
                    httpTransportSE.call(Webservice.getSoapAction("CustomerNewPasswordConfirm"), soapSerializationEnvelope);
                    return (SoapObject) soapSerializationEnvelope.getResponse();
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            protected void onPostExecute(final SoapObject soapObject) {
                super.onPostExecute(soapObject);

                Log.i(TAG, "onPostExecute:response " + httpTransportSE.responseDump);

                if (soapObject != null && soapObject.getPropertyCount() != 0) {

                    if (soapObject.getPropertyAsString("CODE").equals("0")) {

                        // Not cancelable, so the Login button is the only way to leave the dialog.
                        AlertDialog.Builder ad = new AlertDialog.Builder(OtpActivity.this)
                                .setCancelable(false)
                                .setTitle("Congratulation")
                                .setMessage("You have successfully set up pincode. Now you can login to app with pincode.");
                        ad.setPositiveButton("Login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(OtpActivity.this, LoginUserActivity.class));
                                // Finishing removes this screen, so Back from the login screen
                                // does not return to the signup flow.
                                finish();
                            }
                        });
                        ad.create().show();

                    } else {
                        DialogUtils.showErrorDialog(new SpannedString(soapObject.getPropertyAsString("MESSAGE")), "", OtpActivity.this, lf);

                    }

                } else {
                    DialogUtils.showErrorDialog(Html.fromHtml(getString(R.string.error_txt)), getString(R.string.errorTitle), OtpActivity.this, lf);

                }


            }
        };
        t.execute();

    }
}
