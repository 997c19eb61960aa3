/*
 * Activity hosting the KYC document steps. It takes the registration helper from the intent
 * extras, else from saved state, else creates a new one, then puts MyNumberRequirement with that
 * helper in its container. onSaveInstanceState keeps only the helper, for that second lookup.
 */
package net.brivevia.remit.update2020.registration;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import org.jetbrains.annotations.NotNull;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update2020.registration.kotlinKYC.MyNumberRequirement;

public class KycUploadDoc extends BaseAppCompatActivity {

    public UpdateUserHelper mHelper;
    private static final  String TAG ="KycUploadDoc";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_upload_doc);



        Bundle bundle = getIntent().getExtras();



        // Intent extras win over saved state. An extras bundle without the key gives a null
        // helper, not a new one.
        if (bundle != null) {
            Log.i(TAG, "create: bundle notnull");
            mHelper = bundle.getParcelable("UpdateUserHelper");
        } else if (savedInstanceState != null) {
            Log.i(TAG, "create: saved Instance notnull");
            mHelper = savedInstanceState.getParcelable("UpdateUserHelper");


        } else {
            Log.i(TAG, "create: ");
            mHelper = new UpdateUserHelper();


        }



        // The action bar shows neither an up button nor a home button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction  = fragmentManager.beginTransaction();
        // This transaction is not added to the back stack, so a back press never undoes it.
        transaction.replace(R.id.kyc_container, MyNumberRequirement.Companion.newInstance(mHelper)).commit();

    }

    @Override
    public void onSaveInstanceState(@NonNull @NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super drops everything in the bundle, including the framework's saved
        // view and fragment state. Only the helper is put back, for onCreate to read.
        outState.clear();
        outState.putParcelable("UpdateUserHelper", mHelper);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
