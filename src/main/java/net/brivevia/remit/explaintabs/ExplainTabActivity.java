package net.brivevia.remit.explaintabs;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;

/**
 * A step-by-step screen: a tab strip showing the steps and one page below it. Page n is built by
 * getRequiredFragment(n) only when it is reached, so it sees what the earlier pages stored.
 * turnPage() moves forward; Back returns to the previous page, and from the first page leaves.
 * The tabs only show progress and cannot be tapped.
 */
public abstract class ExplainTabActivity extends BaseAppCompatActivity {

    private TabLayout tabLayout;

    /**
     * Runs first in onCreate, before getTabTitle() and setupTabs().
     */
    protected abstract void create(Bundle savedInstanceState);

    public abstract String getTabTitle();

    public abstract ArrayList<ExplainTab.ExplainTabItem> setupTabs();

    public abstract Fragment getRequiredFragment(int position);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_tab);
        create(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getTabTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tabLayout = findViewById(R.id.explain_tabs);
        for (ExplainTab.ExplainTabItem item : setupTabs()) {
            TabLayout.Tab tab = tabLayout.newTab().setText(item.getTitle());
            if (item.getImageResID() != 0) {
                tab.setIcon(item.getImageResID());
            }
            tabLayout.addTab(tab);
            tab.view.setClickable(false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this::showCurrentTab);
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.explain_container, getRequiredFragment(0))
                    .commit();
        }
        showCurrentTab();
    }

    /**
     * The page on screen is the number of pages stacked behind it.
     */
    private int getCurrentPage() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    private void showCurrentTab() {
        TabLayout.Tab tab = tabLayout.getTabAt(getCurrentPage());
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Shows the next page; nothing happens on the last one.
     */
    public void turnPage() {
        Fragment next = getRequiredFragment(getCurrentPage() + 1);
        if (next == null || isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.explain_container, next)
                .addToBackStack(null)
                .commit();
    }

    public void showSnackBar(String message, View.OnClickListener onClickListener) {
        Snackbar.make(findViewById(R.id.explain_container), message, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, onClickListener)
                .show();
    }
}
