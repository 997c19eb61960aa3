/*
 * Collects a four-digit passcode from an on-screen keypad and reports it to a
 * PasscodeCompleteListener. Each digit key appends its text to passcode and fills the next pin
 * image, and a key that is not a TextView removes the last digit and clears its pin. The public
 * inputEnabled flag gates every key press: the fragment turns it off once four digits are in, and
 * LoginUserActivity toggles it around the server call. reset, setMessage and setErrorMessage let
 * the host clear the pins and show status text.
 */
package net.brivevia.remit.login;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.utils.Utils;

public class PassCodeFragment extends Fragment {

    private static final String TAG = "PassCodeFragment";
    private static final String KEY_EMAIL = "email";
    private LinearLayout passCodeHolder;
    private LinearLayout numberPadHolder;
    /**
     * Pin images in display order; index 0 is the first digit.
     */
    private ArrayList<AppCompatImageView> pins;
    private AppCompatImageView pinOne;
    private AppCompatImageView pinTwo;
    private AppCompatImageView pinThree;
    private AppCompatImageView pinFour;
    /**
     * Digits typed so far, 0 to 4 characters; its length decides which pin is filled or cleared.
     */
    private String passcode = "";
    private TextView msgBox;
    /**
     * Set by the host through setPasscodeCompleteListener; with none set, four digits are
     * collected but nothing is reported.
     */
    private PasscodeCompleteListener passcodeCompleteListener;
    /**
     * Starts false, so keys are ignored until onViewCreated finishes wiring the view.
     */
    public boolean inputEnabled = false;

    public static PassCodeFragment newInstance(String email) {
        Bundle args = new Bundle();
        // The email is kept in the arguments bundle so it survives fragment re-creation.
        args.putString(KEY_EMAIL, email);
        PassCodeFragment fragment = new PassCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pass_code, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArguments().getString(KEY_EMAIL);
        passCodeHolder = view.findViewById(R.id.passCodeHolder);
        numberPadHolder = view.findViewById(R.id.numberPadHolder);
        msgBox = view.findViewById(R.id.msgBox);
        pinOne = view.findViewById(R.id.pinOne);
        pinTwo = view.findViewById(R.id.pinTwo);
        pinThree = view.findViewById(R.id.pinThree);
        pinFour = view.findViewById(R.id.pinFour);
        pins = new ArrayList<>();
        pins.add(pinOne);
        pins.add(pinTwo);
        pins.add(pinThree);
        pins.add(pinFour);
        // Each key gets its own listener instance, but all share the fragment's passcode and
        // inputEnabled state.
        view.findViewById(R.id.btn_one).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_two).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_three).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_four).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_five).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_six).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_seven).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_eight).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_nine).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.btn_zero).setOnClickListener(new KeyPadClickListener());
        view.findViewById(R.id.register_next_btn).setOnClickListener(new KeyPadClickListener());
        animateKeyBoard();
        setMessage(getString(R.string.enter_4_digit_passcode));
        // Input is enabled only as the last step, after pins and keys are bound.
        inputEnabled = true;
    }

    private void animateKeyBoard() {
        // The keypad slides up from an offset of Utils.dpIntoPx(80) to its resting place over 200
        // ms.
        int startPoint = Utils.dpIntoPx(80);
        ObjectAnimator animator = ObjectAnimator.ofFloat(numberPadHolder, View.TRANSLATION_Y, startPoint, 0);
        animator.setDuration(200);
        animator.start();
    }

    private void setSelected(int pos) {
        // Takes a 1-based count: after the second digit passcode.length() is 2, so pins.get(1),
        // the second pin, is filled.
        AppCompatImageView imageView = pins.get(pos - 1);
        if (imageView != null)
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_def_selected));
    }

    private void setUnSelected(int pos) {
        // Takes a 0-based index, unlike setSelected: deleting back to one digit leaves
        // passcode.length() at 1, so pins.get(1), the second pin, is cleared.
        AppCompatImageView imageView = pins.get(pos);
        if (imageView != null)
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_def_unselected));
    }

    /**
     * Empties the passcode, re-enables input and clears all four pins; the host calls it after
     * each failed or cancelled attempt.
     */
    public void reset() {

        passcode = "";
        inputEnabled = true;

        for (int i = 0; i < pins.size(); i++) {
            setUnSelected(i);
        }
    }

    public void setMessage(String msg) {
        animateMessageBox();
        // Normal messages use a fixed grey, while error messages use the error_msg_color resource.
        msgBox.setTextColor(Color.parseColor("#727272"));
        msgBox.setText(msg);

    }

    public void setErrorMessage(String errorMessage) {
        animateMessageBox();
        msgBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_msg_color));
        msgBox.setText(errorMessage);
    }

    /**
     * Overload for styled text such as Html.fromHtml output.
     */
    public void setErrorMessage(Spanned errorMessage) {
        animateMessageBox();
        msgBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_msg_color));
        msgBox.setText(errorMessage);
    }

    private void animateMessageBox() {
        // Each message bounces up from Utils.dpIntoPx(50) over 200 ms, so every new message
        // replays the motion.
        int startPoint = Utils.dpIntoPx(50);
        ObjectAnimator animator = ObjectAnimator.ofFloat(msgBox, View.TRANSLATION_Y, startPoint, 0);
        animator.setDuration(200);
        animator.setInterpolator(new BounceInterpolator());
        animator.start();
    }

    public void setPasscodeCompleteListener(PasscodeCompleteListener passcodeCompleteListener) {
        this.passcodeCompleteListener = passcodeCompleteListener;
    }

    public interface PasscodeCompleteListener {
        void onComplete(String passCode);
    }

    private class KeyPadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // While inputEnabled is false, all keys are ignored, including delete.
            if (!inputEnabled)
                return;
            // A TextView key appends its displayed text to passcode.
            if (view instanceof TextView) {
                // Digits beyond the fourth are dropped.
                if (passcode.length() < 4) {
                    passcode += ((TextView) view).getText().toString();
                    setSelected(passcode.length());
                    inputEnabled = true;
                }
                // Input is disabled before the 500 ms delay, so no further key can change passcode
                // before run() reads it.
                if (passcodeCompleteListener != null && passcode.length() == 4) {
                    inputEnabled = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passcodeCompleteListener.onComplete(passcode);
                        }
                    }, 500);
                }
            } else {
                // Delete on an empty passcode does nothing.
                if (passcode.length() < 1)
                    return;
                passcode = passcode.substring(0, passcode.length() - 1);
                setUnSelected(passcode.length());
            }
        }
    }


}
