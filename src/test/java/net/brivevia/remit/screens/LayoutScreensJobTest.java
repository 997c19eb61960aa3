/*
 * Opens several activities under Robolectric and checks that each one shows its layout, then
 * drives the sign-up screen through a valid email and matching passwords. Each build is followed
 * by settle() before any view is read, and both tests end by checking which fragment sits in the
 * container.
 */
package net.brivevia.remit.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import net.brivevia.remit.AppTest;
import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.LanguageChange;
import net.brivevia.remit.R;
import net.brivevia.remit.image_doc.EditImageActivity;
import net.brivevia.remit.register.SignupActivity;
import net.brivevia.remit.update.LoginDetailsFragment;
import net.brivevia.remit.update2020.Profile.ProfileUpdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class LayoutScreensJobTest extends AppTest {

    @Test
    public void screensOpenOnTheirLayouts() {
        // These three screens only need to show a layout, so one loop covers them, and the simple
        // name labels any failing assertion.
        for (Class<? extends Activity> screen : List.of(LanguageChange.class, EditImageActivity.class, ProfileUpdateActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            settle();
            // One child under the content frame means a content view was set.
            assertEquals(screen.getSimpleName(), 1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        settle();
        // Sign-up opens with LoginDetailsFragment in the container.
        assertTrue(signup.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginDetailsFragment);
        assertEquals("Sign up", signup.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void signUpPageTakesValidEntries() {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        settle();
        CustomEditText email = signup.findViewById(R.id.email);
        email.setText("nina@example.com");
        signup.findViewById(R.id.nextBtn).performClick();
        // The password fields are filled only once the email field reports itself valid after the
        // first tap.
        await(email::isValid);
        ((CustomEditText) signup.findViewById(R.id.password)).setText("2468");
        ((CustomEditText) signup.findViewById(R.id.verify_password)).setText("2468");
        signup.findViewById(R.id.nextBtn).performClick();
        settle();
        // After the second tap with matching four-digit passwords, the container still holds
        // LoginDetailsFragment.
        assertTrue(signup.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginDetailsFragment);
    }
}
