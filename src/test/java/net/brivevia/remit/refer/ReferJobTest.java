/*
 * Logs in, dismisses the dashboard greeting, and builds the refer-a-friend activity directly. It
 * first checks that an invalid email shows a field error and sends nothing. It then checks that a
 * valid email stores an invitation for customer 1001 with the typed name and address, and shows
 * the confirmation dialog.
 */
package net.brivevia.remit.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.R;
import net.brivevia.remit.ReferAFriendAcitvity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Store;

public class ReferJobTest extends AppTest {

    @Test
    public void invalidEmailShowsFieldErrorAndValidEmailSendsInvitation() {
        login("maria@example.com", "Maria#2024");
        // The dashboard greets with the message of the day; the user closes it.
        awaitDialog("Welcome");
        latestDialog().findViewById(android.R.id.button1).performClick();
        ReferAFriendAcitvity refer = Robolectric.buildActivity(ReferAFriendAcitvity.class).setup().get();
        CustomEditText name = refer.findViewById(R.id.name);
        CustomEditText email = refer.findViewById(R.id.email);
        // The send control is found as the first Button among the holder's direct children.
        View send = button(refer.findViewById(R.id.holder));

        name.setText("Ken Sato");
        email.setText("ken.example.com");
        send.performClick();
        settle();
        // The field's own text includes its error message, and the server must not have received
        // an invitation.
        assertTrue(text(email).contains("Email address is not valid"));
        assertTrue(server.store().invitations.isEmpty());

        email.setText("ken@example.com");
        send.performClick();
        // The request starts half a second after the tap.
        awaitDialog("Invitation sent");
        // The dialog text is checked whole, so the address must appear exactly as typed.
        assertEquals("Invitation sent\nWe have sent an invitation to ken@example.com.\nOK\n", dialogText());
        synchronized (server.store()) {
            Store.Rec invitation = server.store().invitations.get(0);
            assertEquals("1001", invitation.v("customer"));
            assertEquals("Ken Sato", invitation.v("name"));
            assertEquals("ken@example.com", invitation.v("email"));
        }
    }

    /**
     * Only direct children are searched; a Button nested deeper is not found and the helper
     * throws.
     */
    private static View button(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof Button) return group.getChildAt(i);
        }
        throw new AssertionError("no button");
    }
}
