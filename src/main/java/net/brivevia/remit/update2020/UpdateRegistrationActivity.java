/*
 * Serves as the entry screen with two choices. New member opens UpdateLoginDetail and passes an
 * empty helper in the extras, which that activity reads on its first creation. Existing member
 * opens OtpActivity with no extras.
 */
package net.brivevia.remit.update2020;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.otp.OtpActivity;
import net.brivevia.remit.singleton.UpdateUserHelper;

public class UpdateRegistrationActivity extends BaseAppCompatActivity {

    private Button new_member_btn, existing_member_btn;
    private UpdateUserHelper mHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_registration2);
        new_member_btn = findViewById(R.id.new_member_btn);
        // A single helper is made for each creation of this activity, and every tap on new member
        // passes that same object.
        mHelper = new UpdateUserHelper();
        new_member_btn.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // The key must match the "UpdateUserHelper" key that UpdateLoginDetail.onCreate reads
            // from its extras.
            bundle.putParcelable("UpdateUserHelper", mHelper);
            Intent intent = new Intent(UpdateRegistrationActivity.this, UpdateLoginDetail.class);
            intent.putExtras(bundle);
            startActivity(intent);
        });

        existing_member_btn = findViewById(R.id.existing_member_btn);
        existing_member_btn.setOnClickListener(view -> {
            startActivity(new Intent(this, OtpActivity.class));
        });
    }
}
