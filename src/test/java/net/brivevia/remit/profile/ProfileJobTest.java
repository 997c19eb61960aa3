/*
 * Exercises the profile screen and its three-page edit wizard against the stub server. A test
 * seeds a profile photo, logs in, and opens the profile from the navigation drawer. It edits the
 * postcode through the lookup dialog, the mobile number and the occupation through list dialogs.
 * It then checks the stored customer fields, and checks that a second edit's intent carries the
 * new values. Other tests cover the dialog shown to a disabled customer and a Parcel round trip of
 * the postcode entry. List dialogs are handled by pick, which waits for a row with the text, taps
 * it and waits for the dialog to be removed.
 */
package net.brivevia.remit.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.MenuActivity;
import net.brivevia.remit.ProfileActivity;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.LookUp;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.update.UpdateUserActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import stubserver.Store;

public class ProfileJobTest extends AppTest {

    @Test
    public void editedAddressAndOccupationAreSentStoredAndReadBack() throws Exception {
        synchronized (server.store()) {
            // The seeded photo is a base64 PNG stored under the key the profile image is read
            // from.
            server.store().uploads.put("1002", new HashMap<>(Map.of("PROFILE IMAGE / Front Page", picture())));
        }
        ProfileActivity profile = openProfile("hari@example.com", "Hari#2024");
        assertEquals("Country: Japan\n", text(profile.findViewById(R.id.country)));
        ImageView photo = profile.findViewById(R.id.profile_image);
        // A width of 24 shows that the drawable was decoded from the seeded 24×24 PNG.
        assertEquals(24, await(() -> photo.getDrawable() instanceof BitmapDrawable ? (BitmapDrawable) photo.getDrawable() : null)
                .getBitmap().getWidth());
        profile.findViewById(R.id.edit).performClick();
        UpdateUserActivity update = follow(profile, UpdateUserActivity.class);

        Fragment personal = page(update);
        assertEquals("Hari", ((CustomEditText) personal.requireView().findViewById(R.id.firstTextInputEditText)).getText());
        assertEquals("NEPAL", ((CustomEditText) personal.requireView().findViewById(R.id.NationalityTextInputEditText)).getText());
        personal.requireView().findViewById(R.id.nextBtn).performClick();

        // The next wizard page is recognised only by being a different fragment in
        // explain_container than the one before it.
        Fragment contact = await(() -> page(update) != personal ? page(update) : null);
        View form = contact.requireView();
        assertEquals("Chiyoda 1-1", ((CustomEditText) form.findViewById(R.id.address1TextInputEditText)).getText());
        ((EditText) form.findViewById(R.id.zipCodeTextInputEditText)).setText("160-0023");
        form.findViewById(R.id.lookup).performClick();
        // Choosing a lookup row fills more than the address: the stored City below comes from the
        // same pick.
        pick(() -> contact.getChildFragmentManager().findFragmentByTag("lookup"), "Nishishinjuku");
        ((CustomEditText) form.findViewById(R.id.mobileTextInputEditText)).setText("0801234567");
        form.findViewById(R.id.nextBtn).performClick();

        Fragment misc = await(() -> page(update) != contact ? page(update) : null);
        // The occupation field's inner EditText is what opens the list; tapping it before the list
        // is loaded only offers a retry.
        View occupation = ((CustomEditText) misc.requireView().findViewById(R.id.occupationTextInputEditText)).getEditText();
        // Until the page's list has loaded, a tap only offers a retry: tap again.
        pick(() -> {
            // The occupation list dialog is registered under an empty tag.
            Fragment list = misc.getChildFragmentManager().findFragmentByTag("");
            if (list == null) occupation.performClick();
            return list;
        }, "Caregiver");
        misc.requireView().findViewById(R.id.nextBtn).performClick();
        awaitDialog("Your profile has been updated.");
        assertEquals("Your profile has been updated.\nOK\n", dialogText());

        synchronized (server.store()) {
            // Fields are read under the store lock; each must match what was typed or picked in
            // the wizard.
            Store.Rec hari = server.store().customer("hari@example.com");
            assertEquals("160-0023", hari.v("ZipCode"));
            assertEquals("Nishishinjuku", hari.v("Address1"));
            assertEquals("Shinjuku-ku", hari.v("City"));
            assertEquals("0801234567", hari.v("SenderMobile"));
            assertEquals("Caregiver", hari.v("Occupation"));
        }
        latestDialog().findViewById(android.R.id.button1).performClick();
        // OK on the dialog must finish the edit activity before the profile is edited again.
        await(() -> update.isFinishing() ? update : null);

        profile.findViewById(R.id.edit).performClick();
        // The new edit intent is built from what the profile screen now holds, so the new address
        // and occupation prove it was refreshed from the server.
        UpdateUserHelper again = next(profile).getParcelableExtra("UpdateUserHelper");
        assertEquals("Nishishinjuku", again.getAddress1());
        assertEquals("Caregiver", again.getOccupation());
    }

    @Test
    public void disabledCustomerGetsDisabledDialog() {
        synchronized (server.store()) {
            // Both disable flags are set, and the edit tap must then show the message without
            // starting any activity.
            server.store().customer("hari@example.com").with("is_enable", "n").with("CustomerDisableEnable", "n");
        }
        ProfileActivity profile = openProfile("hari@example.com", "Hari#2024");
        profile.findViewById(R.id.edit).performClick();
        settle();
        assertTrue(dialogText(), dialogText().contains("Customer is disabled."));
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void postcodeEntryComesBackFromSavedState() {
        LookUp entry = new LookUp();
        entry.setPostalCode("160-0023");
        Bundle saved = new Bundle();
        saved.putParcelable("lookup", entry);
        Parcel parcel = Parcel.obtain();
        // The bundle is written to a Parcel and read back after rewinding to position 0. The class
        // loader must be set before getParcelable can rebuild a LookUp.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        restored.setClassLoader(LookUp.class.getClassLoader());
        assertEquals("160-0023", ((LookUp) restored.getParcelable("lookup")).getPostalCode());
    }

    // ---- helpers ----

    private static ProfileActivity openProfile(String email, String password) {
        MenuActivity menu = login(email, password);
        ((NavigationView) menu.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.profile, 0);
        return follow(menu, ProfileActivity.class);
    }

    /**
     * Produces an all-black 24×24 PNG, base64-encoded the way the store holds uploads.
     */
    private static String picture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB), "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static Fragment page(UpdateUserActivity update) {
        return update.getSupportFragmentManager().findFragmentById(R.id.explain_container);
    }

    /** Taps the row showing this text in the list dialog and waits until the dialog closes. */
    private static void pick(Supplier<Fragment> dialog, String row) {
        // The dialog supplier may return null while the dialog is not there yet. Rows are searched
        // only once the dialog has a view, and the last wait ends when the dialog is no longer
        // added, not merely hidden.
        DialogFragment list = (DialogFragment) await(dialog);
        View tapped = await(() -> {
            RecyclerView rows = list.getView() == null ? null : list.getView().findViewById(R.id.list);
            for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                if (text(rows.getChildAt(i)).contains(row)) return rows.getChildAt(i);
            }
            return null;
        });
        tapped.performClick();
        await(() -> list.isAdded() ? null : list);
    }
}
