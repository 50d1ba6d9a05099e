package com.norrevex.genesisapp.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.norrevex.genesisapp.messages.MessageConstants;

/**
 * A request to open the messages (and maybe one message) once the navigation is up, kept in the
 * message preferences.
 */
public class NavigationUtil {

    private static final String PREF_MESSAGES_MESSAGE_ID = "PREF_MESSAGES_MESSAGE_ID";

    // Whether the tiled navigation shows the menu again when it resumes.
    public static boolean GO_BACK_TO_MENU = true;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE);
    }

    public static boolean getNavigateToMessages(Context context) {
        return prefs(context).getBoolean(MessageConstants.PREF_MESSAGES_NAVIGATE_TO_MESSAGES, false);
    }

    public static void setNavigateToMessages(Context context, boolean navigate) {
        prefs(context).edit().putBoolean(MessageConstants.PREF_MESSAGES_NAVIGATE_TO_MESSAGES, navigate).commit();
    }

    public static String getMessageId(Context context) {
        return prefs(context).getString(PREF_MESSAGES_MESSAGE_ID, null);
    }

    public static void setMessageId(Context context, String messageId) {
        prefs(context).edit().putString(PREF_MESSAGES_MESSAGE_ID, messageId).commit();
    }
}
