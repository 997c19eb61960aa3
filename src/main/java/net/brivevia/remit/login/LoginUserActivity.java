/*
 * Runs the two-step sign-in: LoginFragment picks the email, then continueClick swaps in
 * PassCodeFragment and registers this activity as its listener. When four digits are in,
 * onComplete sends the email and passcode through User.loginWithListener and acts on the SOAP CODE
 * field. Success hands the response to User, code 4010 counts down remaining attempts, and other
 * codes or errors show a message and clear the pins. Back leads to MainActivity.
 */
package net.brivevia.remit.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.ForgotPasswordActivity;
import net.brivevia.remit.MainActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class LoginUserActivity extends BaseAppCompatActivity implements PassCodeFragment.PasscodeCompleteListener {

    private static final String TAG = "LoginUserActivity";
    private PassCodeFragment passCodeFragment;
    /**
     * Email of the current attempt, set by continueClick and used for the login request and the
     * reset dialog.
     */
    private String email = "";
    /**
     * Remaining-attempts number shown after each 4010 response; it counts down from 4 to 0 and is
     * not restored within this activity instance.
     */
    private int counter = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_user_acitivty);
        setLightStatusBar(findViewById(R.id.container));
        // Starts on the email step; replace keeps only one step in fragmentHolder.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, new LoginFragment()).commit();
    }


    @Override
    public void onBackPressed() {
        // Because MainActivity is started even when super only popped the passcode step off the
        // back stack, back from either step leads to MainActivity.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void setLightStatusBar(@NonNull View view) {
        // The light status bar flag needs API 23 or later; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            // OR-ing keeps the view's other system UI flags.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.background_color));
        }
    }

    void continueClick(String email) {
        this.email = email;
        // The fragment is built once and reused on later calls, so its email argument stays that
        // of the first call; the login itself uses this.email.
        if (passCodeFragment == null)
            passCodeFragment = PassCodeFragment.newInstance(email);
        passCodeFragment.setPasscodeCompleteListener(this);
        // The "passcode" back-stack entry lets super.onBackPressed pop this step.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentHolder, passCodeFragment).addToBackStack("passcode").commit();
    }

    @Override
    public void onComplete(String passCode) {
        final User user = new User();
        passCodeFragment.setMessage(getString(R.string.authenticating_pass));
        // Blocks keypad input until the server answers; every callback sets inputEnabled back to true.
        passCodeFragment.inputEnabled = false;
        user.loginWithListener(new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject response) {
                passCodeFragment.inputEnabled = true;
                Log.i(TAG, "onResult: email: "+email);
                // CODE "0" is success: the response and email go to User, then its dialog is
                // shown.
                if (Utils.getValue(response, "CODE").equals("0")) {
                    Log.i(TAG, "onResult: ");
                    user.saveUserFromResponseAndStartActivity(LoginUserActivity.this, response, email);
                    user.showDialog(LoginUserActivity.this, true);
                } else {
                    if (Utils.getValue(response, "CODE").equals("4010")) {
                        // With counter starting at 4, four 4010 responses show 4, 3, 2 and 1 while
                        // counter drops to 0; the fifth and any later one shows 0 and the
                        // reset-password dialog.
                        if (counter == 0) {
                            passCodeFragment.reset();
                            passCodeFragment.setErrorMessage(Html.fromHtml(Utils.getValue(response, "MESSAGE") + getString(R.string.time_remaining_to_reset) + counter));
                            // Tapping outside cannot dismiss the dialog; Reset opens
                            // ForgotPasswordActivity with the current email, and Cancel only
                            // closes it.
                            new AlertDialog.Builder(LoginUserActivity.this).setTitle(R.string.attention).setMessage(getString(R.string.rememberpassword)).setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(LoginUserActivity.this, ForgotPasswordActivity.class).putExtra("Email", email));
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).setCancelable(false).create().show();
                        } else {
                            passCodeFragment.reset();
                            passCodeFragment.setErrorMessage(Html.fromHtml(Utils.getValue(response, "MESSAGE") + getString(R.string.time_remaining_to_reset) + counter));
                            counter--;
                        }
                    } else {
                        // Any other non-zero CODE shows the server's MESSAGE as plain text.
                        passCodeFragment.reset();
                        passCodeFragment.setErrorMessage(Utils.getValue(response, "MESSAGE"));
                    }
                }
            }

            @Override
            public void onCancel() {
                // Cancel clears the pins and blanks the message with a single space.
                passCodeFragment.inputEnabled = true;
                passCodeFragment.reset();
                passCodeFragment.setMessage(" ");
            }

            @Override
            public void onError(Spanned errorMessage) {
                passCodeFragment.inputEnabled = true;
                passCodeFragment.reset();
                // The errorMessage argument is not displayed; the fixed error_txt string is shown
                // instead.
                passCodeFragment.setErrorMessage(Html.fromHtml(getString(R.string.error_txt)));
            }
        }, email, passCode);
    }

}
