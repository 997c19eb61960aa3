/*
 * Holds one notification's message, title and new-message flag, and travels through a Parcel in
 * that three-field order. Static helpers keep a list of notification strings in the default
 * SharedPreferences under the key "NotificationItem" as a string set. registerRegID sends a signed
 * StoreRegisterIDNotification request through Iremit's call and ignores its outcome.
 */
package net.brivevia.remit.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Spanned;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.brivevia.remit.Webservice;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class NotificationItem extends Iremit {

    private String message;
    private String title;
    /**
     * New instances start at 1; the value is parceled as an int.
     */
    private int isNewMessage = 1;
    private static final String TAG = "NotificationItem";

    /**
     * Must read in the same order writeToParcel writes: message, title, then isNewMessage.
     */
    NotificationItem(Parcel in) {
        message = in.readString();
        title = in.readString();
        isNewMessage = in.readInt();
    }

    public NotificationItem() {
    }

    public static Parcelable.Creator CREATOR = new Parcelable.Creator<NotificationItem>() {

        public NotificationItem createFromParcel(Parcel in) {
            return new NotificationItem(in);
        }

        public NotificationItem[] newArray(int size) {
            return new NotificationItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(title);
        dest.writeInt(isNewMessage);
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIsNewMessage() {
        return isNewMessage;
    }

    public void setIsNewMessage(int isNewMessage) {
        this.isNewMessage = isNewMessage;
    }


    public static void storeNotifications(Context context, ArrayList<String> strings) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Storing as a set drops duplicate strings and does not keep list order. apply() writes
        // the change asynchronously.
        editor.putStringSet(TAG, new HashSet<>(strings));
        editor.apply();
    }

    public static ArrayList<String> getNotifications(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty list when nothing has been stored yet. The order of the returned list
        // follows the set, not the order in which strings were stored.
        Set<String> strings = sharedPreferences.getStringSet(TAG, null);
        if (strings == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(strings);
    }

    public void registerRegID(String registrationId, String customerSno) {
        // A null registration id sends nothing.
        if (registrationId == null) return;
        SoapObject soapObject = new SoapObject(NAMESPACE, "StoreRegisterIDNotification");
        soapObject.addProperty("AGENT_CODE", "AGENT_CODE_PLACEHOLDER");
        soapObject.addProperty("USER_ID", "USER_ID_PLACEHOLDER");
        soapObject.addProperty("Lang_Code", Webservice.Lang_Code);
        soapObject.addProperty("Customer_Sno", customerSno);
        soapObject.addProperty("registrationId", registrationId);

        // The values are signed in the same order the properties are added; the SIGNATURE itself
        // is left out of the text.
        String text = "AGENT_CODE_PLACEHOLDER" + "USER_ID_PLACEHOLDER" + Webservice.Lang_Code + customerSno + registrationId;
        String signature = Utils.sha(getSignatureText(text));
        soapObject.addProperty("SIGNATURE", signature);
        // Each callback is empty, so success, failure and cancellation all go unreported. The
        // reply is still kept in the response field for getValue(key).
        call(soapObject, new ResultListener() {
            @Override
            public void onResult(SoapObject result) {

            }

            @Override
            public void onError(Spanned errorMessage) {

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
