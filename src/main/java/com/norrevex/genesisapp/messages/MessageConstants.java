package com.norrevex.genesisapp.messages;

/**
 * Keys of the messages preferences file.
 */
public class MessageConstants {

    public static final String SHARED_PREFERENCE_FILE_MESSAGES = "com.norrevex.genesisapp.messages";

    /** Epoch ms of the newest message synced so far. */
    public static final String PREF_MESSAGES_LAST_SYNC_TIME = "PREF_MESSAGES_LAST_SYNC_TIME";

    /** Epoch ms the first sync starts from. */
    public static final String INITIAL_MESSAGES_SINCE_TIME = "INTITIAL_MESSAGES_SINCE_TIME";

    public static final String PREF_MESSAGES_NAVIGATE_TO_MESSAGES = "PREF_MESSAGES_NAVIGATE_TO_MESSAGES";

    public static final String PREF_MESSAGES_UNREAD = "PREF_MESSAGES_UNREAD";
}
