/*
 * Second page of the beneficiary flow, editing address, city and country. It reads a beneficiary
 * from its arguments, shows its values and requests the receiving-country catalogue, so that
 * tapping country can open a pick list; country can't be typed in update mode. Next checks
 * country, address and city in that order, writes them into the host activity's beneficiary and
 * turns the page after half a second. The host must be AddBeneficiaryActivity, since onAttach
 * casts to it and later steps call it.
 */
package net.brivevia.remit.beneficiary;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.User;

public class BeneficiaryAddressDetail extends Fragment implements IremitListDialogFragment.CatalogueListener {

    private static final String TAG = "BeneficiaryADetai";
    private final static int COUNTRY_REQUEST_CODE = 0;
    /**
     * Starts as the arguments' beneficiary; after a Next click passes the checks it refers to the
     * activity's instance.
     */
    Beneficiary info;
    private CustomEditText address;
    private CustomEditText city;
    private CustomEditText province;
    private CustomEditText country;
    private CardView nextBtn;
    /**
     * Assigned in onAttach, before onViewCreated uses it.
     */
    private AddBeneficiaryActivity activity;

    public static BeneficiaryAddressDetail newInstance(Beneficiary instance){
        Bundle args = new Bundle();
        // Same key that onViewCreated reads back.
        args.putParcelable("Beneficiary", instance);
        BeneficiaryAddressDetail fragment = new BeneficiaryAddressDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beneficiary_address_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        address = view.findViewById(R.id.address1);
        city = view.findViewById(R.id.city);
        country = view.findViewById(R.id.country);
        nextBtn = view.findViewById(R.id.nextBtn);
        // Next is disabled once a click passes the checks, so a rebuilt view starts clickable
        // again.
        nextBtn.setEnabled(true);

        // Edits go to this beneficiary from the arguments and reach the activity when Next is
        // pressed.
        info = getArguments().getParcelable("Beneficiary");
        Log.i(TAG, "onViewCreated: name: " + info.getReceiverName());
        // A stored "-" is shown as an empty field, which the Next checks then treat as missing.
        address.setText(filterString(info.getReceiverAddress()));

        city.setText(filterString(info.getReceiver_city()));
        country.setText(filterString(info.getReceiver_county()));

        boolean isUpdate = activity.isUpdate();
        // Country input is editable only when adding a new beneficiary.
        country.getEditText().setEnabled(!isUpdate);
        country.clearFocus();

        Catalog catalog = new Catalog();

        // The catalogue request starts as the view is built, so the list can be ready by the time
        // country is tapped.
        catalog.call("RC", User.getCurrentUser(getActivity()).getAgentCode()
                ,"", User.getCurrentUser(getActivity()).getSno(),"");
        country.setOnClickListener(view1 -> {
            ArrayList<Catalog> catalogArrayList = catalog
                    .generateCatalogDataFromResponse("Receiving_Country",
                            "Country_Code", "Currency_Code");
            // A null list is treated as data still loading: the snack bar's action repeats the
            // same request, and the user must tap country again.
            if(catalogArrayList == null){
                activity.showSnackBar(getString(R.string.dataLoadingMsg),
                        view11 -> catalog.call("RC", User.getCurrentUser(getActivity()).getAgentCode()
                                ,"", User.getCurrentUser(getActivity()).getSno(),""));
                return;
            }
            // The current country text is passed in; onCatalogueClicked, this fragment's listener
            // method, writes the choice.
            IremitListDialogFragment.newInstance("RC",
                    catalogArrayList,
                    getString(R.string.beneficiaryCountrySelect),
                    country.getText())
                    .show(getChildFragmentManager(), "");
        });

        nextBtn.setOnClickListener(view12 -> {
            // Errors are cleared first so that only the first empty field, in the order below, is
            // flagged and focused.
            address.setError(null);
            city.setError(null);
            country.setError(null);

            if (country.getText().isEmpty()) {
                country.setError(getString(R.string.provideCountry));
                country.requestFocus();
                return;
            }

            if (address.getText().isEmpty()) {
                address.setError(getString(R.string.provideAddress));
                address.requestFocus();
                return;
            }

            if (city.getText().isEmpty()) {
                city.setError(getString(R.string.provideCityName));
                city.requestFocus();
                return;
            }

            address.setIsValid(true);
            city.setIsValid(true);
            country.setIsValid(true);

            // onCatalogueClicked stores the picked country in info. After recreation the arguments
            // hold a separate copy, so the country and the edits go into the activity's
            // beneficiary, which keeps what the other pages stored since.
            activity.getBeneficiaryInstance().setReceiver_county(info.getReceiver_county());
            info = activity.getBeneficiaryInstance();
            info.setReceiverAddress(replaceSpecialCharacters(address.getText()));
            info.setReceiver_city(replaceSpecialCharacters(city.getText()));
            activity.setCurrentBeneficiary(info);

            // Disabling Next keeps a second click during the 500 ms delay from turning the page
            // twice.
            nextBtn.setEnabled(false);
            nextBtn.postDelayed(() ->
                        activity.turnPage()
                    , 500);
        });
    }

    private String replaceSpecialCharacters(String input){
        // Removes every run of characters outside the pattern's class; the pattern is compiled
        // anew on each call.
        final Pattern NON_ASCII_PATTERN = Pattern.compile("[^\\\\p{a-zA-Z .,+-}]+");
        return NON_ASCII_PATTERN.matcher(input).replaceAll("");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        activity = ((AddBeneficiaryActivity)context);
    }

    @Override
    public void onCatalogueClicked(String tag, Catalog catalog) {
        country.setText(filterString(catalog.getFaceValue()));
        // The filtered text is what gets stored, so a "-" face value leaves the country empty and
        // blocks Next.
        info.setReceiver_county(country.getText());
    }

    /**
     * Checks if the input is a '-'. If yes it returns empty string
     */
    private String filterString(String in){
        return in.equals("-") ?"": in;
    }
}
