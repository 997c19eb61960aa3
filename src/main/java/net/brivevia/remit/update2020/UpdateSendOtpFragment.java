/*
 * Collects a six-digit code and hands it, with the customer id, to the hosting UpdateLoginDetail
 * activity for checking; resending is delegated to the host as well. The host comes from the
 * context in onAttach, so this fragment works only inside that activity. The helper, when given,
 * only adds the email to the prompt.
 */
package net.brivevia.remit.update2020;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;

/**
 * Second screen of the new-member flow: the 6-digit code mailed by CustomerEmailVerification is
 * typed here and checked with UpdateLoginDetail.verifyOtp (flag "w"). On success UpdateLoginDetail
 * moves on to the passcode screen. Resend asks for a new code.
 */
public class UpdateSendOtpFragment extends Fragment {

    /**
     * The cast in onAttach throws ClassCastException under any other host.
     */
    private UpdateLoginDetail updateLoginDetail;
    private UpdateUserHelper mHelper;

    /**
     * Used when the framework re-creates the fragment. mHelper is then null, and the prompt leaves
     * out the email.
     */
    public UpdateSendOtpFragment() {
    }

    public UpdateSendOtpFragment(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        updateLoginDetail = (UpdateLoginDetail) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_send_otp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText otp = view.findViewById(R.id.otp_code);
        TextView message = view.findViewById(R.id.otp_message);
        // With a helper the prompt gets a second line holding the email.
        message.setText(mHelper == null ? getString(R.string.enterotp) : getString(R.string.enterotp) + "\n" + mHelper.getEmail());
        view.findViewById(R.id.otp_verify_btn).setOnClickListener(v -> {
            String code = otp.getText().toString().trim();
            // Only the trimmed length is checked here. For example, " 123456 " passes as "123456",
            // while "12345" shows the error and sends nothing.
            if (code.length() != 6) {
                otp.setError(getString(R.string.verifyy));
                return;
            }
            updateLoginDetail.verifyOtp(UpdateLoginDetail.FLAG_VERIFY_OTP, code, updateLoginDetail.getCustomerId());
        });
        view.findViewById(R.id.otp_resend).setOnClickListener(v -> updateLoginDetail.resendOTP());
    }
}
