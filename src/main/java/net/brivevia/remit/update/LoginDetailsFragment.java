/*
 * Collects an email address and a four-digit passcode for the account update flow, then hands them
 * on. newInstance places an UpdateUserHelper in the fragment arguments, and onViewCreated reads it
 * back to prefill the email field. The next button runs checks in a fixed order: email, passcode
 * length, confirmation length, then match. It then stores the values in the helper and, when the
 * host is an UpdateUserActivity captured in onAttach, passes the helper on and turns the page.
 * checkEmail validates the address on the server, and its callbacks set the email field's valid
 * state that the next button later reads; passwordValidation scores password strength for the
 * focus handler and the text watcher.
 */
package net.brivevia.remit.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update2020.registration.UserDetailsActivity;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

/**
 * Registered as the focus listener of the email field, and it also handles the two passcode fields
 * if they report focus changes here; it tells them apart by comparing the view with each field's
 * inner edit text.
 */
public class LoginDetailsFragment extends Fragment implements View.OnFocusChangeListener{
    private CustomEditText email;
    private CustomEditText password;
    private TextView passwordHint;
    private CustomEditText verify_password;
    private ProgressBar progPassword, prog;
    private LinearLayout progress;
    /**
     * Set only by onAttach when the host is UpdateUserActivity; it stays null under any other
     * host, which the next button checks before turning pages.
     */
    private UserDetailsActivity userDetailsActivity;
    private static final String TAG = "LoginDetailsFragment";
    private UpdateUserHelper mHelper;
    private UpdateUserActivity updateUserActivity;

    /**
     * Use this factory rather than the constructor: onViewCreated reads the helper from the
     * arguments under the same "UpdateUserHelper" key, so a fragment built without it has no
     * helper to read.
     */
    public static LoginDetailsFragment newInstance(UpdateUserHelper mHelper) {
        Bundle args = new Bundle();
        args.putParcelable("UpdateUserHelper", mHelper);

        LoginDetailsFragment fragment = new LoginDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns the passcode as currently typed in the field, not the value stored in the helper, so
     * it can differ from what the next button last saved.
     */
    String getPassword() {
        Log.i(TAG, "getPassword");
        return password.getText();
    }

    String getEmailID() {
        return email.getText();
    }

    private final View.OnClickListener instructionDisplayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prog = view.findViewById(R.id.prog);
        progPassword = view.findViewById(R.id.progPassword);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        passwordHint = view.findViewById(R.id.passwordHint);
        progress = view.findViewById(R.id.progress);
        verify_password = view.findViewById(R.id.verify_password);
        // The helper read here is the one later updated by the next button and handed to the
        // activity.
        mHelper = getArguments().getParcelable("UpdateUserHelper");
        String loginType = mHelper.getLoginType();
        email.setText(mHelper.getEmail());

        // Login types "gm" and "fb" get no focus listener on the email field, so leaving that
        // field does not trigger a server email check for them.
        if (mHelper != null && loginType.equalsIgnoreCase("gm") || loginType.equalsIgnoreCase("fb")) {
            email.setOnFocusChangeListener(null);
        } else {
            email.setOnFocusChangedListener(this);
        }

        CardView nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setEnabled(true);
        // Each click first clears old errors so that only the first failing check shows a message;
        // every failed check returns before anything is stored.
        nextBtn.setOnClickListener(v -> {

            password.setError(null);
            verify_password.setError(null);
            email.setError(null);
            // isValid reflects the last result set by checkEmail's callbacks. If the email is not
            // yet confirmed, this click only starts a check and returns, so the user has to tap
            // again once the server has answered.
            if(!email.isValid()) {
                checkEmail();
                return;
            }
            // The passcode must be exactly four characters; for example, "123" and "12345" both
            // fail here before the confirmation field is looked at.
            if (password.getText().length() != 4) {
                password.setError(getString(R.string.create_four_digit_passcode));
                return;
            }
            if (verify_password.getText().length() != 4) {
                verify_password.setError(getString(R.string.create_four_digit_passcode));
                return;
            }
            // Both fields are already four characters long at this point, so this only catches
            // different digits, such as "1234" against "1243".
            if (!verify_password.getText().equals(password.getText())) {
                verify_password.setError(getString(R.string.passcode_doesnot_match));
                return;
            }
            verify_password.setIsValid(true);
            password.setIsValid(true);
            Log.i(TAG, "onClick: passcode accepted");
            mHelper.setEmail(email.getText());
            mHelper.setPassword( password.getText());
            // Under SignupActivity there is no page to turn to.
            if (updateUserActivity == null) return;
            updateUserActivity.setHelper(mHelper);
            // Disabling the button stops a second tap from scheduling another turnPage during the
            // 500 ms delay.
            nextBtn.setEnabled(false);
            nextBtn.postDelayed(() -> {
                updateUserActivity.turnPage();
            },500);
        });
    }

