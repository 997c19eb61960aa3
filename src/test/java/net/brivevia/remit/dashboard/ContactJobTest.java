/*
 * Walks the contact, about, FAQ and mail entry points after a real login and checks the intent
 * each tap produces. Robolectric records started activities instead of launching them, so each
 * intent is taken with next() and compared by action and data, or by component and extra. The
 * about intent is built into a real SendWebViewActivity so its loaded URL and title can be
 * checked. A second case feeds the contact screen an empty permission result and expects the phone
 * button to be disabled, with an explanation dialog.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.tabs.TabLayout;

import net.brivevia.remit.ContactActivity;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.SendWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ContactJobTest extends DashboardTest {

    @Test
    public void contactAboutFaqAndMailLinksStartTheirIntents() {
        // Granting the call permission before the screen opens keeps this test off the denied
        // path, which the second test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        drawer(menu, R.id.customerService);
        ContactActivity contact = follow(menu, ContactActivity.class);
        shadowOf(contact).getNextStartedActivity(); // the permission request

        TabLayout tabs = contact.findViewById(R.id.tabLayout);
        // Tab 1 hides contactUsHolder and shows personContainer; selecting tab 0 afterwards must
        // bring contactUsHolder back.
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, contact.findViewById(R.id.contactUsHolder).getVisibility());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.personContainer).getVisibility());
        contact.findViewById(R.id.map1).performClick();
        assertIntent(next(contact), Intent.ACTION_VIEW, "geo:0,0?q=Example+Remit+Office+Co");
        tabs.getTabAt(0).select();
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contactUsHolder).getVisibility());

        contact.findViewById(R.id.phone).performClick();
        assertIntent(next(contact), Intent.ACTION_CALL, "tel:+810000000000");
        contact.findViewById(R.id.email).performClick();
        Intent mail = next(contact);
        assertIntent(mail, Intent.ACTION_SENDTO, "mailto:support@remit.example");
        // The address must also be the first entry of the EXTRA_EMAIL array, not only the mailto
        // URI.
        assertEquals("support@remit.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        contact.findViewById(R.id.website).performClick();
        Intent web = next(contact);
        assertEquals(SendWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.remit.example/", web.getStringExtra("url"));

        drawer(menu, R.id.about);
        Intent about = next(menu);
        // The recorded about intent is used to build the page by hand, because Robolectric starts
        // nothing itself. The page must then load the URL from that intent and set the bar title.
        SendWebViewActivity page = Robolectric.buildActivity(SendWebViewActivity.class, about).setup().get();
        WebView shown = page.findViewById(R.id.sctNpay);
        assertEquals("https://www.remit.example/AboutSpeed", shadowOf(shown).getLastLoadedUrl());
        assertEquals("About us", page.getSupportActionBar().getTitle());
        // A link on the page loads as the WebView's own GET.
        assertFalse(shadowOf(shown).getWebViewClient().shouldOverrideUrlLoading(shown, "https://www.remit.example/AboutSpeed/team"));
        drawer(menu, R.id.frequently_ask);
        assertIntent(next(menu), Intent.ACTION_VIEW, "https://www.remit.example/faq");
        menu.findViewById(R.id.mail_link).performClick();
        assertIntent(next(menu), Intent.ACTION_SENDTO, "mailto:support@remit.example");
    }

    /** A permission request the user leaves: the system answers with no results. */
    @Test
    public void interruptedCallPermissionRequestCountsAsDenied() {
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // A result with zero entries must count as a refusal: the phone button ends disabled and
        // the permission dialog appears.
        contact.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertFalse(contact.findViewById(R.id.phone).isEnabled());
        awaitDialog("Please give permission to make phone calls");
    }

    /**
     * Compares the action and the data string; getDataString is null for an intent without data,
     * so such an intent fails against any URI passed here.
     */
    private static void assertIntent(Intent intent, String action, String uri) {
        assertEquals(action, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }
}
