/*
 * Shows the activity_language_change layout when created and holds no other logic or state.
 */
package net.brivevia.remit;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LanguageChange extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_change);
    }
}
