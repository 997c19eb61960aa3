/*
 * Opens the deposit screen from the drawer after login and checks its account-number and PDF-link
 * texts. It then taps the link and waits for the PDF dialog fragment and its view. The one-page
 * document must show "Page 1 of 1" and a rendered bitmap, with both paging buttons disabled.
 */
package net.brivevia.remit.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.WhereToDeposit;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Installs the test's PdfRenderer and page shadows so the PDF dialog can render a page under
 * Robolectric.
 */
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class DepositJobTest extends DashboardTest {

    @Test
    public void depositTextsShowAndNameChangePdfOpens() {
        MenuActivity menu = login("maria@example.com", "Maria#2024");
        drawer(menu, R.id.nav_deposit);
        WhereToDeposit screen = follow(menu, WhereToDeposit.class);
        String shown = text(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Account number: 00000000"));
        assertTrue(shown, shown.contains("How to change the depositor name (PDF)"));

        screen.findViewById(R.id.secondtxt).performClick();
        DialogFragment pdf = await(() -> (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("PDF_Reader"));
        View page = await(pdf::getView);
        assertEquals("Page 1 of 1", text(page.findViewById(R.id.title)).trim());
        assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.image)).getDrawable()).getBitmap());
        // With a single page there is nowhere to move, so next and previous must both be disabled.
        assertFalse(page.findViewById(R.id.next).isEnabled());
        assertFalse(page.findViewById(R.id.previous).isEnabled());
    }
}
