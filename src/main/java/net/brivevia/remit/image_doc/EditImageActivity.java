/*
 * Screen that only inflates the activity_edit_image layout on creation and takes all other
 * behaviour from BaseAppCompatActivity.
 */
package net.brivevia.remit.image_doc;

import android.os.Bundle;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;

public class EditImageActivity extends BaseAppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
    }
}
