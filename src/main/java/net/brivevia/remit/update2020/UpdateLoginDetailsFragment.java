/*
 * Shows the email form for the login setup. A tap on the button checks that the email is not empty
 * and copies it into the shared helper. About half a second later, a dialog asks the user to
 * confirm the address. Send calls verifyEmail on the host UpdateLoginDetail, which starts the
 * server request; Edit closes the dialog and leaves the form as it was.
 */
package net.brivevia.remit.update2020;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;

public class UpdateLoginDetailsFragment extends Fragment {
    private EditText email;
    private Button send_code_btn;
    /**
     * Set in onAttach by a cast, so the host must be an UpdateLoginDetail, or attaching throws
     * ClassCastException.
     */
    UpdateLoginDetail updateLoginDetail;
    private UpdateUserHelper mHelper;

    /**
     * The framework recreates the fragment through this one; onCreate then reads the helper back
     * from the arguments newInstance set.
     */
    public UpdateLoginDetailsFragment() {
    }

    /**
     * Sets the helper directly for immediate use; newInstance also puts it in the arguments so it
     * can be restored after recreation.
     */
    public UpdateLoginDetailsFragment(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }

    private View view;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        updateLoginDetail = (UpdateLoginDetail) context;
    }

    /**
     * Use this instead of a constructor so the helper is in the arguments that onCreate reads.
     */
    public static UpdateLoginDetailsFragment newInstance(UpdateUserHelper mHelper) {
        Bundle args = new Bundle();
        args.putParcelable("UpdateUserHelper", mHelper);
        UpdateLoginDetailsFragment fragment = new UpdateLoginDetailsFragment(mHelper);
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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_update_login_details, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        email = view.findViewById(R.id.email_address);
        send_code_btn = view.findViewById(R.id.update_next_btn);
        send_code_btn.setOnClickListener(view1 -> {
            email.setError(null);
            // Only an empty field is rejected, so whitespace or a malformed address still goes on
            // to the confirmation dialog.
            if (email.getText().toString().isEmpty()) {
                email.setError(getString(R.string.provide_email));
                return;
            }
            // The dialog appears 500 ms after the tap, unless the screen has been left by then. The
            // email is read again when Send is pressed, and the request goes out with an empty
            // customer id.
            email.postDelayed(() -> { if (isAdded()) new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(Html.fromHtml(getString(R.string.is_this_your_email_address)
                            + " <b><big>" + email.getText() + "</big></b><br>" + getString(R.string.otp_six_digit_code_send)))
                    .setIcon(R.drawable.ic_action_info)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.send), (dialog, which)
                            -> updateLoginDetail.verifyEmail(UpdateLoginDetail.FLAG_VERIFY_EMAIL, email.getText().toString(), ""))
                    .setNegativeButton(getString(R.string.edit), null)
                    .create()
                    .show(); }, 500L);

            // The helper gets the email at tap time, before the dialog appears, so choosing Edit
            // does not undo it.
            mHelper.setEmail(email.getText().toString());
        });
    }
}
