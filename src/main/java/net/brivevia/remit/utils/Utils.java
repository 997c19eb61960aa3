/*
 * Static helpers: email validation, dp to px conversion, upper-case SHA-256 hex hashing (used for
 * request signatures), lenient reading of SOAP fields and numbers, and loading country flag images
 * from assets by ISO code. The parsing helpers never throw and fall back to "-", 0 or an empty
 * string. getDrawableFromISO builds on getBitmapFromISO, which picks its asset folder through
 * density().
 */
package net.brivevia.remit.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

public class Utils {
    private static final String TAG = "Utils";

    public static boolean isValidEmailAddress(String email) {
        // The local part allows letters, digits and common symbols; the domain is either a
        // bracketed dotted address of 1–3 digit groups or dot-separated labels ending in at least
        // two letters, and matches() requires the whole string to fit.
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    public static int dpIntoPx(int dp) {
        // Uses the system display metrics, so no Context is needed; the cast truncates, e.g. 10dp
        // at density 2.75 gives 27px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String sha(String input) {
        StringBuilder hashtext = new StringBuilder();
        String out;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(input.getBytes(StandardCharsets.UTF_8));
            byte byteData[] = md.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff maps negative bytes to 0–255, so each byte gives one or two
                // hex digits, and a single digit gets a leading zero; the 32-byte digest becomes
                // 64 characters.
                String hex = Integer.toHexString(0xff & byteData[i]);
                if (hex.length() < 2) hashtext.append("0");
                hashtext.append(hex);
            }
            out = hashtext.toString();
            // For example, bytes 0x0a 0xff end up as "0AFF".
            out = out.toUpperCase();
        } catch (Exception e) {
            // Any failure, a null input included, yields an empty string instead of an exception.
            out = "";
        }
        return out;
    }

    public static String getValue(SoapObject so, String key) {
        String result = "-";
        try {
            result = so.getPropertyAsString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The text "anyType{}" is treated like a missing key; both give "-".
        if (result.equalsIgnoreCase("anyType{}")) {
            result = "-";
        }
        return result;
    }

    public static Bitmap getBitmapFromISO(AssetManager assetsManager, String iso, Resources resources) {
        String density = String.valueOf(density());
        InputStream stream;
        Log.i(TAG, "getBitmapFromISO: 1 " + iso);
        Log.i(TAG, "getBitmapFromISO: 2 " + assetsManager);
        Log.i(TAG, "getBitmapFromISO: 3 " + resources);
        // A null or empty code, or a null manager or resources, returns null before any asset
        // access.
        if (iso == null || iso.isEmpty() || assetsManager == null || resources == null) {
            return null;
        }
        Log.i(TAG, "getBitmapFromISO: dsfdf");
        try {
            // The path is country_icons/<density bucket>/<lower-case iso>.png, e.g. "NP" at
            // density 2.0 opens country_icons/32/np.png; a missing file returns null.
            stream = assetsManager.open("country_icons/" + density + "/" + iso.toLowerCase(Locale.getDefault()) + ".png");
            Log.i(TAG, "getBitmapFromISO: " + "country_icons/" + density + "/" + iso.toLowerCase(Locale.getDefault()) + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // decodeStream returns null for data it cannot decode, and getDrawableFromISO passes that
        // null on.
        return BitmapFactory.decodeStream(stream);
    }

    public static Drawable getDrawableFromISO(AssetManager assetsManager, String iso, Resources resources) {
        Bitmap bitmap = getBitmapFromISO(assetsManager, iso, resources);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    public static float toFloat(String str) {
        float result;
        try {
            result = Float.parseFloat(str);
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, a null string included, logs the trace and gives 0.
            result = (float) 0.0;
        }
        return result;
    }

    private static int density() {
        // dpIntoPx(1) truncates the density before the multiply, so densities 1.0–1.99 give 16 and
        // 2.0–2.99 give 32, while 3.0 and above fall to the last branch and return 48; 0.75 gives
        // 0.
        int density = dpIntoPx(1) * 16;
        if (density <= 16) {
            return density;
        } else if (density <= 32) {
            return density;
        } else if (density <= 24) {
            return density;
        } else {
            return 48;
        }
    }


    public final void openMap(Context context, float latitude, float longitude) {
        String map = "http://maps.google.com/maps?q=loc:%f,%f";
        // Locale.US keeps the decimal point that the map query needs.
        String geoUri = String.format(Locale.US, map, latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
        // NEW_TASK lets this start from a context that is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static String getText(TextInputEditText editText) {
        return editText.getText().toString().trim();
    }

    public static double convertToDouble(String value) {
        double result;
        try {
            // Commas are removed first, so "1,234.50" parses as 1234.5; any other failure, a null
            // value included, gives 0.0.
            result = Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
            result = 0.0;
        }
        return result;
    }
}
