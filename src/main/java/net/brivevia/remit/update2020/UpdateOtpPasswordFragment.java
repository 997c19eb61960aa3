/*
 * Implements a four-digit passcode keypad. Digit buttons add their label to passcode and fill one
 * pin image per digit, and the back button removes the last digit. When the fourth digit arrives,
 * input is locked and half a second later the code goes to the registered PasscodeCompleteListener
 * and to the helper. After that the host controls the pad through reset, setMessage and
 * setErrorMessage.
 */
package net.brivevia.remit.update2020;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.utils.Utils;

public class UpdateOtpPasswordFragment extends Fragment {
    private static final String TAG = "UpdateOtpPasswordFragment";
    private static final String KEY_EMAIL = "email";
    private UpdateUserHelper mHelper;
    private View view;
    private ImageView next_btn;
    private LinearLayout passCodeHolder, numberPadHolder;
    private TextView msgBox;
    private AppCompatImageView pinOne, pinTwo, pinThree, pinFour;
    /**
     * Holds the four pin images in screen order, so a digit count maps straight to a position in
     * the list.
     */
    private ArrayList<AppCompatImageView> pins;
    private PasscodeCompleteListener passcodeCompleteListener;
    /**
     * Holds the digits typed so far, from zero to four characters; reset empties it.
     */
    private String passcode = "";

    /**
     * inputEnabled gates all keypad input. It is false from the moment an entry completes until reset()
     * or onViewCreated sets it back.
     */
    public boolean inputEnabled = false;

    /**
     * The framework recreates the fragment through this one; onCreate then reads the helper back
     * from the arguments newInstance set.
     */
    public UpdateOtpPasswordFragment() {
    }

    public UpdateOtpPasswordFragment(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }

    public static UpdateOtpPasswordFragment newInstance(UpdateUserHelper mHelper) {
        Bundle args = new Bundle();
        args.putParcelable("UpdateUserHelper", mHelper);
        UpdateOtpPasswordFragment fragment = new UpdateOtpPasswordFragment(mHelper);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHelper = getArguments().getParcelable("UpdateUserHelper");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update_otp_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getArguments().getString(KEY_EMAIL);
        passCodeHolder = view.findViewById(R.id.passCodeHolder);
        numberPadHolder = view.findViewById(R.id.numberPadHolder);
        msgBox = view.findViewById(R.id.msgBox1);
        pinOne = view.findViewById(R.id.pinOne);
        pinTwo = view.findViewById(R.id.pinTwo);
        pinThree = view.findViewById(R.id.pinThree);
        pinFour = view.findViewById(R.id.pinFour);
        pins = new ArrayList<>();
        pins.add(pinOne);
        pins.add(pinTwo);
        pins.add(pinThree);
        pins.add(pinFour);

        // Each button gets its own listener object, but all of them share this fragment's passcode
        // and inputEnabled.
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
        // onClick tells keys apart by type: a TextView adds its text as a digit, and any other
        // view deletes. This button is handled as delete only while it is not a TextView.
        view.findViewById(R.id.register_back_btn).setOnClickListener(new KeyPadClickListener());
        animateKeyBoard();
        setMessage(getString(R.string.enter_4_digit_passcode));
        // Input opens only after the pins and listeners are in place, so a tap cannot arrive
        // before pins exists.
        inputEnabled = true;
    }

    private void animateKeyBoard() {
        // The pad slides up from 80 dp below its final place over 200 ms.
        int startPoint = Utils.dpIntoPx(80);
        ObjectAnimator anim = ObjectAnimator.ofFloat(numberPadHolder, View.TRANSLATION_Y,
                startPoint, 0);
        anim.setDuration(200);
        anim.start();
    }

    /**
     * Takes a 1-based count: after the third digit the length is 3, which fills index 2, the third
     * pin.
     */
    private void setSelected(int num) {
        AppCompatImageView iv = pins.get(num - 1);
        if (iv != null) {
            iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_def_selected));
        }
    }

    /**
     * Takes a 0-based index: deleting from "123" leaves length 2, which clears index 2, the third
     * pin that was just emptied.
     */
    private void setUnSelected(int num) {
        AppCompatImageView iv = pins.get(num);
        if (iv != null) {
            iv.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.tab_def_unselected));
        }
    }

    /**
     * Clears the digits and all four pins and opens input again. It uses pins, so it can only be
     * called after onViewCreated.
     */
    public void reset() {
        passcode = "";
        inputEnabled = true;
        for (int i = 0; i < pins.size(); i++) {
            setUnSelected(i);
        }
    }

    /**
     * Shows a neutral prompt in grey; setErrorMessage uses the error color instead, and both
     * bounce the box into view.
     */
    public void setMessage(String msg) {
        animateMessageBox();
        msgBox.setTextColor(Color.parseColor("#727272"));
        msgBox.setText(msg);
    }

    public void setErrorMessage(String msg) {
        animateMessageBox();
        msgBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_msg_color));
        msgBox.setText(msg);
    }

    /**
     * Same as the String version, for messages that carry formatting.
     */
    public void setErrorMessage(Spanned msg) {
        animateMessageBox();
        msgBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.error_msg_color));
        msgBox.setText(msg);
    }

    private void animateMessageBox() {

        // The message box starts 50 dp lower and bounces into place over 200 ms.
        int startPoint = Utils.dpIntoPx(50);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(msgBox, View.TRANSLATION_Y,
                startPoint, 0);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new BounceInterpolator());
        objectAnimator.start();
    }


    private class KeyPadClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Blocks every key while locked, both during the 500 ms wait before the hand-off and
            // while the host is handling an entry.
            if (!inputEnabled) {
                return;
            }
            if (view instanceof TextView) {
                // Once four digits are held, more digit taps are ignored.
                if (passcode.length() < 4) {
                    passcode = passcode + ((TextView) view).getText().toString();
                    setSelected(passcode.length());
                    inputEnabled = true;
                }
                // With no listener set, a full entry locks nothing and is never handed off.
                if (passcodeCompleteListener != null && passcode.length() == 4) {
                    inputEnabled = false;
                    // The delay lets the fourth pin show before the hand-off, and passcode is read
                    // when the Runnable runs rather than when the tap happens.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passcodeCompleteListener.onComplete(passcode);
                            mHelper.setPassword(passcode);
                        }
                    }, 500L);
                }

            } else {
                // Deleting with no digits does nothing.
                if (passcode.length() < 1) {
                    return;
                } else {
                    passcode = passcode.substring(0, passcode.length() - 1);
                    setUnSelected(passcode.length());
                }
            }
        }
    }

    /**
     * Called once for each completed four-digit entry, on the main thread, after the 500 ms delay.
     */
    public interface PasscodeCompleteListener {
        void onComplete(String passcode);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setPasscodeCompleteListener(PasscodeCompleteListener passcodeCompleteListener) {
        this.passcodeCompleteListener = passcodeCompleteListener;
    }
}
