/*
 * Lists five languages and switches the app language when one is tapped. The title, icon and code
 * arrays run in parallel by list position and go to LanguageSupport, which marks the current
 * language. A tap stores the matching code under "langname" in the default shared preferences,
 * then calls setLanguage. The launch extra "DD" set to "mm" applies a dialog theme, and a launch
 * with no extra gets the title and up button.
 */
package net.brivevia.remit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;

public class Changelanguageactivity extends BaseAppCompatActivity {

    ListView listlang;
    String[] maintitle =new String[]{
            "English \n(English)", "日本語 \n(Japanese)",
            "Bahasa Indonesia \n(Indonesian)",
            "Bahasa Tiếng Việt \n(Vietnamese)","Nepali \n(नेपाली)"
    };
    /**
     * Language codes, indexed by the same list position as maintitle and imgid.
     */
    String[] langCode = new String[]{"en","ja","in","vi","ne"};

    /**
     * One icon per row, all using the same check-mark drawable.
     */
    Integer[] imgid={
            R.drawable.ic_done_black_24dp,
            R.drawable.ic_done_black_24dp,
            R.drawable.ic_done_black_24dp,
            R.drawable.ic_done_black_24dp,
            R.drawable.ic_done_black_24dp,


    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate because it must be set before the window's
        // views are created.
        applyDialogTheme();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changelanguageactivity);
        setupToolbar();
        LanguageSupport adapter=new
                LanguageSupport(this, maintitle, imgid,langCode);
        listlang=findViewById(R.id.language_list);
        listlang.setAdapter(adapter);
        adapter.setSelectedLanguage(getCurrentLanguage().getLanguage());

        // Each branch stores and applies langCode[position]; a position outside 0–4 does nothing.
        listlang.setOnItemClickListener((parent, view, position, id) -> {

            if (position==0)
            {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("langname", "en");
                editor.apply();
                setLanguage("en");

            }
            else if (position == 1) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("langname", "ja");
                editor.apply();
                setLanguage("ja");
            }
            else if (position == 2) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("langname", "in");
                editor.apply();
                setLanguage("in");
            }
            else if (position == 3) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("langname", "vi");
                editor.apply();
                setLanguage("vi");
            }
            else if (position == 4) {
                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putString("langname", "ne");
                editor.apply();
                setLanguage("ne");
            }

            });
    }

    private void setupToolbar() {
        // Without the "DD" extra the screen is shown as a regular page with an up button
        if (getIntent().getStringExtra("DD") == null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.change_language);
        }
    }

    private void applyDialogTheme() {
        try {
            // With no "DD" extra, getStringExtra returns null and equals throws; the catch keeps
            // the default theme in that case.
            if (getIntent().getStringExtra("DD").equals("mm")) {
               setTheme(R.style.AppTheme_Dialog);
            }
        } catch (Exception ignored) {
        }
    }
}