    /**
     * Live strength feedback for one password field: it shows the strength progress view on every
     * change and marks the field valid once the score reaches 4.
     */
    private class TextWatcherCustom implements TextWatcher {
        final CustomEditText customEditText;
        /**
         * Starts at -1, which is also the score of any text without a digit, so early keystrokes
         * that lack a digit return before clearing the error.
         */
        private int lastScore = -1;

        private TextWatcherCustom(CustomEditText customEditText) {
            this.customEditText = customEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            progress.setVisibility(View.VISIBLE);
            int score = passwordValidation(s.toString());
            // Skipping unchanged scores avoids clearing the error and setting the valid state
            // again on keystrokes that change nothing.
            if (score == lastScore) return;
            customEditText.setError(null);
            if (score == 4)
                customEditText.setIsValid(true);
            lastScore = score;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    //need to return >=4 for proper password
    int passwordValidation(final String text) {
        int score = 0;
        if (!hasNumber(text)) score = -1;
        if (hasUpperChar(text)) score++;
        if (hasMinLen(text)) score++;
        if (hasLowerChar(text)) score++;
        if (hasSymbols(text)) score++;
        return score;
    }

    private boolean hasSymbols(final String text) {
        // find() looks for a single character from this class anywhere in the text, so one symbol
        // is enough.
        final Pattern pattern = Pattern.compile("[!@#$%^&*()_+=[{]};:<>|./?,-]");
        final Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }


    private boolean hasLowerChar(final String text) {
        final Pattern pattern = Pattern.compile("[a-z]+");
        final Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    private boolean hasMinLen(final String text) {
        // Any run of ten characters matches, so this holds for text of ten or more characters on
        // one line.
        final Pattern pattern = Pattern.compile(".{10}");
        final Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    private boolean hasUpperChar(final String text) {
        final Pattern pattern = Pattern.compile("[A-Z]+");
        final Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    private boolean hasNumber(final String text) {
        final Pattern pattern = Pattern.compile("[0-9]+");
        final Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    /**
     * Runs before the view exists, so the host reference is already known by the time the next
     * button can be clicked.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // SignupActivity hosts this page too; only UpdateUserActivity turns pages.
        if (context instanceof UpdateUserActivity) updateUserActivity = (UpdateUserActivity) context;
    }


    /**
     * Applies an email check result to the field, with the same four steps as checkEmail's
     * onResult: hide the spinner, show the message only on failure, reset the animation flag, then
     * set the valid state and re-enable the field.
     */
    public void onDataReceived(Boolean success, String message) {
        Log.i(TAG, "onDataReceived: success: "+success);
        prog.setVisibility(View.GONE);
        email.setError(success ? null : message);
        email.animationStarted = false;
        email.setIsValid(success);
        email.setEnabled(true);
    }

    /**
     * On losing focus, the email field starts a server check, while a passcode field gets an error
     * if its score is below 4 and is marked valid otherwise. On gaining focus, the passcode fields
     * clear their error; the email field clears its error on any focus change.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i(TAG, "onFocusChange: verify_password.getEditText(): "+v.equals(verify_password.getEditText()));
        Log.i(TAG, "onFocusChange: email: "+v.equals(email.getEditText()));
        if (v.equals(email.getEditText())) {
            email.setError(null);
            if (!hasFocus) {
                checkEmail();
            }
        } else if (v.equals(password.getEditText())) {
            if (!hasFocus) {
                progress.setVisibility(View.GONE);
                if (passwordValidation(password.getText()) < 4)
                    password.setError(getString(R.string.passwordNotStrong));
                else {
                    password.setIsValid(true);
                }
            } else {
                password.setError(null);
            }
        } else if (v.equals(verify_password.getEditText())) {
            if (!hasFocus) {
                progress.setVisibility(View.GONE);
                if (passwordValidation(verify_password.getText()) < 4)
                    verify_password.setError(getString(R.string.passwordNotStrong));
                else
                    verify_password.setIsValid(true);
            } else
                verify_password.setError(null);
        }

    }

    /**
     * Server check for accounts signed in through "gm" or "fb", using the shared helper with its
     * flag cleared. Any failure, cancel or error shows a dialog that cannot be cancelled, and its
     * OK button finishes the whole activity.
     */
    void checkFBorGmUserExist(){
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Checking if user exists");
        progressDialog.show();
        mHelper.setFlag("");
        mHelper.emailValidate((AppCompatActivity) getActivity(), new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject response) {
                String code = Utils.getValue(response, "CODE");
                String message = Utils.getValue(response, "MESSAGE");
                // A CODE of "0" means success; any other code shows the server's MESSAGE in the
                // dialog.
                Boolean success = code.equals("0");
                if (!success) {
                    new AlertDialog.Builder(getActivity()).setTitle(R.string.something_went_wrong).
                            setMessage(message).setCancelable(false).
                            setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().finish();
                                }
                            })
                            .create().show();
                }
                // Dismissed on both outcomes, so the progress dialog closes whether or not the
                // failure dialog is shown.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel: ");
                progressDialog.dismiss();
                new AlertDialog.Builder(getActivity()).setTitle(R.string.something_went_wrong).
                        setMessage(getString(R.string.canceled_by_user)).setCancelable(false).
                        setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        })
                        .create().show();
            }

            @Override
            public void onError(Spanned error) {
                Log.i(TAG, "onError: ");
                progressDialog.dismiss();
                new AlertDialog.Builder(getActivity()).setTitle(R.string.something_went_wrong).
                        setMessage(error).setCancelable(false).
                        setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        })
                        .create().show();
            }
        });
    }

    /**
     * Checks the address locally first and contacts the server only when that passes. It uses a
     * separate helper with flag "e", login type "em" and an empty token, so the shared helper is
     * not changed by the check.
     */
    void checkEmail() {
        final String emailText = email.getText();
        if (!Utils.isValidEmailAddress(emailText) || emailText.isEmpty()) {
            email.setError(getString(R.string.invalidPassword));
            return;
        }
        // The spinner shown here is hidden again in each of the three callbacks.
        prog.setVisibility(View.VISIBLE);
        final UpdateUserHelper helper = new UpdateUserHelper();
        helper.setFlag("e");
        helper.setEmail(email.getText());
        helper.setInputToken("");
        helper.setLoginType("em");
        helper.emailValidate((AppCompatActivity) getActivity(), new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject response) {
                Log.i(TAG, "onResult: ");
                String code = Utils.getValue(response, "CODE");
                String message = Utils.getValue(response, "MESSAGE");
                // As in checkFBorGmUserExist, "0" is success. The result sets the field's valid
                // state, and that state is what the next button tests with isValid.
                Boolean success = code.equals("0");
                prog.setVisibility(View.GONE);
                email.setError(success ? null : message);
                email.animationStarted = false;
                email.setIsValid(success);
                email.setEnabled(true);
            }

            // A cancelled check counts as invalid, so the next button will not proceed until a
            // later check succeeds.
            @Override
            public void onCancel() {
                Log.i(TAG, "onCancel: ");
                prog.setVisibility(View.GONE);
                email.setError(getString(R.string.errorMsg));
                email.animationStarted = false;
                email.setIsValid(false);
                email.setEnabled(true);
            }

            @Override
            public void onError(Spanned error) {
                Log.i(TAG, "onError: ");
                prog.setVisibility(View.GONE);
                email.setError(String.valueOf(error));
                email.animationStarted = false;
                email.setIsValid(false);
                email.setEnabled(true);
            }
        });
        // The field is disabled after the request is issued and stays disabled until a callback
        // re-enables it, so its text cannot change while the check is still pending.
        email.setDefaultIndicatorBitmap();
        email.setEnabled(false);
    }


    /**
     * Builds the five-row instruction list shown by InstructionClickListener. Each row shows a
     * rule text and an icon that pops in with an animation.
     */
    private class InstructionAdaptor extends RecyclerView.Adapter<InstructionAdaptor.InstructionHolder> {
        private final String[] items = new String[]{getString(R.string.passwordLength), getString(R.string.upperCase), getString(R.string.lowerCase), getString(R.string.symbols), getString(R.string.numberInPassword)};
        private final String password;
        /**
         * Both bitmaps are decoded once per adapter and shared by all rows instead of being
         * decoded on every bind.
         */
        private final Bitmap successBitmap;
        private final Bitmap failedBitmap;

        InstructionAdaptor(final String password) {
            this.password = password;
            successBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_success_img);
            failedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fail_img);
        }

        @NonNull
        @Override
        public InstructionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new InstructionHolder(LayoutInflater.from(getActivity()).inflate(R.layout.instruction_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull final InstructionHolder holder, int position) {
            holder.textView.setText(items[position]);

            final boolean isValid = hasNumber(password);
            animateIndicator(holder.icon, isValid, position);
        }

        private void animateIndicator(ImageView imageView, boolean isValid, int position) {
            // The rows are staggered by 200 ms each, so row 0 starts at 200 ms and row 4 at 1000
            // ms. Each animation runs scale and alpha through 0.5, 0.25 and 1.0 together over 200
            // ms.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator x = ObjectAnimator.ofFloat(imageView, View.SCALE_X, 0.5f, 0.25f, 1.0f);
                    ObjectAnimator y = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, 0.5f, 0.25f, 1.0f);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, View.ALPHA, 0.5f, 0.25f, 1.0f);

                    AnimatorSet set = new AnimatorSet();
                    set.setDuration(200);
                    set.playTogether(x, y, alpha);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);

                            // The bitmap is chosen when the animation starts, so the icon appears
                            // at the same moment its pop animation begins.
                            imageView.setImageBitmap(!isValid ? failedBitmap : successBitmap);
                        }
                    });
                    set.setInterpolator(new AccelerateDecelerateInterpolator());
                    set.start();
                }
            }, (1 + position) * 200);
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
     * Shows the instruction dialog for a given text field, evaluating the text as it stands at the
     * moment of the click.
     */
    private class InstructionClickListener implements View.OnClickListener {
        final TextInputEditText textInputEditText;

        private InstructionClickListener(TextInputEditText textInputEditText) {
            this.textInputEditText = textInputEditText;
        }


        @Override
        public void onClick(View v) {

            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The soft keyboard is hidden first so that it does not cover the dialog.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // The text is trimmed before checking, so leading and trailing spaces are not counted
            // in the result.
            final String password = textInputEditText.getText().toString().trim();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.instruction_recyclerview, null);
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(new InstructionAdaptor(password));

            builder.setTitle(R.string.instructions);
            builder.setView(view);
            builder.setIcon(R.drawable.ic_action_info);
            // A null listener means the dismiss button just closes the dialog.
            builder.setPositiveButton(R.string.dismiss, null);
            builder.create().show();

        }
    }

}
