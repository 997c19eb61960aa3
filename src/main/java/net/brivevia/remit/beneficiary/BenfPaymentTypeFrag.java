/*
 * One page of the add-beneficiary flow: it requests the payment-type catalogue for the agent's
 * branch and the beneficiary's country. Next passes the unchanged Beneficiary from the arguments
 * back to AddBeneficiaryActivity and turns the page after a short delay. onAttach stores the
 * activity that the button handler uses, and the fragment has to be built with newInstance so that
 * the arguments hold the Beneficiary.
 */
package net.brivevia.remit.beneficiary;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.User;

public class BenfPaymentTypeFrag extends Fragment {


    private static final String TAG = "BenfPaymentTypeFrag";

    AddBeneficiaryActivity activity;
    CardView nextBtn;
    private CustomEditText paymentType;
    private Catalog paymentTypeCatalogue;

    public BenfPaymentTypeFrag() {
        // Required empty public constructor
    }

    public static BenfPaymentTypeFrag newInstance(Beneficiary beneficiary) {
        Bundle args = new Bundle();
        args.putParcelable("Beneficiary", beneficiary);
        BenfPaymentTypeFrag fragment = new BenfPaymentTypeFrag();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_benf_payment_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments from newInstance; a null parcel would fail at the getReceiver_county
        // call below.
        Beneficiary beneficiary = getArguments().getParcelable("Beneficiary");
        paymentType = view.findViewById(R.id.paymentType);
        paymentTypeCatalogue = new Catalog();

        // Runs before the static branch-code getter on the next line is read.
        User.getCurrentUser(getActivity());
        // The catalogue is keyed by "PTY" plus the agent's branch code and the receiver's country,
        // and the last two filters are left empty.
        paymentTypeCatalogue.call("PTY", User.getAgent_branch_code(), beneficiary.getReceiver_county(), "", "");

        nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setEnabled(true);

        nextBtn.setOnClickListener(view1 -> {
            activity.setCurrentBeneficiary(beneficiary);
            // Disabled at once, so further taps within the 500 ms cannot post another turnPage.
            nextBtn.setEnabled(false);
            nextBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.turnPage();

                }
            }, 500);


        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be AddBeneficiaryActivity, or this cast throws ClassCastException.
        activity = (AddBeneficiaryActivity) context;
    }


}
