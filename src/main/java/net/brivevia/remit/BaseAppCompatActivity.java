package net.brivevia.remit;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's activities. Applies the language stored under "langname" in the default
 * preferences before each screen is built, and closes the screen on the Up arrow.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    private static final String LANGUAGE_KEY = "langname";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString(LANGUAGE_KEY, "");
        if (!language.isEmpty()) {
            applyLanguage(language);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the language code (e.g. "en", "ja") and applies it. The screen is rebuilt only when
     * the language actually changes.
     */
    public void setLanguage(String language) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(LANGUAGE_KEY, language).apply();
        boolean changed = !getResources().getConfiguration().locale.getLanguage().equals(new Locale(language).getLanguage());
        applyLanguage(language);
        if (changed) {
            recreate();
        }
    }

    /**
     * The stored language, or the device default when none has been chosen yet.
     */
    public Locale getCurrentLanguage() {
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString(LANGUAGE_KEY, "");
        return language.isEmpty() ? Locale.getDefault() : new Locale(language);
    }

    private void applyLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        for (Resources resources : new Resources[]{getResources(), getApplicationContext().getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
