/*
 * Reads the referrer string and the time it was received from a private SharedPreferences file.
 * ReferrerReceiver writes that file under the same PREFS, KEY_RAW and KEY_DATE constants, and each
 * getter returns "" when nothing is stored.
 */
package com.syrato.installreferrer;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URLDecoder;
import java.util.Locale;

/**
 * Reads the install referrer that ReferrerReceiver kept. Every value is "" when none arrived.
 */
public class Application {
    /**
     * Package-private so ReferrerReceiver writes exactly the file and keys read here; renaming one
     * changes both sides.
     */
    static final String PREFS = "install_referrer";
    static final String KEY_RAW = "referrer";
    static final String KEY_DATE = "date";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean hasReferrerData(Context context) {
        return !getReferrerDataRaw(context).isEmpty();
    }

    public static String getReferrerDate(Context context) {
        return prefs(context).getString(KEY_DATE, "");
    }

    public static String getReferrerDataRaw(Context context) {
        return prefs(context).getString(KEY_RAW, "");
    }

    /**
     * The referrer decoded and in lower case: "AB%31%32" gives "ab12".
     */
    public static String getFinalReferrerData(Context context) {
        try {
            // URLDecoder also turns "+" into a space ("a+B" gives "a b"). A malformed escape such
            // as "A%zz" throws, and the catch returns the raw text in lower case, "a%zz".
            return URLDecoder.decode(getReferrerDataRaw(context), "UTF-8").toLowerCase(Locale.US);
        } catch (Exception e) {
            return getReferrerDataRaw(context).toLowerCase(Locale.US);
        }
    }
}
