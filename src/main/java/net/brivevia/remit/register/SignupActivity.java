/*
 * Shows the sign-up screen by loading its layout, setting the action-bar title and placing a
 * LoginDetailsFragment, built with a new UpdateUserHelper, in the container view.
 */
package net.brivevia.remit.register;

import android.os.Bundle;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update.LoginDetailsFragment;

public class SignupActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().setTitle(getString(R.string.sign_title));

        // Using replace means that when the activity is re-created, any fragment restored into the
        // container is swapped for a new one with a new helper.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, LoginDetailsFragment.newInstance(new UpdateUserHelper())).commit();
    }
}
