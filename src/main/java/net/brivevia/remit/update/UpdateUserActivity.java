/*
 * Hosts the tabbed user registration or update flow and owns the UpdateUserHelper shared across
 * its pages. The register flag and helper come from the intent extras, else from saved state, else
 * a fresh helper is made; the tab list and title depend on that flag. Each page fragment is built
 * with the current helper, and PersonalInfoFragment hands its edited helper back through setHelper
 * before turning the page.
 */
package net.brivevia.remit.update;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.explaintabs.ExplainTab;
import net.brivevia.remit.explaintabs.ExplainTabActivity;
import net.brivevia.remit.singleton.UpdateUserHelper;

public class UpdateUserActivity extends ExplainTabActivity {

    private static final String TAG = "UpdateUserActivity";
    private UpdateUserHelper mHelper;
    /**
     * true adds the login-details tab in front and switches the title to the register string.
     */
    private boolean isRegister = false;

    @Override
    public String getTabTitle() {
        Log.i(TAG, "getTabTitle: isRegister "+isRegister);
        return getString(isRegister ? R.string.registerUser : R.string.updateUser);
    }

    @Override
    public ArrayList<ExplainTab.ExplainTabItem> setupTabs() {
        ArrayList<ExplainTab.ExplainTabItem> tabs = new ArrayList<>();
        // Registration gets four tabs and updates get three, in the same order as the positions in
        // getRequiredFragment.
        if (isRegister) {
            tabs.add(
                    new ExplainTab.ExplainTabItem()
                            .setTitle(getString(R.string.login_details))
                            .setImageResID(R.drawable.tab_person_)
            );
        }
        tabs.add(
                new ExplainTab.ExplainTabItem()
                        .setTitle(getString(R.string.personalInfo))
                        .setImageResID(R.drawable.tab_person_)
        );
        tabs.add(
                new ExplainTab.ExplainTabItem()
                        .setTitle(getString(R.string.contactInfo))
                        .setImageResID(R.drawable.tab_phone_)
        );
        tabs.add(
                new ExplainTab.ExplainTabItem()
                        .setTitle(getString(R.string.otherInfo))
                        .setImageResID(R.drawable.ic_image)
        );

        return tabs;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        // Intent extras win over saved state; the saved-state branch runs only when the intent
        // carries no extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Log.i(TAG, "create: bundle notnull");
            this.isRegister = bundle.getBoolean("is_register", false);
            this.mHelper = bundle.getParcelable("UpdateUserHelper");
        } else if (savedInstanceState != null) {
            Log.i(TAG, "create: saved Instance notnull");
            this.isRegister = savedInstanceState.getBoolean("is_register", false);
            this.mHelper = savedInstanceState.getParcelable("UpdateUserHelper");
        } else {
            Log.i(TAG, "create: ");
            this.isRegister = false;
            this.mHelper = new UpdateUserHelper();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the helper is saved, so edits made on earlier pages survive recreation.
        outState.putParcelable("UpdateUserHelper", mHelper);
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mHelper = savedInstanceState.getParcelable("UpdateUserHelper");
    }

    /**
     * Replaces the helper so that fragments created afterwards start from the edited data.
     */
    public void setHelper(UpdateUserHelper helper) {
        this.mHelper = helper;
    }

    @Override
    public Fragment getRequiredFragment(int position) {
        // Without the login tab, the first page is the personal info page
        if (!isRegister) {
            // For example, while updating, position 2 becomes 3 and yields MiscellaneousFragment.
            position += 1;
        }
        switch (position) {
            case 0:
                return LoginDetailsFragment.newInstance(mHelper);
            case 1:
                return PersonalInfoFragment.newInstance(mHelper);
            case 2:
                return ContactDetailsFragment.newInstance(mHelper);
            case 3:
                return MiscellaneousFragment.newInstance(mHelper);
            // Any position past the last page gives null.
            default:
                return null;
        }
    }

}
