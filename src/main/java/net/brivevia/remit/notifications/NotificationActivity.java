package net.brivevia.remit.notifications;

import android.os.Bundle;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;

public class NotificationActivity extends BaseAppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.notification);
        // Fills R.id.container with the list; tapping an item replaces this container with the
        // detail, and back returns to the list. A recreated activity keeps the restored fragments.
        if (savedInstanceState == null)
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new NotificationFragment())
                    .commit();
    }
}
