/*
 * Shows a full-screen dialog that cannot be cancelled and that confirms a money transfer, using
 * the SendMoney object passed in its arguments. newInstance stores that object in a Bundle,
 * onCreateDialog and onStart shape the window, and onViewCreated reads the object back. It then
 * fills the text views with HTML built from string resources, the transfer's fields and the
 * current User. Small helpers wrap text in font tags or turn an amount string into a double before
 * it is shown. Tapping the change-name text opens a PdfReaderFragment as a child dialog, and the
 * home view finishes the host activity.
 */
package net.brivevia.remit.sendmoney;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

import net.brivevia.remit.PdfReaderFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.singleton.User;

public class ConfirmSendFragment extends DialogFragment {


    /**
     * Read from the arguments in onViewCreated, so it is null until the view has been created.
     */
    private SendMoney sendMoney;
    private TextView changeName;
    private TextView openingTime;
    private TextView confirmMsg;
    private TextView end_date_;
    private TextView start_date_;

    private static final String TAG = "ConfirmSendFragment";

    /**
     * Putting the object in the arguments Bundle lets it survive fragment recreation, which a
     * constructor parameter would not. The key must match the one read in onViewCreated.
     */
    public static ConfirmSendFragment newInstance(SendMoney sendMoney) {
        Bundle args = new Bundle();
        args.putParcelable("SendMoney", sendMoney);
        ConfirmSendFragment fragment = new ConfirmSendFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_confirm_send, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requesting the no-title feature has to happen before the dialog's content is set, so it
        // is done here while the dialog is new.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not dismiss the dialog, so the home view is the way
        // out.
        setCancelable(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                // Done in onStart, once the dialog window exists, so that a transparent background
                // and a full-screen size replace the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmMsg = view.findViewById(R.id.confirmMsg);
        changeName = view.findViewById(R.id.changeName);

        openingTime = view.findViewById(R.id.openingTime);
        end_date_ = view.findViewById(R.id.end_date_);
        start_date_ = view.findViewById(R.id.start_date_);
        // Assumes the fragment was built through newInstance; without arguments getArguments()
        // returns null and this line throws.
        sendMoney = getArguments().getParcelable("SendMoney");
        User sUser = User.getCurrentUser(getActivity());
        String appName = getString(R.string.app_name);
        // The total is parsed with convertToDouble and formatted through MessageFormat's {0},
        // which applies locale number grouping. For example, "12,500" parses to 12500.0 and is
        // shown again with grouping.
        Spanned spanned = Html.fromHtml(getString(R.string.sending) + getColoredText(sendMoney.getReceiverName()) + getString(R.string.with) + appName + ". <br><br>" + getString(R.string.process_transaction) + getString(R.string.transaction_ID) + " " + sendMoney.getTranno() + coloredText("#cc0000", "12", getString(R.string.not_refrence_number)) + getString(R.string.require_amt) + sendMoney.getSendercurrency() + " " + getColoredText(MessageFormat.format("{0}", convertToDouble(sendMoney.getTotalPay()))) + " </big> <br><br>" + coloredText("#cc0000", "14", getString(R.string.using_yucho_bank_atm) + "<br><br>") + getString(R.string.code) + getString(R.string.account_nu) + getString(R.string.account_namee) + coloredText("#cc0000", "14", getString(R.string.other_bank)) + getString(R.string.branch) + coloredText("#cc0000", "12", getString(R.string.search)) + getString(R.string.branch_account_no) + getString(R.string.branch_account_type) + getString(R.string.account_nme) + getString(R.string.depositor_name) + " " + sUser.getCustomerID() + sUser.getLastName() + "<br><br>" + getString(R.string.assign_depositor));
        confirmMsg.setText(spanned);

        changeName.setText(Html.fromHtml(getString(R.string.changeName) + "<br>"));


        openingTime.setText(Html.fromHtml(coloredText("#cc0000", "12", getString(R.string.please_ensure_) + " <b>" + sendMoney.getDeadline() + "</b> " + "\n")));


        end_date_.setText(sendMoney.getCancelDate());
        start_date_.setText(sendMoney.getApp_label());
        // Uses the child fragment manager, so the PDF reader is tied to this dialog fragment's
        // lifecycle.
        changeName.setOnClickListener(v -> {
            PdfReaderFragment.newInstance().show(getChildFragmentManager(), "PDF_Reader");
        });

        view.findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole host activity, not just this dialog.
                getActivity().finish();
            }
        });
    }

    /**
     * Strips commas before parsing, so "1,234.50" gives 1234.5. A null, empty or non-numeric
     * string is caught and yields 0.
     */
    private double convertToDouble(String totalPay) {
        double valueUnFormat = 0;
        try {
            valueUnFormat = Double.parseDouble(totalPay.replace(",", ""));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return valueUnFormat;
    }

    private void openGuide() {

        AssetManager assetManager = getActivity().getAssets();
        File outFile = new File(getActivity().getFilesDir(), "yucho_change_name.pdf");
        InputStream input;
        OutputStream output;
        try {
            input = assetManager.open("yucho_change_name.pdf");

            output = getActivity().openFileOutput(outFile.getName(), Context.MODE_WORLD_READABLE);
            copyFile(input, output);
            input.close();
            output.flush();
            output.close();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + getActivity().getFilesDir() + "/yucho_change_name.pdf"), "application/pdf");
        startActivity(intent);
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in chunks of 1024 bytes until read returns -1. It neither flushes nor closes the
        // streams; the caller does that.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Inserts the value as is, so any markup it holds is rendered as HTML.
     */
    private String getColoredText(String value) {
        return "<font color='#009688'>" + value + "</font>";
    }

    private String getErrorColorText() {
        return "<font color='#b71c1c' size='8'> (This is not a reference no)</font>";
    }

    /**
     * The size attribute is written without quotes, so it must be a bare token such as "12".
     */
    private String coloredText(String color, String size, String value) {
        return "<font color='" + color + "'" + " size=" + size + ">" + value + "</font>";
    }

}
