/*
 * Shows the signed-in user's profile: the sender country from the stored user, an
 * ImageSelectionFragment in the container, and an edit button. Edit first checks the user's enable
 * flag, then shows a loading dialog while UpdateUserHelper fetches the user's data from the
 * server. A CODE of "0" opens UpdateUserActivity with the parsed response, and any other code
 * shows an error dialog. downloadImageTask loads a bitmap from a URL off the main thread into
 * profileImg.
 */
package net.brivevia.remit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.ContentLoadingProgressBar;

import java.io.InputStream;
import java.net.URL;

import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.update.UpdateUserActivity;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class ProfileActivity extends BaseAppCompatActivity {
    public ImageSelectionFragment fragment;
    ImageView profileImg;
    ContentLoadingProgressBar profileProgressBar;
    private final boolean isViewBeneficiary = false;
    private static final String TAG = "ProfileActivity";

    /**
     * The URL comes from the method argument, not the execute parameters. doInBackground runs off
     * the main thread; onPostExecute runs on the UI thread, and on any exception it receives null,
     * which clears the image.
     */
    private void downloadImageTask(String url) {
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String[] params) {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    Log.e("Errorr", e.getMessage());
                    e.printStackTrace();
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap result) {
                profileImg.setImageBitmap(result);

            }
        }.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        TextView profileDetails = findViewById(R.id.profileDetails);
        TextView country = findViewById(R.id.country);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        profileImg = findViewById(R.id.profileImg);
        profileProgressBar = findViewById(R.id.profileProgressBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.profile);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }
        // The stored user may be null; the country line is only filled in when it is not.
        User user = User.getCurrentUser(this);
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            firstName = firstName.replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            lastName = lastName.replaceAll("[^\\\\p{a-zA-Z .}]+", "");
            country.setText(getString(R.string.profile_country, user.getSenderCountry()));
        }
        // Added only on first creation; after recreation the fragment manager restores the
        // existing one, so the field stays unset in that case.
        if (savedInstanceState == null) {
            fragment = ImageSelectionFragment.newInstance(true);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment)
                    .commit();

        }

        findViewById(R.id.edit).setOnClickListener(v -> {
            // Editing continues only when the flag equals "y" in any case; any other value shows
            // the disabled-customer dialog and stops.
            if (!user.getCustomerDisableEnable().equalsIgnoreCase("y")) {

                DialogUtils.disabledCustomerDialog(ProfileActivity.this);
                return;
            }

            // This local shadows the field of the same name; it is the loading dialog shown during
            // the server call.
            LoadingFragment fragment = new LoadingFragment();

            fragment.show(getSupportFragmentManager(), "");

            UpdateUserHelper helper = new UpdateUserHelper();

            // Reads the current user again for its serial number; the result arrives through one
            // of the three callbacks below.
            helper.getDataFromServer(User.getCurrentUser(this).getSno(), new Iremit.ResultListener() {

                @Override
                public void onResult(SoapObject object) {
                    String value = Utils.getValue(object, "CODE");
                    Spanned message = Html.fromHtml(ProfileActivity.this.getString(R.string.error_txt));
                    Log.i(TAG, "onResult: code: " + value);
                    // Dismissed before the code check, so the spinner goes away on both success
                    // and error.
                    DialogUtils.dismissSafelyLoadingFragment(fragment);

                    // "0" means success; any other code goes to the error dialog with the generic
                    // error text and stops before opening the update screen.
                    if (!value.equals("0")) {
                        DialogUtils.showErrorDialog(message, value, ProfileActivity.this, fragment);
                        return;
                    }
                    Intent intent = new Intent(ProfileActivity.this, UpdateUserActivity.class);
                    // The parsed response is carried to UpdateUserActivity under the key
                    // "UpdateUserHelper".
                    intent.putExtra("UpdateUserHelper", helper.getResponseFromSoapObject(object));
                    startActivity(intent);
                }

                @Override
                public void onCancel() {
                    DialogUtils.dismissSafelyLoadingFragment(fragment);

                }

                @Override
                public void onError(Spanned errorMessage) {
                    // The loading fragment is handed to showErrorDialog; this branch does not
                    // dismiss it itself.
                    DialogUtils.showErrorDialog(errorMessage, getString(R.string.oops), ProfileActivity.this, fragment);

                }
            });

        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * No item is handled here; every selection, including the up arrow enabled in onCreate, goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


}
