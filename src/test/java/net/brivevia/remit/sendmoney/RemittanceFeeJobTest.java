/*
 * Reaches the remittance fee screen through the dashboard drawer after logging in. It checks the
 * fee slabs shown for a picked country, and that the country picker's list is not left filtered
 * after a rotation. The list dialogs are opened and searched through helpers shared with
 * BeneficiaryJobTest.
 */
package net.brivevia.remit.sendmoney;

import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.openList;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.pick;
import static net.brivevia.remit.beneficiary.BeneficiaryJobTest.row;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.remittancefee.RemittanceFeeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J23 the remittance fee table, from the dashboard drawer. */
public class RemittanceFeeJobTest extends AppTest {

    @Test
    public void pickedCountryShowsItsFeeSlabs() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.remittance_fee, 0);
        RemittanceFeeActivity fees = follow(menu, RemittanceFeeActivity.class);
        View table = fees.findViewById(R.id.recyclerView);

        pick(fees.getSupportFragmentManager(), "NEPAL", ((CustomEditText) fees.findViewById(R.id.country)).getEditText());
        // 600 is the first fee for this country, so its appearance shows the table has been filled
        // for it before the whole text is read.
        String shown = await(() -> text(table).contains("600") ? text(table) : null);
        // The header row comes first, then each slab as its range followed by its fee: 1 to 50,000
        // costs 600, and 50,001 to 1,000,000 costs 1000.
        assertTrue(shown, shown.startsWith("REMITTANCE AMOUNT\nREMITTANCE FEE\n1 - 50,000\n600\n50,001 - 1,000,000\n1000\n"));

        pick(fees.getSupportFragmentManager(), "PHILIPPINES", ((CustomEditText) fees.findViewById(R.id.country)).getEditText());
        // Re-picking replaces the rows, so the wait is on the payment-type suffix that the second
        // country's slabs carry.
        shown = await(() -> text(table).contains("(Cash Pay)") ? text(table) : null);
        assertTrue(shown, shown.contains("1 - 30,000 (Cash Pay)\n500\n"));
        assertTrue(shown, shown.contains("50,001 - 1,000,000 (Bank Transfer)\n900\n"));
    }

    @Test
    public void countryListKeepsEveryCountryAfterFilteringAndRotation() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.remittance_fee, 0);
        // The activity is built from the intent the drawer started, not followed, so its
        // controller can be rotated later.
        ActivityController<RemittanceFeeActivity> fees = Robolectric.buildActivity(RemittanceFeeActivity.class, started(menu, RemittanceFeeActivity.class)).setup();
        View dialog = openList(fees.get().getSupportFragmentManager(), ((CustomEditText) fees.get().findViewById(R.id.country)).getEditText()).getView();
        ViewGroup list = dialog.findViewById(R.id.list);
        row(list, "PHILIPPINES");
        ((EditText) dialog.findViewById(R.id.textField)).setText("NEP");
        // Typing NEP narrows the list until the other country's row is gone.
        await(() -> !text(list).contains("PHILIPPINES"));

        RemittanceFeeActivity turned = rotate(fees).get();
        View again = openList(turned.getSupportFragmentManager(), ((CustomEditText) turned.findViewById(R.id.country)).getEditText()).getView();
        ((EditText) again.findViewById(R.id.textField)).setText("");
        // With the filter cleared in the dialog opened after rotation, the row is back, so the new
        // activity holds the full country list.
        row(again.findViewById(R.id.list), "PHILIPPINES");
    }
}
