/*
 * Lets a signed-in user change a four-digit passcode through a SOAP call. changePassword(View)
 * checks that all three fields hold exactly four characters and that the new and confirm values
 * match. It then marks the fields valid and, after 500 ms, runs the private changePassword, which
 * sends an EditUser request on an AsyncTask and shows the result in a dialog. Five regex checks
 * (digit, upper case, lower case, symbol, length) feed passwordValidation. Its score of -1 to 4
 * drives the strength bar, the checks on focus loss and the animated checklist in the instruction
 * dialog.
 */
package net.brivevia.remit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own focus listener, so onFocusChange tells the new and confirm fields apart
 * by comparing the view with each field's inner edit text.
 */
public class ChangePasswordActivity extends BaseAppCompatActivity
        implements View.OnFocusChangeListener {
    private static final String TAG = "ChangePasswordActivity";
    /**
     * Sent as the EditUser "flag" property and also folded into the signature, so both uses must
     * stay the same value.
     */
    private static final String CHANGE_PASSWORD_FLAG = "p";
    /**
     * Tag under which the loading fragment is shown.
     */
    private static final String CHANGE_PASSWORD = "change_password";
    private CustomEditText oldPassword;
    private CustomEditText newPassword;
    private CustomEditText confirmPassword;

    /**
     * Strength bar whose progress is stepped in blocks of 1000 per score level.
     */
    private ProgressBar progPassword;
    private TextView passwordHint;
    /**
     * Container for the strength bar; it is shown while typing and hidden when a password field
     * loses focus.
     */
    private LinearLayout progress;
    /**
     * Form container, hidden while the request runs and shown again when it ends.
     */
    private LinearLayout holder;
    private LoadingFragment prog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string._changePassword);
        oldPassword = findViewById(R.id.oldPassword);

        newPassword = findViewById(R.id.newPassword);

        confirmPassword = findViewById(R.id.confirmPassword);

        // A single loading fragment is created here and reused for each request's show and
        // dismiss.
        prog = new LoadingFragment();
        progPassword = findViewById(R.id.progPassword);
        progress = findViewById(R.id.progress);
        holder = findViewById(R.id.holder);
        passwordHint = findViewById(R.id.passwordHint);

    }

    /**
     * Checks run in a fixed order (new, old, confirm, then match) and stop at the first failure,
     * so only one error shows at a time; for example, old "12" with new "1234" puts the error on
     * the old field only. The match check is reached only when all three lengths are 4.
     */
    public void changePassword(View view) {
        if(newPassword.getText().length() != 4){
            newPassword.setError(getString(R.string.please_enter_four_digit_passcode));
            return;
        }
        if(oldPassword.getText().length() != 4) {
            oldPassword.setError(getString(R.string.please_enter_four_digit_passcode));
            return;
        }
        if (confirmPassword.getText().length() != 4) {
            confirmPassword.setError(getString(R.string.please_enter_four_digit_passcode));
            return;
        }
        if(!newPassword.getText().equals(confirmPassword.getText())){
            confirmPassword.setError(getString(R.string.passcode_doesnot_match));
            return;
        }

        newPassword.setIsValid(true);
        confirmPassword.setIsValid(true);
        oldPassword.setIsValid(true);



        // The request starts 500 ms later on the main thread through the confirm field's message
        // queue, which meets AsyncTask's rule that execute is called from the main thread.
        confirmPassword.postDelayed(new Runnable() {
            @Override
            public void run() {
                changePassword();
            }
        },500);



    }
    /**
     * Starts at -1 and adds one for each of the five passing checks, so the range is -1 to 4, and
     * 4 means every check passed. "Abcdefghij" passes upper, lower and length and scores 2; adding
     * "1" and "!" makes it 4. A digits-only passcode such as "1234" passes only the digit check
     * and scores 0.
     */
    int passwordValidation(String password){
        int retVal = -1;
        if(hasNumber(password)){
            retVal++;
        }
        if(hasUpperChar(password)){
            retVal++;
        }
        if(hasMinLen(password)){
            retVal++;
        }
        if(hasLowerChar(password)){
            retVal++;
        }
        if(hasSymbols(password)){
            retVal++;
        }
        return retVal;
    }

    /**
     * Field text is read on the main thread and captured as finals, so the background work never
     * touches views.
     */
    private void changePassword() {
        final String oldPass = oldPassword.getText();
        final String newPass = newPassword.getText();

        new AsyncTask<String,Void, SoapObject>(){

            // Kept on the task so onPostExecute can log its responseDump, which debug mode fills
            // in.
            HttpTransportSE httpTransportSE;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hides the form and shows the loading fragment until onPostExecute reverses both.
                holder.setVisibility(View.GONE);
                prog.show(getSupportFragmentManager(),CHANGE_PASSWORD);

            }

            @Override
            protected SoapObject doInBackground(String... params) {
                User user = User.getCurrentUser(ChangePasswordActivity.this);

                SoapObject request = new SoapObject("WebServices", "EditUser");
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");

                request.addProperty("flag", CHANGE_PASSWORD_FLAG);
                request.addProperty("customerid", user.getSno());
                request.addProperty("oldpwd", oldPass);
                request.addProperty("newpwd", newPass);
                request.addProperty("email", "");
                // The signature hashes the same values sent above, in a fixed order, followed by a
                // constant string. Changing any property value, or the order, changes the hash.
                request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" +
                        CHANGE_PASSWORD_FLAG +
                        user.getSno() + oldPass + newPass + "YOUR_SIGNATURE_SECRET"));


                // Builds a SOAP 1.1 envelope with ksoap2's dotNet flag set to match the .asmx
                // endpoint's encoding.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                httpTransportSE = new HttpTransportSE(
                        "https://api.remit.example/MobileAPI_new/webService.asmx");
                httpTransportSE.debug = true;

                // Any exception, including a network failure, a SOAP fault or a response that is
                // not a SoapObject, is printed and turned into null, which onPostExecute reports
                // as a generic error.
                try {
                    httpTransportSE.call(Webservice.getSoapAction("EditUser"),
                            envelope);
                    return (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return null;
            }

            @Override
            protected void onPostExecute(SoapObject response) {
                super.onPostExecute(response);

                Log.i(TAG, "onPostExecute: response : " + httpTransportSE.responseDump);

                holder.setVisibility(View.VISIBLE);
                // Any exception from dismissing the fragment is swallowed, so the form and the
                // result dialog still appear.
                try {
                    prog.dismiss();
                } catch (Exception ignored) {
                }
                // A null result means the call failed before a response could be read. The user
                // sees a fixed error dialog and stays on this screen.
                if (response == null) {
                    new AlertDialog.Builder(ChangePasswordActivity.this)
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(getString(R.string.errorMsg))
                            .setCancelable(false)
                            .setPositiveButton(getString(android.R.string.ok), null)
                            .create().show();
                } else {
                    // STATUS "0" is treated as success. The server MESSAGE appears in a
                    // non-cancelable dialog whose login button finishes this screen and opens
                    // MainActivity. Any other status shows the MESSAGE with a dismiss button and
                    // leaves the user here.
                    if(getValue(response,"STATUS").equals("0")){
                        new AlertDialog.Builder(ChangePasswordActivity.this)
                                .setCancelable(false)
                                .setMessage(getValue(response,"MESSAGE"))
                                .setPositiveButton(R.string.login_btn,
                                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                                finish();

                                startActivity(new Intent(ChangePasswordActivity.this,
                                        MainActivity.class));
                            }
                        }).create().show();
                    }
                    else {
                        new AlertDialog.Builder(ChangePasswordActivity.this)
                                .setTitle(getString(R.string.oops))
                                .setMessage(getValue(response,"MESSAGE"))
                                .setPositiveButton(R.string.dismiss, null)
                                .create().show();
                    }
                }
            }
        }.execute();
    }
    /**
     * Reads a named property from the response through Utils.getValue.
     */
    private String getValue(SoapObject object, String value) {

        return Utils.getValue(object,value);
    }

    /**
     * Five fixed checklist rows, each showing a success or fail icon for one check against the
     * password given at construction. Both bitmaps are decoded once and shared by all rows.
     */
    private class InstructionAdaptor
            extends RecyclerView.Adapter<InstructionAdaptor.InstructionHolder> {
        private final String[] items = {
                getString(R.string._passwordLength),
                getString(R.string._upperCase),
                getString(R.string._lowerCase),
                getString(R.string._symbol),
                getString(R.string.changePasswordLength)
        };
        private final String password;
        private final Bitmap successIcon;
        private final Bitmap failedIcon;

        InstructionAdaptor(String password) {
            this.password = password;
            this.successIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_success_img);
            this.failedIcon = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_fail_img);
        }

        @NonNull
        @Override
        public InstructionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new InstructionHolder(LayoutInflater
                    .from(ChangePasswordActivity.this)
                    .inflate(R.layout.instruction_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final InstructionHolder holder, final int position) {
            holder.textView.setText(items[position]);
            // Each position maps to one check, so this switch must stay aligned with the order of
            // items.
            switch (position) {
                case 0:
                    animateIndicator(holder.icon,
                            hasMinLen(password), position);
                    break;
                case 1:
                    animateIndicator(holder.icon, hasUpperChar(password), position);
                    break;
                case 2:
                    animateIndicator(holder.icon, hasLowerChar(password), position);
                    break;
                case 3:
                    animateIndicator(holder.icon, hasSymbols(password), position);
                    break;
                case 4:
                    animateIndicator(holder.icon, hasNumber(password), position);
                    break;
            }
        }

        private void animateIndicator(final ImageView imageView,
                                      final boolean isValid, int position) {
            // Rows animate one after another: row p starts after (p+1)*200 ms, so row 0 starts at
            // 200 ms and row 4 at 1000 ms. The icon is swapped when the 200 ms scale-and-fade
            // begins, so it appears while growing from 0.5 through 0.25 to full size.
            imageView.postDelayed(new Runnable() {
                public void run() {
                    final ObjectAnimator scaleX =
                            ObjectAnimator.ofFloat(imageView, "scaleX",
                                    0.5f, 0.25f, 1.0f);
                    final ObjectAnimator scaleY =
                            ObjectAnimator.ofFloat(imageView, "scaleY",
                                    0.5f, 0.25f, 1.0f);
                    final ObjectAnimator fade =
                            ObjectAnimator.ofFloat(imageView, "alpha",
                                    0.5f, 0.25f, 1.0f);
                    final AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(200);
                    animatorSet.playTogether(scaleX, scaleY, fade);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            imageView.setImageBitmap(!isValid ?
                                    failedIcon : successIcon);
                        }
                    });

                    animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animatorSet.start();
                }
            }, (position + 1) * 200);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        class InstructionHolder extends RecyclerView.ViewHolder {

            TextView textView;
            ImageView icon;

            public InstructionHolder(@NonNull View itemView) {
                super(itemView);
                textView = itemView.findViewById(R.id.text);
                icon = itemView.findViewById(R.id.icon);
            }
        }
    }

    /**
     * find() searches anywhere in the text, so a single character from the set is enough to pass.
     */
    private boolean hasSymbols(String password) {

        Pattern p = Pattern.compile("[!@#$%^&*()_+=[{]};:<>|./?,-]");
        Matcher m = p.matcher(password);
        return m.find();
    }

    /**
     * As with the other class checks, find() means one matching letter anywhere is enough; the "+"
     * does not change the result.
     */
    private boolean hasLowerChar(String password) {
        Pattern p = Pattern.compile("[a-z]+");
        Matcher m = p.matcher(password);
        return m.find();

    }

    /**
     * True when some run of ten characters without a line break exists, which for single-line
     * input means a length of at least 10: "123456789" fails and "1234567890" passes.
     */
    private boolean hasMinLen(String password) {
        Pattern p = Pattern.compile(".{10}");
        Matcher m = p.matcher(password);
        return m.find();
    }

    private boolean hasUpperChar(String password) {
        Pattern p = Pattern.compile("[A-Z]+");
        Matcher m = p.matcher(password);
        return m.find();
    }

    private boolean hasNumber(String password) {
        Pattern p = Pattern.compile("[0-9]+");
        Matcher m = p.matcher(password);
        return m.find();
    }

    /**
     * Hides the keyboard, then shows the checklist for the field's trimmed text, so leading and
     * trailing spaces count toward neither the length nor the symbol check.
     */
    private class InstructionClickListener implements View.OnClickListener {

        final TextInputEditText textInputEditText;

        private InstructionClickListener(TextInputEditText textInputEditText) {

            this.textInputEditText = textInputEditText;
        }

        @Override
        public void onClick(View view) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            String password = textInputEditText.getText().toString().trim();
            AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
            View dialogView = LayoutInflater
                    .from(ChangePasswordActivity.this)
                    .inflate(R.layout.instruction_recyclerview, null);
            RecyclerView recyclerView = dialogView.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(ChangePasswordActivity.this));
            recyclerView.setAdapter(new InstructionAdaptor(password));
            builder.setTitle(R.string._instructions);
            builder.setView(dialogView);
            builder.setIcon(R.drawable.ic_action_info);
            builder.setPositiveButton(R.string.dismiss, null);
            builder.create().show();
        }
    }

    /**
     * Updates the strength bar and hint as the user types. lastStrength starts at -1, the same as the
     * lowest score, so text meeting no check leaves the hint unchanged until a higher score has
     * been shown.
     */
    private class TextWatcherCustom implements TextWatcher {
        final CustomEditText editText;
        private int lastStrength;

        private TextWatcherCustom(CustomEditText editText) {
            lastStrength = -1;
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            progress.setVisibility(View.VISIBLE);
            int strength = passwordValidation(s.toString());

            // An unchanged score returns early, so the hint and the bar are redrawn only when the
            // level changes.
            if (strength == lastStrength)
                return;
            editText.setError(null);
            // Only the top score marks the field valid; a later drop in score does not clear that
            // here.
            if(strength == 4){
                editText.setIsValid(true);
            }

            // 4 maps to strong, 3 to average, 2 to medium, and 1, 0 or -1 to weak.
            passwordHint.setText(String.format(getString(R.string.passwordStength),
                    strength == 4 ? getString(R.string._strong) :
                            strength == 3 ? getString(R.string._average) :
                                    strength == 2 ? getString(R.string._medium) :
                                            getString(R.string._weak)));
            // Progress steps through strength*1000 up to (strength+1)*1000-1, so strength 2 ends
            // at 2999 and only that final value remains on the bar.
            for (int i = strength * 1000; i < (strength + 1) * 1000; i++) {
                progPassword.setProgress(i);
            }
            lastStrength = strength;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }





    /**
     * Gaining focus clears the field's error. Losing focus hides the strength container and either
     * sets an error, if the score is below 4, or marks the field valid. The new and confirm fields
     * use different error messages, and other views are ignored.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.equals(newPassword.getEditText())) {
            if (hasFocus) {
                newPassword.setError(null);
            } else {
                progress.setVisibility(View.GONE);
                if (passwordValidation(newPassword.getText()) < 4) {
                    newPassword.setError(getString(R.string.passwordInstruction));
                } else {
                    newPassword.setIsValid(true);
                }

            }
        } else if (v.equals(confirmPassword.getEditText())) {
            if (hasFocus) {
                confirmPassword.setError(null);
            } else {
                progress.setVisibility(View.GONE);
                if (passwordValidation(confirmPassword.getText()) < 4) {
                    confirmPassword.setError(getString(R.string.passwordIsNotStrong));
                } else {
                    confirmPassword.setIsValid(true);
                }
            }
        }
    }
}
