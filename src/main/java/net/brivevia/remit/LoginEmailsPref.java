/*
 * Stores one login email and a set of login emails in the private login_emails preferences file,
 * and reads them back with empty defaults.
 */
package net.brivevia.remit;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class LoginEmailsPref {

    Context context;
    private static final String PREF_NAME ="login_emails";
    private static final String KEY_EMAIL="key_email";
    private static final String KEY_EMAIL_LIST="keys";
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public LoginEmailsPref(Context context) {
        this.context=context;
        preferences= context.getSharedPreferences(PREF_NAME,Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime, and each store writes through it with
        // apply, which saves asynchronously.
        editor=preferences.edit();
        editor.apply();
    }

    public void storeEmail(String email){
        editor.putString(KEY_EMAIL, email);
        editor.apply();
    }

    public void storeEmailList(ArrayList<String> emails){
        // Converting to a HashSet drops duplicates and any order, so getEmailList may return the
        // emails in a different order.
        Set<String> set = new HashSet<>(emails);
        editor.putStringSet(KEY_EMAIL_LIST,set);
        editor.apply();
    }

    public String getEmail(){
        // Returns an empty string, not null, when nothing has been stored.
        return preferences.getString(KEY_EMAIL,"");
    }

    public ArrayList<String> getEmailList(){
        Set<String> set = preferences.getStringSet(KEY_EMAIL_LIST,null);
        if(set==null){
            return new ArrayList<>();
        }
        return new ArrayList<>(set);
    }

}
