/*
 * Runs the login screen: it prefills the email field from stored login emails, checks that an
 * email and a password were entered, and passes them to User for login. Other buttons open sign-up
 * in UpdateUserActivity with is_register set and open the forgot-password screen. showErrorDialog
 * shows a titled message with a dismiss button.
 */
package net.brivevia.remit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;

import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.update.UpdateUserActivity;

public class LoginActivity extends BaseAppCompatActivity {

    private static final String TAG = "LoginActivity";

    private AppCompatAutoCompleteTextView emailInput;
    private TextInputEditText password_textInputEditText;
    private TextInputLayout user_textInputLayout;
    private TextInputLayout password_textInputLayout;
    public CheckBox rememberEmail;
    private ArrayList<String> emails;

    LoginEmailsPref emailPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().setTitle(getString(R.string.login_title));

        emailPref = new LoginEmailsPref(this);

        password_textInputEditText = findViewById(R.id.password_textInputEditText);
        emailInput = findViewById(R.id.email);
        user_textInputLayout = findViewById(R.id.user_textInputLayout);
        password_textInputLayout = findViewById(R.id.password_textInputLayout);
        rememberEmail = findViewById(R.id.rememberEmail);
        // Suggestions from the email list appear after one typed character.
        emailInput.setThreshold(1);

        String pref = emailPref.getEmail();
        // The box starts checked only when an email has been stored.
        rememberEmail.setChecked(pref != null && !pref.isEmpty());

        emails = emailPref.getEmailList();
        // Suggestions and the prefilled email are set only when the stored list is non-empty and
        // the box is checked; otherwise the field starts empty with no suggestions.
        if (emails != null && emails.size() != 0 && rememberEmail.isChecked()) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, emails);
            emailInput.setAdapter(adapter);

            emailInput.setText(pref);
        }
        findViewById(R.id.signUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToSignUp(v);
            }
        });
    }

    public void navigateToSignUp(View view) {
        UpdateUserHelper userHelper = new UpdateUserHelper();
        Intent intent = new Intent(this, UpdateUserActivity.class);
        intent.putExtra("is_register", true);
        intent.putExtra("UpdateUserHelper", userHelper);
        startActivity(intent);
    }

    public void attemptLogin(View view) {
        // Both inputs are trimmed, so input made only of spaces counts as empty.
        String user_text = emailInput.getText().toString().trim();
        String password_text = password_textInputEditText.getText().toString().trim();
        // The email is checked first; only the first missing field gets an error and focus, and
        // nothing is sent.
        if (user_text.isEmpty()) {
            user_textInputLayout.setError(getString(R.string.provideEmail));
            emailInput.requestFocus();
            return;
        }
        if (password_text.isEmpty()) {
            password_textInputLayout.setError(getString(R.string.providePassword));
            password_textInputEditText.requestFocus();
            return;
        }
        new User().loginWithoutListener(this, user_text, password_text);
    }

    void showErrorDialog(String message, String title) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.dismiss, null)
                .create()
                .show();
    }

    public void forgotPassword(View view) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

}
