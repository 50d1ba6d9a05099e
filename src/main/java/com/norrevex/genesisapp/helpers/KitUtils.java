/*
 * Static helpers shared across screens: string checks, small preference reads and writes, resource
 * lookup, colour and dp conversion, and rendering a drawable into a bitmap. Per-person expiration
 * times live in the private "user_data" file under "expiration_" plus the person id, so the save,
 * get and remove methods must build the same key. The unread-messages flag is read from the
 * messages preferences file that MessageListActivity writes. Preference writes here use commit,
 * which blocks until stored.
 */
package com.norrevex.genesisapp.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.norrevex.fmskit.utils.TType;
import com.norrevex.genesisapp.GenesisAppApplication;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.messages.MessageConstants;

import java.io.File;
import java.util.Locale;

public class KitUtils {

    private static final String PREF_USER_DATA = "user_data";
    /**
     * Prefix of the per-person key; person 42 gives "expiration_42".
     */
    private static final String KEY_EXPIRATION = "expiration_";
    private static final String PREF_FCM = "fcm";
    private static final String KEY_FCM_REGISTERED = "registered";

    /**
     * The modules a please-sign-in tab can stand for.
     */
    public enum ModuleType {
        Giving, Events, Contact, Checkin
    }

    public static boolean isNullOrEmptyOrWhitespace(String s) {
        // trim drops leading and trailing characters up to and including the space, so "  \t"
        // counts as blank.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String s) {
        // Unlike the check above, " " is not empty here.
        return s == null || s.isEmpty();
    }

    public static void registeredFCM(Context context, boolean registered) {
        context.getSharedPreferences(PREF_FCM, Context.MODE_PRIVATE).edit()
                .putBoolean(KEY_FCM_REGISTERED, registered).commit();
    }

    public static void saveExpirationTimeToUserPrefs(long personId, long epochMs, Context context) {
        context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE).edit()
                .putLong(KEY_EXPIRATION + personId, epochMs).commit();
    }

    /**
     * 0 (the epoch, long past) when nothing was saved for the person.
     */
    public static long getExpirationTimeFromUserPrefs(long personId, Context context) {
        return context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE)
                .getLong(KEY_EXPIRATION + personId, 0);
    }

    public static void removeUserDataFromPrefs(int pid, Context context) {
        // An int prints the same digits as the long personId, so pid 42 removes the
        // "expiration_42" key that saveExpirationTimeToUserPrefs wrote.
        context.getSharedPreferences(PREF_USER_DATA, Context.MODE_PRIVATE).edit()
                .remove(KEY_EXPIRATION + pid).commit();
    }

    /**
     * The drawable named by a config icon, or the default menu icon when there is none by that name.
     */
    public static int getResourceId(String iconName) {
        Context context = GenesisAppApplication.getInstance();
        // getIdentifier returns 0 for a name with no matching drawable, which selects the
        // fallback; "ic_unknown" with no such resource gives ic_menu_default.
        int id = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.ic_menu_default;
    }

    public static boolean hasUnreadMessages(Context context) {
        // False until MessageListActivity has stored the flag.
        return context.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE)
                .getBoolean(MessageConstants.PREF_MESSAGES_UNREAD, false);
    }

    /**
     * First letters of up to maxLetters words, upper case: "Grace Community Church" gives "GCC".
     */
    public static String getAcronym(String name, int maxLetters) {
        StringBuilder acronym = new StringBuilder();
        // Trimming first keeps the split from yielding a leading empty word; blank input still
        // yields one empty word, which the isEmpty check skips, so it gives "".
        for (String word : name.trim().split("\\s+")) {
            // The limit is checked before each word, so maxLetters 0 gives "" and "first baptist
            // church" with 2 gives "FB".
            if (acronym.length() == maxLetters) {
                break;
            }
            if (!word.isEmpty()) {
                acronym.append(word.charAt(0));
            }
        }
        // Locale.US keeps the upper-casing the same whatever the device language is.
        return acronym.toString().toUpperCase(Locale.US);
    }

    public static TType fmsScheme(Context context) {
        return TType.ministryOne;
    }

    public static String toHexString(int color) {
        // The mask drops the alpha byte and %06X pads to six digits: 0x80FF0000 gives "#FF0000",
        // 0xFF gives "#0000FF".
        return String.format(Locale.US, "#%06X", 0xFFFFFF & color);
    }

    public static int convertDpToPixel(float dp, Context context) {
        // Rounds to the nearest pixel; 16dp at density 2.625 gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The bitmap takes the drawable's intrinsic size, and createBitmap rejects a width or
        // height below 1.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        // A drawable paints into its bounds, so they are set to the full bitmap before drawing.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File imageDirectory(Context context) {
        // Only builds the path under the app's files directory; the File constructor does not
        // create the folder.
        return new File(context.getFilesDir(), "images");
    }
}
