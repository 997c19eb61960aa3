/*
 * Collects the OTP and customer ID and passes them to the hosting OtpActivity, which sends the
 * request and moves the flow on. The resend link asks the activity to repeat the email step with
 * its stored address.
 */
package net.brivevia.remit.otp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import net.brivevia.remit.R;

public class OtpFragment extends Fragment {


    private static final String TAG = "OtpFragment";
    private TextInputEditText otp;
    private CardView nextBtn, cancelBtn;
    private TextView resendBtn;
    private TextInputEditText customerID;
    private OtpActivity otpActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casting here ties the fragment to OtpActivity; attaching it to any other host throws
        // ClassCastException.
        otpActivity = (OtpActivity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        otp = view.findViewById(R.id.otp);
        customerID = view.findViewById(R.id.customerID);
        nextBtn = view.findViewById(R.id.nextBtn);
        cancelBtn = view.findViewById(R.id.cancelBtn);
        resendBtn = view.findViewById(R.id.resendBtn);

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otpActivity.resendOTP();

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NO API CALL.
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Clears earlier errors first. The OTP is checked before the customer ID, so when
                // both are empty only the OTP field is flagged.
                otp.setError(null);
                customerID.setError(null);
                if (otp.getText().toString().isEmpty()) {
                    otp.setError(getString(R.string.enterotp));
                    return;
                }
                if (customerID.getText().toString().isEmpty()) {
                    customerID.setError(getString(R.string.customerid));
                    return;
                }

                // The request starts 500 ms after the tap and reads both fields only when the
                // runnable runs; each tap in that window queues its own call.
                otp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // FLAG_VERIFY_OTP makes callApi's success path show the passcode screen.
                        otpActivity.verifyOtp(OtpActivity.FLAG_VERIFY_OTP, otp.getText().toString(), customerID.getText().toString());
                    }
                }, 500);

            }
        });
    }
}
