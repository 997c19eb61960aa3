/*
 * Hosts the manage-beneficiary screen: sets the layout and an up-enabled action bar, then places a
 * BeneficiaryFragment in the Normal state with an empty Beneficiary into the list container.
 */
package net.brivevia.remit.beneficiary;

import android.os.Bundle;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;

public class BeneficiaryActivity extends BaseAppCompatActivity{

    private static final String TAG = "BeneficiaryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benificary);
        getSupportActionBar().setTitle(getString(R.string.manageBeneficiary));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The replace runs on every onCreate, so a fragment restored into this container is
        // swapped for a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.beneficiaryList_layout, BeneficiaryFragment.newInstance(Beneficiary.BeneficiaryStates.Normal, new Beneficiary()))
                .commit();
    }
}
