/*
 * Activity that only sets the profile update layout as its content after the base activity's own
 * setup has run.
 */
package net.brivevia.remit.update2020.Profile;

import android.os.Bundle;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;

public class ProfileUpdateActivity extends BaseAppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
    }
}
