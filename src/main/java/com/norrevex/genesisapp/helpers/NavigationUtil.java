package com.norrevex.genesisapp.helpers;

import android.content.Context;

import com.norrevex.genesisapp.messages.MessageConstants;

/**
 * A request to open the messages (and maybe one message) once the navigation is up, kept in the
 * message preferences.
 */
public class NavigationUtil {

    private static final String PREF_MESSAGES_MESSAGE_ID = "PREF_MESSAGES_MESSAGE_ID";

    // Whether the tiled navigation shows the menu again when it resumes.
    public static boolean GO_BACK_TO_MENU = true;

    public static boolean getNavigateToMessages(Context context) {
        return context.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE)
                .getBoolean(MessageConstants.PREF_MESSAGES_NAVIGATE_TO_MESSAGES, false);
    }

    public static void setNavigateToMessages(Context context, boolean navigate) {
        context.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE)
                .edit().putBoolean(MessageConstants.PREF_MESSAGES_NAVIGATE_TO_MESSAGES, navigate).commit();
    }

    public static String getMessageId(Context context) {
        return context.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE)
                .getString(PREF_MESSAGES_MESSAGE_ID, null);
    }

    public static void setMessageId(Context context, String messageId) {
        context.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE)
                .edit().putString(PREF_MESSAGES_MESSAGE_ID, messageId).commit();
    }
}
