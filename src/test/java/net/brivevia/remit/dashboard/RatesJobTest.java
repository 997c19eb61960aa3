/*
 * Drives the dashboard's exchange-rate carousel after a login against the stub server. It waits
 * for the pager to hold seven pages, then checks the first page's rate and conversions in both
 * directions. It moves between pages with the arrow buttons and checks the out-of-range dialog. A
 * second test stops the server to check that a failed conversion leaves both amount fields usable.
 * Page views are found through the tags the pager adapter gives its fragments, and every read
 * polls until the view has the expected text.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;

import org.junit.Test;

public class RatesJobTest extends DashboardTest {

    @Test
    public void carouselConvertsBothWaysNativeCountryFirst() {
        MenuActivity menu = login("hari@example.com", "Hari#2024");
        ViewPager pager = menu.findViewById(R.id.vp_exchange_rates);
        // Pages are looked up only once the adapter reports all seven of them; returning null
        // keeps the wait going.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7 ? true : null);

        View nepal = page(menu, pager, 0);
        awaitText(nepal, R.id.currentExchangeRate, "JPY 1 = NPR 0.8912");
        // The payout shown before any typing is 8912.00, which at 0.8912 matches a send amount of
        // 10000 JPY.
        awaitText(nepal, R.id.payout_amt, "8912.00");
        ((EditText) nepal.findViewById(R.id.payout_amt)).setText("1000");
        // Typing a payout converts back to yen: 1000 / 0.8912 is about 1122.08, and the field
        // shows 1123.00, so this direction rounds up to a whole yen.
        awaitText(nepal, R.id.sent_amt, "1123.00");

        // The right arrow on page 0 must move the pager to position 1; the left arrow on page 1
        // brings it back.
        nepal.findViewById(R.id.rightImg).performClick();
        assertEquals(1, pager.getCurrentItem());
        View philippines = page(menu, pager, 1);
        awaitText(philippines, R.id.currentExchangeRate, "JPY 1 = PHP 0.3846");
        awaitText(philippines, R.id.payout_amt, "3846.00");
        philippines.findViewById(R.id.leftImg).performClick();
        assertEquals(0, pager.getCurrentItem());

        ((EditText) nepal.findViewById(R.id.sent_amt)).setText("2000000");
        awaitDialog("The amount must be between JPY 1 and JPY 1,000,000.");
    }

    @Test
    public void failedConversionLeavesAmountsEditable() {
        MenuActivity menu = login("hari@example.com", "Hari#2024");
        ViewPager pager = menu.findViewById(R.id.vp_exchange_rates);
        View nepal = page(menu, pager, 0);
        awaitText(nepal, R.id.currentExchangeRate, "JPY 1 = NPR 0.8912");
        // The server is stopped only after the rate has loaded, so that only the conversion
        // request fails.
        server.stop();
        ((EditText) nepal.findViewById(R.id.sent_amt)).setText("1000");
        awaitDialog("Can't connect at the moment.");
        assertTrue(nepal.findViewById(R.id.sent_amt).isEnabled());
        assertTrue(nepal.findViewById(R.id.payout_amt).isEnabled());
    }

    /**
     * Finds the page fragment inside the rates fragment's child manager by the
     * "android:switcher:<pager id>:<position>" tag that the pager adapter assigns. It returns null
     * until that fragment exists and has a view, so await polls until the page is built.
     */
    private static View page(MenuActivity menu, ViewPager pager, int position) {
        Fragment rates = menu.getSupportFragmentManager().findFragmentById(R.id.calculate_layout);
        return await(() -> {
            Fragment page = rates.getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
            return page == null ? null : page.getView();
        });
    }

    /**
     * Polls the TextView until its whole text equals the expected string exactly; a partial match
     * keeps waiting.
     */
    private static void awaitText(View page, int id, String expected) {
        TextView view = page.findViewById(id);
        await(() -> view.getText().toString().equals(expected) ? true : null);
    }
}
