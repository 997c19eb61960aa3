/*
 * Hosts a ReportFragment under a custom toolbar that has a title, search icon, search field and
 * sort button. Opening search hides the title and buttons, and each text change is forwarded to
 * the fragment's filter. The sort popup maps menu items to transaction-filter codes or a date
 * check on the fragment. Back closes an open search field before leaving the screen.
 */
package net.brivevia.remit.report;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;

import net.brivevia.remit.BaseAppCompatActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Report;

public class ReportActivity extends BaseAppCompatActivity  {

    private static final String TAG = "ReportActivity";
    /**
     * Filter codes passed to ReportFragment.setFlag from the sort popup.
     */
    public static final String PROCESSING = "PTXN";
    public static final String AWAITING = "AW";
    public static final String LAST_THREE = "HTXN";
    public static final String DATE = "STXN";
    public static final String DEFAULT = "TXN";

    private ReportFragment reportFragment;
    private ImageView sort;
    private TextInputEditText search;
    private TextView title;
    private AppCompatImageView searchIcon;
    /**
     * Reachable only through getReport and setReport; it starts null.
     */
    private Report report;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        sort = findViewById(R.id.sort);
        title = findViewById(R.id.title);
        searchIcon = findViewById(R.id.searchIcon);
        search = findViewById(R.id.search);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Resolves to the String overload below, so title must already be looked up or this
        // throws.
        setTitle(getString(R.string.yourTransactions));
        // A new fragment is created on every onCreate, including re-creation, and replaces any
        // restored one.
        inflateReportView();

        // Swaps the toolbar to search mode; onBackPressed reverses exactly these four visibility
        // changes.
        searchIcon.setOnClickListener(v -> {
            search.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            sort.setVisibility(View.GONE);
            title.setVisibility(View.GONE);
            search.requestFocus();

        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; reportFragment is non-null because onCreate inflated
                // it before this listener was added.
                reportFragment.filterText(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    /**
     * An overload of Activity.setTitle that writes to the toolbar's own text view, not to the
     * action-bar title.
     */
    public void setTitle(String title) {
        this.title.setText(title);
    }

    private void checkAndInflate() {
        // Builds a new fragment only when the field is null; otherwise the current one is kept.
        if (reportFragment == null) inflateReportView();
    }

    private void inflateReportView() {
        reportFragment = ReportFragment.newInstance(new Report(), "");
        getSupportFragmentManager().beginTransaction().replace(R.id.container, reportFragment).commit();
    }

    public void searchClicked(View view) {

    }

    /**
     * Has the public (View) signature that an android:onClick layout attribute needs, and anchors
     * the popup on the tapped view.
     */
    public void sortClicked(View view) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            checkAndInflate();
            int itemId = item.getItemId();
            if (itemId == R.id.def) {
                reportFragment.setFlag(DEFAULT);
                return true;
            } else if (itemId == R.id.process) {
                reportFragment.setFlag(PROCESSING);
                return true;
            } else if (itemId == R.id.awaiting) {
                reportFragment.setFlag(AWAITING);
                return true;
            } else if (itemId == R.id.lastThree) {
                reportFragment.setFlag(LAST_THREE);
                return true;
            } else if (itemId == R.id.date) {
                // The date option hands over to checkByDate instead of setting a flag code.
                reportFragment.checkByDate();
                return true;
            }
            // Returning false leaves an unrecognised item unhandled.
            return false;
        });
        popupMenu.show();
    }


    @Override
    public void onBackPressed() {
        // Close the search field first if it is open
        if (search.getVisibility() == View.VISIBLE){
            // The search text is not cleared, so the fragment keeps showing the last filter.
            search.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
            sort.setVisibility(View.VISIBLE);
            title.setVisibility(View.VISIBLE);
        }else {
            super.onBackPressed();
        }
    }
}
