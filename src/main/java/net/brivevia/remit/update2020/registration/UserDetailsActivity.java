package net.brivevia.remit.update2020.registration;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;

/**
 * Hosts the registration steps and owns the UpdateUserHelper that each step writes into.
 */
public class UserDetailsActivity extends BaseAppCompatActivity {

    private static final String TAG = "UserDetailsActivity";
    private UpdateUserHelper mHelper;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);


        // Saved state wins over intent extras, so a recreated activity keeps what was entered. The
        // extras are only read on the first creation.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null && savedInstanceState == null) {
            Log.i(TAG, "create: bundle notnull");
            mHelper = bundle.getParcelable("UpdateUserHelper");

        } else if (savedInstanceState != null) {
            Log.i(TAG, "create: saved Instance notnull");
            mHelper = savedInstanceState.getParcelable("UpdateUserHelper");

        } else {
            Log.i(TAG, "create: ");
            mHelper = new UpdateUserHelper();

        }

        // Runs on the first creation only and starts the flow at PersonalInfoFrag with the helper
        // chosen above. A recreated activity keeps the step the FragmentManager restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.user_detail_container, PersonalInfoFrag.newInstance(mHelper))
                    .commit();
        }
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under the same key the intent extras use.
        outState.putParcelable("UpdateUserHelper", mHelper);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate and reads the same saved helper onCreate read.
        mHelper = savedInstanceState.getParcelable("UpdateUserHelper");
    }

    public void setHelper(UpdateUserHelper mHelper) {
        this.mHelper = mHelper;
    }
}
