/*
 * The contact page of the add-beneficiary flow: it prefills mobile, telephone and email from the
 * Beneficiary in the arguments. It shows a dialling code picked from the receiver's country. Next
 * runs optional-field checks that depend on the country, writes the three values back into that
 * Beneficiary, hands it to AddBeneficiaryActivity and turns the page after 500 ms. onAttach must
 * run first so the activity reference is set.
 */
package net.brivevia.remit.beneficiary;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.utils.Utils;

public class ContactFragment extends Fragment {
    private static final String TAG = "ContactFragment";
    CustomEditText mobile, email;
    private TextView countryCode;
    private TextView note;
    CustomEditText telephone;

    private AddBeneficiaryActivity activity;

    public ContactFragment() {
        // Required empty public constructor
    }

    public static ContactFragment newInstance(Beneficiary beneficiary) {
        Bundle args = new Bundle();

        args.putParcelable("Beneficiary", beneficiary);
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mobile = view.findViewById(R.id.mobileNo);
        countryCode = view.findViewById(R.id.countryCode);
        note = view.findViewById(R.id.note);
        telephone = view.findViewById(R.id.telephone);
        email = view.findViewById(R.id.email);
        Beneficiary beneficiary = getArguments().getParcelable("Beneficiary");
        // A stored "-" placeholder comes up as an empty field.
        mobile.setText(filterString(beneficiary.getReceiverMobileNo()));
        telephone.setText(filterString(beneficiary.getReceiver_phone()));
        email.setText(filterString(beneficiary.getReceiverEmail()));

        CardView nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setEnabled(true);

        Log.i(TAG, "onViewCreated:country " + beneficiary.getReceiver_county());
        setCountryCode(beneficiary.getReceiver_county());


        nextBtn.setOnClickListener(view1 -> {

            String emailStr = email.getText();


            // Email is optional, but whatever is typed must pass Utils.isValidEmailAddress.
            if ((!emailStr.isEmpty() && !Utils.isValidEmailAddress(emailStr))) {

                email.setError(getString(R.string.invalidEmail));
                return;
            }
            // Mobile is also optional, and its length is checked only for two countries,
            // case-insensitively: Indonesia needs 11 characters and the Philippines 10. For
            // example, "91712345678" is rejected for the Philippines because it has 11. Other
            // countries take any length.
            if (beneficiary.getReceiver_county().equalsIgnoreCase("Indonesia")) {
                if (!mobile.getText().isEmpty() && mobile.getText().length() != 11) {
                    mobile.setError(getString(R.string.digit_nm));
                    return;
                }
            }

            else if (beneficiary.getReceiver_county().equalsIgnoreCase("philippines")) {
                if (!mobile.getText().isEmpty() && mobile.getText().length() != 10) {
                    mobile.setError(getString(R.string.digit_nm_philips));
                    return;
                }
            }


            mobile.setIsValid(true);
            telephone.setIsValid(true);


            email.setIsValid(true);

            // The fields are written into the same Beneficiary object that came from the
            // arguments, and that object is then handed to the activity.
            beneficiary.setReceiverMobileNo(mobile.getText());
            beneficiary.setReceiver_phone(telephone.getText());
            beneficiary.setReceiverEmail(email.getText());

            activity.setCurrentBeneficiary(beneficiary);
            // Disabled before the delayed turnPage is posted, so repeated taps cannot queue
            // another page turn.
            nextBtn.setEnabled(false);
            nextBtn.postDelayed(() -> {
                activity.turnPage();

            }, 500);


        });
    }

    /**
     * The note is shown only for the Philippines. Four countries get a dialling code; any other
     * country hides the code view, and nothing in this class shows it again.
     */
    private void setCountryCode(String country) {
        if (country.equalsIgnoreCase("philippines")) {
            note.setVisibility(View.VISIBLE);
        } else {
            note.setVisibility(View.GONE);
        }
        if (country.equalsIgnoreCase("philippines")) {
            countryCode.setText("+63");
        } else if (country.equalsIgnoreCase("Indonesia")) {
            countryCode.setText("+62");

        } else if (country.equalsIgnoreCase("Nepal")) {
            countryCode.setText("+977");
        }else if (country.equalsIgnoreCase("Vietnam")) {
            countryCode.setText("+84");
        } else countryCode.setVisibility(View.GONE);

    }

    private void showMessage(String message) {
        // Shows a success dialog, and closing it finishes the host activity.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.congratulation)
                .setIcon(R.drawable.ic_success_img)
                .setMessage(message)
                .setPositiveButton(R.string.close_, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                })
                .create()
                .show();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be AddBeneficiaryActivity, or this cast throws ClassCastException.
        activity = (AddBeneficiaryActivity) context;
    }

    /**
     * Treats "-" as a stored "no value" placeholder; it expects a non-null string.
     */
    private String filterString(String string) {
        return string.equals("-") ? "" : string;
    }


}
