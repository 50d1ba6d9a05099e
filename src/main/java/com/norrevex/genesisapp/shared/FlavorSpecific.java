/*
 * Resets the app to its church-search starting point. clearContainerAppInfo wipes credentials, the
 * app config and user preference files, message state, analytics identity and the sccrm kit
 * session, and each reset method then starts OrgSearchActivity. The class also builds launch
 * intents for that activity, and it checks whether the loaded config yields any visible menu
 * items, showing an error dialog when it yields none.
 */
package com.norrevex.genesisapp.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.genesisapp.GenesisAppApplication;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.analytics.ProjectVersionIdAnalytics;
import com.norrevex.genesisapp.helpers.Credentials;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.messages.MessageConstants;
import com.norrevex.genesisapp.messages.db.MessagesDatabase;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.navigation.MenuHelper;
import com.norrevex.genesisapp.orgSearch.OrgSearchActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mb.android.kits.analytics.AnalyticsHelper;
import mb.android.kits.sccrm.signin.Logout;

public class FlavorSpecific {

    private static final String APP_CONFIG_STATE_INVALID = "APP_CONFIG_STATE_INVALID";

    /**
     * Uses the application instance because no Activity is available; CLEAR_TASK drops the
     * existing back stack so the user cannot return to the old church's screens.
     */
    public static void clearAndResetAppFromNonActivityContext() {
        clearContainerAppInfo();

        Intent intent = new Intent(GenesisAppApplication.getInstance(), OrgSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // The activity is not running in same task. So this is must
        GenesisAppApplication.getInstance().startActivity(intent);
    }

    /**
     * Activity-context variant: no new task is needed, and SINGLE_TOP reuses OrgSearchActivity if
     * it is already at the top of the stack.
     */
    public static void clearAndResetContainerApp(Context context) {
        clearContainerAppInfo();

        Intent intent = new Intent(context, OrgSearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    /**
     * In both reset paths this runs before the intent is started, so OrgSearchActivity opens on
     * cleared state.
     */
    private static void clearContainerAppInfo() {
        clearChurchAndUserSetting(GenesisAppApplication.getInstance().getApplicationContext());

        AnalyticsHelper.INSTANCE.clearUserAndClearChurch();
        ProjectVersionIdAnalytics.Companion.delete();

        new Logout().logout(GenesisAppApplication.getInstance().getApplicationContext());
        ConfigKt.clearSharedPrefsProjectConfig();
    }

    public static void clearChurchAndUserSetting(Context context) {
        Credentials.clearCredentials();

        // Both files are cleared with commit, so they are already empty when this line returns.
        // The second is the file UserSession loads from.
        context.getSharedPreferences(context.getString(R.string.preference_file_key_app_config_v2),Context.MODE_PRIVATE).edit().clear().commit();
        context.getSharedPreferences(context.getString(R.string.preference_file_key),Context.MODE_PRIVATE).edit().clear().commit();
        KitUtils.registeredFCM(context, false);

        // Only these four message keys are removed, so other entries in that file survive. apply
        // writes them asynchronously.
        SharedPreferences sp = context.getSharedPreferences(
                MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.remove(MessageConstants.PREF_MESSAGES_LAST_SYNC_TIME);
        spEditor.remove(MessageConstants.INITIAL_MESSAGES_SINCE_TIME);
        spEditor.remove(MessageConstants.PREF_MESSAGES_NAVIGATE_TO_MESSAGES);
        spEditor.remove(MessageConstants.PREF_MESSAGES_UNREAD);
        spEditor.apply();

        // clear the messages database
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> MessagesDatabase.Companion.getDatabase(context).clearAllTables());
        executor.shutdown();
    }

    public static Intent getLaunchForMessagesIntent(Context context) {
        Intent launchIntent = new Intent(context, OrgSearchActivity.class);
        // setFlags replaces any earlier flags, and the extra marks a launch that should lead to
        // messages.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.putExtra("LAUNCH_FOR_MESSAGES_ARG", true);
        return launchIntent;
    }

    public static Intent getLaunchIntent(Context context) {
        Intent launchIntent = new Intent(context, OrgSearchActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return launchIntent;
    }

    /**
     * Check if the project config is valid with current menu option.
     * If not valid, an error dialog is shown and the church search can be opened
     *
     * @param context this context
     * @param loadActivity flag to load activity while error occurs or not.
     * @return true if it is valid config
     */
    public static boolean verifyAppConfigState(Context context, boolean loadActivity) {
        // Counts menu entries after unknown items are dropped, with the people module shown or
        // hidden as MenuHelper decides; zero means there is nothing to display.
        int menuSize = Config.INSTANCE.getSortedMenuWithoutUnknownItems(
                MenuHelper.INSTANCE.shouldShowPeopleModule()).size();
        if ( menuSize < 1){

            // error handling - throw an alert dialog
            Logging.log(0, APP_CONFIG_STATE_INVALID, context.getString(R.string.app_invalid_config_state));

            new MaterialDialog.Builder(context)
                    .title(context.getString(R.string.oops))
                    .positiveText(R.string.ok_button)
                    .content(context.getString(R.string.error_loading_church_config_description))
                    .onPositive((dialog, which) -> {
                        // The dialog does not block: the method has already returned false, and
                        // OrgSearchActivity starts only if loadActivity is set and the user taps
                        // OK.
                        if (loadActivity){
                            // select a church to go to
                            context.startActivity(new Intent(context, OrgSearchActivity.class));
                        }
                    })
                    .show();
            return false;
        }

        return true;
    }
}
