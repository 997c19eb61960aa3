/*
 * Builds and shows alert dialogs for a given Activity, and ties the error dialog to a
 * LoadingFragment so the loader is dismissed however that dialog ends. showErrorDialog sends every
 * way out (the button, a cancel, or an exception while building or showing) through
 * dismissSafelyLoadingFragment. The other three methods show fixed notices whose OK button only
 * closes the dialog.
 */
package net.brivevia.remit.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Spanned;

import androidx.appcompat.app.AlertDialog;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;

public class DialogUtils {
    public static void showErrorDialog(Spanned message, String title,
                                                    Activity activity,
                                                    LoadingFragment loadingFragment) {
        // If building or showing the dialog throws, the catch below still dismisses the loader, so
        // the caller is not left with it on screen.
        try {
            new AlertDialog
                    .Builder(activity)
                    .setMessage(message)
                    .setTitle(title)
                    .setIcon(R.drawable.ic_action_info)
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissSafelyLoadingFragment(loadingFragment);
                }
            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissSafelyLoadingFragment(loadingFragment);
                        }
                    })
                    .create().show();
        } catch (Exception e) {
            dismissSafelyLoadingFragment(loadingFragment);
        }
    }

    /**
     * Any exception from dismiss is swallowed, including the NullPointerException from a null
     * loader, so callers can call this without checks.
     */
    public static void dismissSafelyLoadingFragment(LoadingFragment loader) {
        try {
            loader.dismiss();
        } catch (Exception e) {
        }
    }

    public static void disabledCustomerDialog(Activity activity){
        new AlertDialog
                .Builder(activity)
                .setTitle(R.string.errorTitle)
                .setMessage("Customer is disabled.\nPlease Contact our Head Office.")
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    public static void kycNotCompletedDialog(Activity activity){
        new AlertDialog
                .Builder(activity)
                .setTitle("Important!")
                .setMessage("You will be required to complete your KYC in order to start sending money. If you have any queries, please contact our Head office. ")
                .setPositiveButton("OK", null)
                .create()
                .show();
    }
    public static void notVerifiedDialog(Activity activity){
        new AlertDialog
                .Builder(activity)
                .setTitle("Oops!!!")
                .setMessage("Sorry Customer Verification is not completed yet. Please verify using using verification received in mail. ")
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

}
