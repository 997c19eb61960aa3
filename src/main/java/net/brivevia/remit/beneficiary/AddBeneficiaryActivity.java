/*
 * Hosts the four-page flow for adding or updating a beneficiary on a tabbed explain-tab base.
 * create picks the mode and the Beneficiary from the intent extras, else from saved state, else
 * starts a new one in add mode. Each page fragment is built from this one shared Beneficiary,
 * which pages read through getBeneficiaryInstance and replace through setCurrentBeneficiary. The
 * mode and the beneficiary are saved to and restored from instance state under the same keys the
 * extras use.
 */
package net.brivevia.remit.beneficiary;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.explaintabs.ExplainTab;
import net.brivevia.remit.explaintabs.ExplainTabActivity;
import net.brivevia.remit.singleton.Beneficiary;

/**
 * Starting point of adding or updating a beneficiary
*/
public class AddBeneficiaryActivity extends ExplainTabActivity {

    /**
     * Key for the mode flag in both the starting intent's extras and saved instance state; the
     * beneficiary itself is always put and read here under the literal key "Beneficiary".
     */
    public static final String BENEFICIARY_UPDATE = "is_update";

    private static final String TAG = "AddBeneficiaryActivity";
    /**
     * If it is to update beneficiary or to add new one
     */
    private boolean isUpdate = false;
    private Beneficiary currentBeneficiary;

    @Override
    public String getTabTitle() {
       return getString(isUpdate() ? R.string.updateBeneficiary : R.string.addBeneficiary);
    }

    @Override
    public ArrayList<ExplainTab.ExplainTabItem> setupTabs() {
        // Tab order must match the positions in getRequiredFragment: personal, address, contact,
        // bank.
        ArrayList<ExplainTab.ExplainTabItem> tabs = new ArrayList<>();
        tabs.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_person_)
                .setTitle(getString(R.string.personalDetails)));
        tabs.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_contact_)
                .setTitle(getString(R.string.addressDetails)));
        tabs.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_phone_)
                .setTitle(getString(R.string.contactDetails)));
        tabs.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_bank_)
                .setTitle(getString(R.string.bankDetails)));
        return tabs;
    }

    @Override
    protected void create( Bundle savedInstanceState) {
        // Extras take precedence: when the intent carries any extras, saved state is not read
        // here, and absent keys read as false and null.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            isUpdate = bundle.getBoolean(BENEFICIARY_UPDATE);
            currentBeneficiary = bundle.getParcelable("Beneficiary");
        } else if(savedInstanceState != null){
            isUpdate = savedInstanceState.getBoolean(BENEFICIARY_UPDATE);
            currentBeneficiary = savedInstanceState.getParcelable("Beneficiary");
        } else {
            isUpdate = false;
            setCurrentBeneficiary(new Beneficiary());
        }
    }

    @Override
    public Fragment getRequiredFragment(int pos) {
        switch (pos){
            case 0:
                // Each page is handed the activity's beneficiary as it stands when the page is
                // built.
                return BeneficiaryPersonalDetailsFragment.newInstance(getBeneficiaryInstance());
            case 1:
                return BeneficiaryAddressDetail.newInstance(getBeneficiaryInstance());
            case 2:
                return ContactFragment.newInstance(getBeneficiaryInstance());
            case 3:
                return BeneficiaryBankDetails.newInstance(getBeneficiaryInstance());
            default:
                // Positions beyond the four tabs yield no fragment.
                return null;
        }

    }

    public boolean isUpdate() {
        return isUpdate;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same keys that create and onRestoreInstanceState read back.
        outState.putParcelable("Beneficiary", getBeneficiaryInstance());
        outState.putBoolean(BENEFICIARY_UPDATE, isUpdate);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored values overwrite both fields, including any taken from the extras.
        currentBeneficiary = savedInstanceState.getParcelable("Beneficiary");
        isUpdate = savedInstanceState.getBoolean(BENEFICIARY_UPDATE);
    }

    public Beneficiary getBeneficiaryInstance() {
        return currentBeneficiary;
    }

    public void setCurrentBeneficiary(Beneficiary currentBeneficiary) {
        this.currentBeneficiary = currentBeneficiary;
    }
}
