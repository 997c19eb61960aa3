/*
 * Runs a full-screen, non-cancelable dialog where the user enters a 6-character verification code
 * and sends it to the `CheckMemberID` SOAP operation. A tap on Verify checks the code's length,
 * then `verifyUser` runs an AsyncTask that builds a signed request on a worker thread and handles
 * the reply on the main thread. The flag `isVerified`, shared by the button listener and the reply
 * handler, decides what the same button does next. Before verification the button submits the
 * code; after a reply with `CODE` "0" it logs the user out and closes the dialog. Skip only
 * dismisses.
 */
package net.brivevia.remit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VerificationFragment extends DialogFragment {

    private static final String TAG = "LoadingFrag";
    private AppCompatActivity activity;
    private TextView verifyBtn;
    private TextView skip;
    private AppCompatImageView statusImage;
    private TextInputEditText verificationCode;
    /**
     * Stays false until the server answers with `CODE` "0". While false, the Verify button submits
     * the code; once true, the same button performs logout.
     */
    private boolean isVerified = false;
    private TextInputLayout verifyCodeLayout;
    private TextView title;

    public VerificationFragment() {
        // Required empty public constructor
    }

    /**
     * The Bundle is empty and nothing in this class reads arguments; it only gives the fragment an
     * arguments object.
     */
    public static VerificationFragment newInstance() {
        Bundle args = new Bundle();
        VerificationFragment fragment = new VerificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // With cancel disabled, back presses and outside taps do nothing, so only the Skip button
        // or the post-verification button closes the dialog.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws `ClassCastException` if the host is not an `AppCompatActivity`. The
        // stored activity is later passed to logout.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            // The attributes object belongs to the window itself, so setting `windowAnimations` on
            // it applies the style's enter and exit animations.
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.windowAnimations = R.style.dialogFragmentThemeBottom;
            // The ARGB colour has a low alpha, so the screen behind shows through dimmed around
            // the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30000000")));
            // Done in `onStart` because the dialog's window exists by then. `MATCH_PARENT` in both
            // directions makes the dialog cover the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `attachToRoot` is false because the DialogFragment adds the returned view to its dialog
        // itself.
        return inflater.inflate(R.layout.fragment_verification, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        verifyBtn = view.findViewById(R.id.verifyBtn);
        verificationCode = view.findViewById(R.id.verificationCode);
        statusImage = view.findViewById(R.id.statusIcon);
        verifyCodeLayout = view.findViewById(R.id.verifyCodeLayout);
        skip = view.findViewById(R.id.skipBtn);
        title = view.findViewById(R.id.title);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isVerified) {
                    String code = verificationCode.getText().toString().trim();
                    // Only the trimmed length is checked, not the characters. For example,
                    // "abc123" passes, while " 12345 " trims to 5 and fails.
                    if (code.length() != 6) {
                        verifyCodeLayout.setError(getString(R.string.verifyy));
                        return;
                    }
                    else
                        verifyCodeLayout.setError(null);
                    verifyUser(code);
                } else {
                    // Reached only after a successful verification, when the button reads "login".
                    // Logging out first sends the user back through a fresh sign-in.
                    User.getCurrentUser(activity).logout(activity);
                    dismiss();
                }
            }
        });
    }

    private void verifyUser(final String code) {
        // `onPreExecute` and `onPostExecute` run on the main thread, and `doInBackground` runs on
        // a worker thread, so the view changes stay out of the network step.
        new AsyncTask<Void, Void, SoapObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading(true);
            }

            @Override
            protected SoapObject doInBackground(Void... voids) {
                User user = User.getCurrentUser(getContext());
                SoapObject request = new SoapObject(Webservice.NAMESPACE, Webservice.CheckMemberID);
                request.addProperty("AGENT_CODE", Webservice.AGENT_CODE);
                request.addProperty("USER_ID", Webservice.USER_ID);
                request.addProperty("Lang_Code", Webservice.Lang_Code);
                request.addProperty("Member_ID_Verification_Code", code);
                request.addProperty("Customer_Email", user.getUserLoginId());

                // The hash input joins agent code, user id, language code, entered code, login id
                // and API password in that fixed order with no separators. Reordering or adding a
                // field yields a different SHA result in the `SIGNATURE` property.
                String authentication_key = Webservice.AGENT_CODE + Webservice.USER_ID + Webservice.Lang_Code + code + user.getUserLoginId() + Webservice.API_PASSWORD;
                String signature = Utils.sha(authentication_key);
                request.addProperty("SIGNATURE", signature);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // This ksoap2 flag shapes the envelope the way .NET ASMX services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE ht = new HttpTransportSE(Webservice.URL);
                // When set, the transport keeps dumps of the request and response.
                ht.debug = Webservice.DEBUG;

                try {
                    ht.call(Webservice.getSoapAction(Webservice.CheckMemberID), envelope);
                    // Any transport, parsing or cast exception is printed and turned into a null
                    // response for `onPostExecute`.
                    return (SoapObject) envelope.getResponse();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SoapObject response) {
                super.onPostExecute(response);
                // A fragment detached meanwhile, e.g. by a rotation, has no screen to show it on.
                if (!isAdded()) return;
                showLoading(false);
                String code = Utils.getValue(response, "CODE");

                // Only the exact string "0" counts as success; every other code goes to the error
                // branch.
                if (code.equals("0")) {
                    title.setText(R.string.successverrify);
                    verifyBtn.setText(R.string.login);
                    isVerified = true;
                    skip.setVisibility(View.GONE);
                    statusImage.setImageDrawable(ActivityCompat.getDrawable(getActivity(), R.drawable.ic_success_img));
                    // Records on the current `User` that KYC is completed, so other screens
                    // reading that state see the verified status.
                    User.getCurrentUser(getContext()).setKycCompleted(getActivity());
                    verifyCodeLayout.setVisibility(View.GONE);
                } else {
                    (new AlertDialog.Builder(getActivity()))
                            .setTitle(getString(R.string.errorTitle))
                            .setMessage(Utils.getValue(response, "MESSAGE"))
                            .setPositiveButton("OK", null)
                            .create()
                            .show();
                    // Keeps the button in submit mode, so the user can correct the code and retry.
                    isVerified = false;
                }

            }
        }.execute();
    }

    /**
     * Disabling the input, the button and Skip while a request is in flight stops a second request
     * or a dismissal from starting mid-call. The labels are fixed English text rather than
     * resources.
     */
    private void showLoading(Boolean show) {
        verificationCode.setEnabled(!show);
        verifyBtn.setText(show ? "Verifying.." : "Verify");
        verifyBtn.setEnabled(!show);
        skip.setEnabled(!show);
    }
}
