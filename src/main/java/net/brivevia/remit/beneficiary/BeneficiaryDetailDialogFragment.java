/*
 * Shows one beneficiary in a bottom sheet: name, profile lines, country with its flag, and an
 * embedded ReportFragment filtered by receiver id. The Beneficiary comes from the arguments set by
 * newInstance. A send button, shown only when both user flags allow it, opens SendMoneyActivity.
 * It passes the beneficiary, a Calculator preset with the payout country, currency and ISO2 code,
 * a new SendMoney, and skip_beneficiary set to true.
 */
package net.brivevia.remit.beneficiary;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Locale;

import net.brivevia.remit.R;
import net.brivevia.remit.report.ReportFragment;
import net.brivevia.remit.sendmoney.SendMoneyActivity;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.Report;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

public class BeneficiaryDetailDialogFragment extends BottomSheetDialogFragment {

    private static final String ARG_BENEFICIARY = "beneficiary_details";
    private FloatingActionButton send;

    public static BeneficiaryDetailDialogFragment newInstance(Beneficiary beneficiary) {
        BeneficiaryDetailDialogFragment fragment = new BeneficiaryDetailDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_BENEFICIARY, beneficiary);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stretches the sheet's window to fill the screen in both directions; this is skipped when
     * there is no dialog or window.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beneficiary_list_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView profileDetails = view.findViewById(R.id.profileDetails);
        TextView country = view.findViewById(R.id.country);
        send = view.findViewById(R.id.send);
        TextView name = view.findViewById(R.id.name);

        TextView title = view.findViewById(R.id.title);

        Beneficiary beneficiary = getArguments().getParcelable(ARG_BENEFICIARY);
        // Runs of characters matched by the pattern are removed, and the result is used for both
        // the title and the transaction label.
        String receiverName = beneficiary.getReceiverName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
        title.setText(receiverName);
        name.setText(getString(R.string.transactionWith) + " " + receiverName);
        // The user lookup needs the host activity, so the send button is set up only while the
        // fragment is attached.
        if (isAdded()) {
            final User currentUser = User.getCurrentUser(getActivity());
            // The send flag must equal lowercase "y" exactly, while the customer flag is compared
            // ignoring case; for example, a send flag of "Y" hides the button.
            boolean sendAllow = currentUser.getIsSendEnabled().equals("y");
            send.setVisibility(sendAllow && currentUser.getCustomerDisableEnable().equalsIgnoreCase("y")? View.VISIBLE : View.GONE);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Calculator calculator = new Calculator();
                    calculator.setPayoutCountry(beneficiary.getReceiver_county());
                    calculator.setPayoutCurrency(beneficiary.getCurrencyCode());
                    calculator.setPayoutCountryISO2(beneficiary.getCountry_code());
                    Intent intent = new Intent(getActivity(), SendMoneyActivity.class);
                    intent.putExtra("Beneficiary", beneficiary);
                    intent.putExtra("Calculator", calculator);
                    intent.putExtra("SendMoney", new SendMoney());
                    intent.putExtra("skip_beneficiary", true);
                    startActivity(intent);
                }
            });
        }

        // Built as HTML so each "<br>" puts the next label and value on its own line.
        profileDetails.setText(Html.fromHtml(
                getString(R.string.receiverId) + " : " + beneficiary.getReceiverId() + "<br>" +
                        getString(R.string.address) + " : " + beneficiary.getReceiverAddress() + "<br>" +
                        getString(R.string._email) + " : " + beneficiary.getReceiverEmail() + "<br>" +
                        getString(R.string.mobileNo) + " : " + beneficiary.getReceiverMobileNo() + "<br>" +
                        getString(R.string.phoneNo) + " : " + beneficiary.getReceiver_phone()));

        country.setText(String.format(Locale.getDefault(), getString(R.string.country) + " : %s",
                beneficiary.getReceiver_county()));
        // The flag drawable, found from the beneficiary's ISO code, is placed at the end of the
        // country text.
        country.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawableFromISO(getActivity().getAssets(), beneficiary.getCountry_code(), getResources()), null);
        // Replaces whatever is in the container with a report filtered by this receiver id, each
        // time the view is created.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, ReportFragment.newInstance(new Report(), beneficiary.getReceiverId())).commit();

    }
}
