/*
 * Collects a beneficiary's names, ID document and relationship as one page of the add-beneficiary
 * flow hosted by AddBeneficiaryActivity. onViewCreated fills the fields from the Beneficiary in
 * the arguments and prepares the ID-type and relation catalogues. Taps on those fields open
 * IremitListDialogFragment pickers, and the picked item comes back through onCatalogueClicked,
 * keyed by the flags "d" and "r". The Next button validates the fields, copies them into the
 * shared Beneficiary, gives it to the activity and asks it to turn the page. onAttach must have
 * stored the activity before onViewCreated reads it.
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

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Catalog;

public class BeneficiaryPersonalDetailsFragment extends Fragment implements IremitListDialogFragment.CatalogueListener {
    private static final String TAG = "BeneficiaryPersonal";
    private static final int ID_TYPE_REQUEST = 1;
    private static final int RELATION_REQUEST_KEY = 0;
    private CustomEditText firstName;
    private CustomEditText middleName;
    private CustomEditText lastName;
    private CustomEditText idType;
    private CustomEditText idNo;
    private CustomEditText relation;
    private CustomEditText enterRelation;
    private CardView nextBtn;
    /**
     * Working copy this page edits: it comes from the arguments or is a new Beneficiary, the
     * relation picker updates it, and Next fills in the rest.
     */
    private Beneficiary info;

    private AddBeneficiaryActivity activity;

    public BeneficiaryPersonalDetailsFragment() {
    }

    public static BeneficiaryPersonalDetailsFragment newInstance(Beneficiary beneficiary) {
        Bundle args = new Bundle();
        // The key "Beneficiary" must match the key onViewCreated reads back.
        args.putParcelable("Beneficiary", beneficiary);
        BeneficiaryPersonalDetailsFragment fragment = new BeneficiaryPersonalDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beneficiary_personal_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        firstName = view.findViewById(R.id.firstName);
        lastName = view.findViewById(R.id.lastName);
        idType = view.findViewById(R.id.idType);
        idNo = view.findViewById(R.id.idNo);
        relation = view.findViewById(R.id.relation);
        middleName = view.findViewById(R.id.benf_personalInfo_middleName);
        enterRelation = view.findViewById(R.id.enterRelation);

        nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setEnabled(true);

        // getArguments() is only non-null when the fragment was built through newInstance; a null
        // parcel falls back to an empty Beneficiary.
        info = getArguments().getParcelable("Beneficiary");
        if (info == null) {
            info = new Beneficiary();
        }

        // When an existing beneficiary is being updated, the three name fields are locked so only
        // the remaining details can change.
        boolean isUpdate = activity.isUpdate();

        setViewEnable(isUpdate, firstName);
        setViewEnable(isUpdate, lastName);
        setViewEnable(isUpdate, middleName);

        // Removes each run of characters outside the allowed class, so digits disappear, e.g.
        // "Ana2" becomes "Ana".
        String fName = info.getReceiverFirstName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
        String lName = info.getReceiverLastName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");
        String mName = info.getReceiverMiddleName().replaceAll("[^\\\\p{a-zA-Z .}]+", "");

        // filterString turns a stored "-" placeholder into an empty field.
        firstName.setText(filterString(fName));
        lastName.setText(filterString(lName));
        idType.setText(filterString(info.getReceiverIdDescription()));
        middleName.setText(filterString(mName));
        enterRelation.setText(filterString(info.getRemarks()));
        // With no ID type the number field stays hidden; onCatalogueClicked shows it again once a
        // type is picked.
        if (!info.getReceiverIdDescription().isEmpty()) {
            idNo.setHint(info.getReceiverIdDescription() + " " + getString(R.string.number));
            idNo.setText(filterString(info.getReceiverIDNumber()));
        } else idNo.setVisibility(View.GONE);
        relation.setText(filterString(info.getRelation()));
        Log.i(TAG, "onViewCreated:relation " + info.getRelation());
        // The free-text relation box only appears when the saved relation is "Others", and then it
        // holds the remarks.
        if (info.getRelation().equalsIgnoreCase("Others")) {
            enterRelation.setVisibility(View.VISIBLE);
            enterRelation.setText(info.getRemarks());
        }

        // Both catalogues are created once per view and captured by the click handlers below,
        // which reuse them instead of building new ones.
        Catalog idDocument = new Catalog();
        idDocument.call("d", "", "", "", "");
        Catalog relationCatalog = new Catalog();
        relationCatalog.call("r", "", "", "", "");

        relation.setOnClickListener(view1 -> {
            Log.i(TAG, "onClick: relation");

            ArrayList<Catalog> catalogs = relationCatalog.generateCatalogValue();
            // A null list is treated as "not loaded yet": the snackbar's action repeats the same
            // catalogue request, and the user has to tap the field again.
            if (catalogs == null) {
                activity.showSnackBar(getString(R.string.dataLoadingMsg), (View view2) -> relationCatalog.call("r", "", "", "", ""));
                return;
            }

            IremitListDialogFragment.newInstance("r", catalogs, getString(R.string.relationWithBeneficiary), relation.getText())
                    .show(getChildFragmentManager(), "");
        });

        idType.setOnClickListener(view1 -> {
            Log.i(TAG, "onClick: idType'");

            ArrayList<Catalog> catalogs = idDocument.generateCatalogValue();
            if (catalogs == null) {
                activity.showSnackBar(getString(R.string.dataLoadingMsg), (View view2) -> idDocument.call("d", "", "", "", ""));
                return;
            }

            // The old ID number is cleared before a new type is chosen. If the dialog is dismissed
            // without a choice, the number field stays hidden and empty.
            idNo.setVisibility(View.GONE);
            idNo.setEmpty();
            IremitListDialogFragment.newInstance("d", catalogs, getString(R.string.selectIdType), idType.getText())
                    .show(getChildFragmentManager(), "");
        });

        nextBtn.setOnClickListener(view1 -> {
            // Old errors are cleared first. The checks then stop at the first failure, so only one
            // field shows an error at a time.
            firstName.setError(null);
            lastName.setError(null);
            idType.setError(null);
            idNo.setError(null);
            relation.setError(null);

            if (firstName.getText().isEmpty()) {
                firstName.setError(getString(R.string.provideFirstName));
                firstName.requestFocus();
                return;
            }

            if (lastName.getText().isEmpty()) {
                lastName.setError(getString(R.string.provideLastName));
                lastName.requestFocus();
                return;
            }

            if (relation.getText().isEmpty()) {
                relation.setError(getString(R.string.provideRelation));
                relation.requestFocus();
                return;
            }

            // The typed relation is required only while the "Others" box is showing.
            if (enterRelation.getVisibility() == View.VISIBLE) {
                if (enterRelation.getText().isEmpty()) {
                    enterRelation.setError("Provide Relation");
                    enterRelation.requestFocus();
                    return;
                }
            }

            enterRelation.setIsValid(true);
            firstName.setIsValid(true);
            lastName.setIsValid(true);
            idType.setIsValid(true);
            idNo.setIsValid(true);
            relation.setIsValid(true);
            middleName.setIsValid(true);


            // The relation itself is not copied here: onCatalogueClicked already stored the
            // catalogue's actual value. The ID type, by contrast, is saved as the label the user
            // sees.
            info.setReceiverFirstName(firstName.getText());
            info.setReceiverLastName(lastName.getText());
            info.setReceiverIDType(idType.getText());
            info.setReceiverIDNumber(idNo.getText());
            info.setReceiverMiddleName(middleName.getText());
            info.setRemarks(replaceSpecialCharacters(enterRelation.getText()));

            activity.setCurrentBeneficiary(info);

            // The button stays disabled until the view is created again, so one tap leads to
            // exactly one delayed turnPage.
            nextBtn.setEnabled(false);
            nextBtn.postDelayed(() -> activity.turnPage(), 500);

        });
    }

    /**
     * Like the name filter, but commas, plus and minus signs are also kept, e.g. "Cousin #2"
     * becomes "Cousin ".
     */
    private String replaceSpecialCharacters(String text) {
        return text.replaceAll("[^\\\\p{a-zA-Z .,+-}]+", "");
    }

    /**
     * The flag means disable, so true switches the inner EditText off.
     */
    private void setViewEnable(boolean disable, CustomEditText customEditText) {
        customEditText.getEditText().setEnabled(!disable);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be AddBeneficiaryActivity, or this cast throws ClassCastException.
        activity = (AddBeneficiaryActivity) context;
    }

    private String filterString(String string) {
        return string.equals("-") ? "" : string;
    }

    @Override
    public void onCatalogueClicked(String flag, Catalog catalog) {
        Log.i(TAG, "onCatalogueClicked: flag: " + flag);
        switch (flag) {
            case "d":
                idNo.setHint(catalog.getFaceValue() + " " + getString(R.string.number));
                idType.setText(filterString(catalog.getFaceValue()));
                idNo.setVisibility(View.VISIBLE);


                break;
            case "r":
                enterRelation.setText("");
                relation.setText(filterString(catalog.getFaceValue()));
                // The box shows the face value while the Beneficiary keeps the actual value, and
                // any earlier free-text relation was cleared above.
                info.setRelation(filterString(catalog.getActualValue()));
                Log.i("setRelation", "onBindViewHolder: state: " + catalog.getActualValue());
                if (catalog.getFaceValue().equalsIgnoreCase("Others")) {
                    enterRelation.setVisibility(View.VISIBLE);
                } else {
                    enterRelation.setVisibility(View.GONE);
                }
                break;
        }
    }
}
