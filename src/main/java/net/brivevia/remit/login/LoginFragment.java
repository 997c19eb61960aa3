/*
 * Asks the user which account to sign in with before the passcode step. On attach it keeps the
 * hosting LoginUserActivity. On view creation it reads the stored email: with none it shows an
 * email field, otherwise a "login as" title and a change-user button that reveals the field.
 * Continue validates any typed email and hands it, or the stored one, to
 * LoginUserActivity.continueClick. Previously used emails feed the field's autocomplete.
 */
package net.brivevia.remit.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.ForgotPasswordActivity;
import net.brivevia.remit.LoginEmailsPref;
import net.brivevia.remit.R;
import net.brivevia.remit.utils.Utils;

public class LoginFragment extends Fragment {

    private static final String TAG = "LoginFragment";
    TextView title;
    /**
     * Derived in onViewCreated from whether a stored email exists; true means the email field is
     * shown first.
     */
    private boolean isFirstLogin = true;
    private LoginUserActivity loginUserActivity;
    private TextView forgotPassword;
    private AutoCompleteTextView emailSpinner;
    private TextView msg;
    private ArrayList<String> emails;
    private LoginEmailsPref emailPref;
    private TextView register;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loginUserActivity is already set here because onAttach runs before the view is created.
        emailPref = new LoginEmailsPref(loginUserActivity);
        emailSpinner = view.findViewById(R.id.email);
        forgotPassword = view.findViewById(R.id.forgot);
        msg = view.findViewById(R.id.msg);
        register = view.findViewById(R.id.register);

        // Suggestions drop down after a single typed character.
        emailSpinner.setThreshold(1);
        String userEmail = emailPref.getEmail();
        // An empty stored email means no previous login, so the user must type an address;
        // otherwise the stored one is offered.
        isFirstLogin = userEmail.isEmpty();
        final View changeBtn = view.findViewById(R.id.changeUserBtn);
        changeBtn.setVisibility(isFirstLogin?View.VISIBLE:View.GONE);
        title = view.findViewById(R.id.title);
        // The two branches set up opposite modes: entry mode shows the field and hides changeBtn,
        // stored mode hides the field and shows changeBtn with the email in the title.
        if (isFirstLogin){
            title.setGravity(Gravity.START);
            title.setText(Html.fromHtml(getString(R.string.enterUserId)));
            changeBtn.setVisibility(View.GONE);
            emailSpinner.setVisibility(View.VISIBLE);
        }else{
            title.setGravity(Gravity.CENTER);
            title.setText(Html.fromHtml(getString(R.string.login_as,userEmail)));
            emailSpinner.setVisibility(View.GONE);
            changeBtn.setVisibility(View.VISIBLE);
        }

        final View continueBtn = view.findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) LoginFragment.this.loginUserActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Whether the field is visible decides where the email comes from: typed and
                // validated in entry mode, or read from preferences in stored mode.
                if (emailSpinner.getVisibility() == View.VISIBLE){
                    String email = emailSpinner.getText().toString().trim();
                    if (email.isEmpty()){
                        msg.setVisibility(View.VISIBLE);
                        msg.setText(getString(R.string.empty_feild));
                        return;
                    }
                    if (!Utils.isValidEmailAddress(email)){
                        msg.setVisibility(View.VISIBLE);
                        msg.setText(getString(R.string.invalidEmail));
                        return;
                    }
                    // Clears any earlier error once the address passes.
                    msg.setVisibility(View.GONE);
                    loginUserActivity.continueClick(email);
                }else{
                    loginUserActivity.continueClick(emailPref.getEmail());
                }

            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens password recovery with an empty Email extra, unlike LoginUserActivity,
                // which passes the current email.
                startActivity(new Intent(loginUserActivity, ForgotPasswordActivity.class).putExtra("Email",""));
            }
        });

        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to entry mode, the same state the first-login branch sets up.
                title.setGravity(Gravity.START);
                title.setText(Html.fromHtml(getString(R.string.enterUserId)));
                emailSpinner.setVisibility(View.VISIBLE);
                changeBtn.setVisibility(View.GONE);
            }
        });

        // The list from preferences gets a "New User" entry appended, so the adapter has at least
        // one suggestion.
        emails = emailPref.getEmailList();
        emails.add("New User"); // for new users
        if (emails != null && emails.size() != 0) {
            // Each suggestion is rendered into the text view of the user_spinner layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(loginUserActivity,
                    R.layout.user_spinner, R.id.text, emails);
            emailSpinner.setAdapter(adapter);

        }
    }

    private void showForgotPassword(Boolean show){
        forgotPassword.setVisibility(show?View.VISIBLE:View.GONE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Requires the host to be a LoginUserActivity; any other host makes this cast throw
        // ClassCastException.
        loginUserActivity = ((LoginUserActivity) context);
    }
}
