/*
 * Collects an email address and a customer id and checks them on the form. After the user confirms
 * in a dialog, it asks the hosting OtpActivity to send an OTP to that address through verifyEmail.
 * checkEmail is a separate path that checks the address through UpdateUserHelper.emailValidate,
 * whose result arrives as a SoapObject; it shows a spinner and disables the field until one of the
 * listener's three callbacks reports back.
 */
package net.brivevia.remit.otp;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class EmailVerifyFragment extends Fragment {

    private static final String TAG = "EmailVerifyFragment";
    OtpActivity otpActivity;
    CustomEditText email, customerId;
    CardView verifyBtn;
    private ProgressBar prog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException if the host is not an OtpActivity; the reference is
        // kept for the later verifyEmail call.
        otpActivity = (OtpActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_verify, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prog = view.findViewById(R.id.prog);
        email = view.findViewById(R.id.email);
        customerId = view.findViewById(R.id.customerId);
        verifyBtn = view.findViewById(R.id.verifyBtn);
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from the previous attempt are cleared first, so only the current failure
                // is shown.
                email.setError(null);
                customerId.setError(null);
                // The checks run in order and stop at the first failure: empty email, malformed
                // email, then empty customer id. At most one error shows at a time.
                if(email.getText().isEmpty()){
                    email.setError(getString(R.string.provide_email));
                    return;
                }else if(!Utils.isValidEmailAddress(email.getText())){
                    email.setError(getString(R.string.invalid_emai));
                    return;
                }
                email.setIsValid(true);
                if(customerId.getText().isEmpty()){
                    customerId.setError(getString(R.string.provide_customer_id));
                    return;
                }
                customerId.setIsValid(true);
                if (!email.isValid()) {
                    return;
                }
                // The confirmation dialog is posted to run 500 ms later on the email view's
                // handler instead of being shown at once.
                email.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.app_name))
                                .setMessage(Html.fromHtml
                                        ("Is this your Email address? <b><big>" + email.getText() + "</big></b><br>OTP (6 digit code) will be sent in this email."))
                                .setIcon(R.drawable.ic_action_info)
                                .setCancelable(false)
                                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Send hands the entered email and customer id to the
                                        // activity with FLAG_VERIFY_EMAIL. Edit only dismisses the
                                        // dialog and leaves the fields for correction.
                                        otpActivity.verifyEmail(OtpActivity.FLAG_VERIFY_EMAIL,email.getText(),customerId.getText());
                                    }
                                })
                                .setNegativeButton("Edit", null)
                                .create();

                        alertDialog.show();
                    }
                }, 500);
            }
        });
    }

    void checkEmail() {
        final String emailText = email.getText();
        // Empty text also fails, and this returns before any request is made, leaving the field
        // enabled.
        if (!Utils.isValidEmailAddress(emailText) || emailText.isEmpty()) {
            email.setError(getString(R.string.invalidPassword));
            return;
        }
        prog.setVisibility(View.VISIBLE);
        UpdateUserHelper updateUserHelper = new UpdateUserHelper();
        // The helper gets fixed flag and login-type values and an empty input token alongside the
        // address before the call.
        updateUserHelper.setFlag("e");
        updateUserHelper.setEmail(email.getText());
        updateUserHelper.setInputToken("");
        updateUserHelper.setLoginType("em");
        updateUserHelper.emailValidate((AppCompatActivity) getActivity(), new Iremit.ResultListener() {
            @Override
            public void onResult(@Nullable SoapObject object) {
                Log.i(TAG, "onResult: ");
                String code = Utils.getValue(object, "CODE");
                String message = Utils.getValue(object, "MESSAGE");
                // Only a CODE of "0" counts as valid. Any other code, for example "1", marks the
                // field invalid and shows the returned MESSAGE as its error.
                Boolean valid = code.equals("0");
                prog.setVisibility(View.GONE);
                email.setError(valid ? null : message);
                // All three callbacks undo the same state: they hide the spinner, reset
                // animationStarted, set validity and re-enable the field that checkEmail disabled.
                email.animationStarted = false;
                email.setIsValid(valid);
                email.setEnabled(true);
            }

            @Override
            public void onError(@Nullable Spanned message) {
                Log.i(TAG, "onError: ");
                prog.setVisibility(View.GONE);
                // String.valueOf turns a null message into the text "null".
                email.setError(String.valueOf(message));
                email.animationStarted = false;
                email.setIsValid(false);
                email.setEnabled(true);
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel: ");
                prog.setVisibility(View.GONE);
                email.setError(getString(R.string.errorMsg));
                email.animationStarted = false;
                email.setIsValid(false);
                email.setEnabled(true);
            }
        });
        // Once the request is issued, this resets the indicator and disables the field; each
        // callback sets it back to enabled.
        email.setDefaultIndicatorBitmap();
        email.setEnabled(false);
    }
}
