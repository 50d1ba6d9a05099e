/*
 * Holds the signed-in user's credentials, profile, organization, funds and payment methods in
 * memory, and mirrors them to one private SharedPreferences file. load builds an instance from
 * that file, parses the stored JSON strings into model objects, and registers the user with
 * FmsUserSession when both a user and a session token exist. save serializes the objects back and
 * commits synchronously, and sync and logout both end by calling it, so the file reflects their
 * changes. ensureSessionTokenIsValid reads a stored expiration time and starts a fresh login
 * through LoginService once that time has passed or when a refresh is forced.
 */
package com.norrevex.genesisapp.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrevex.fmskit.models.FmsUserSession;
import com.norrevex.fmskit.models.PaymentMethod;
import com.norrevex.fmskit.models.UserInfo;
import com.norrevex.genesisapp.GenesisAppApplication;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.analytics.NorreVexAnalytics;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.login.Organization;
import com.norrevex.genesisapp.models.login.OrganizationFund;
import com.norrevex.genesisapp.models.login.User;
import com.norrevex.genesisapp.services.handlers.ResponseHandler;

import java.util.ArrayList;
import java.util.Date;

import mb.android.kits.sccrm.session.entities.Settings;
import mb.android.kits.sccrm.utils.SharedPreferencesUtil;

import okhttp3.Call;

public class UserSession {

    /**
     * Preference key shared by load and save for etToken, so both sides read and write the same
     * entry.
     */
    public static final String ET_TOKEN = "etToken";
    public User user;
    public Organization organization;

    public String username;
    public String password;
    public String sessionToken;
    public String etToken;

    public ArrayList<OrganizationFund> funds;
    public ArrayList<PaymentMethod> paymentMethods;

    /**
     * Cached JSON forms of the user, organization, funds and payment methods. save regenerates
     * each one from its object before writing, so they reflect the last load or save, not later
     * in-memory edits.
     */
    private String userJSON;
    private String orgJSON;
    private String fundsJSON;
    private String methodsJSON;

    /**
     * load defaults processID to the current process id when nothing is stored, and logout resets
     * it to 0.
     */
    public int processID;
    public int personID;
    public int resellerID;

    private boolean locked;

    /**
     * Loads a user object from SharedPreferences
     */
    public static UserSession load(Context context) {
        // The same file is written by save and wiped by FlavorSpecific.clearChurchAndUserSetting,
        // so after that wipe this method returns an empty, logged-out session.
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key),Context.MODE_PRIVATE);

        UserSession u = new UserSession();
        u.username = prefs.getString("username",null);
        u.password = prefs.getString("password",null);
        u.sessionToken = prefs.getString("sessionToken", null);
        u.etToken = prefs.getString(ET_TOKEN, null);

        u.personID = prefs.getInt("personID",0);
        u.resellerID = prefs.getInt("resellerID",0);

        // user and organization stay null when their JSON was never stored, and either null makes
        // isLoggedIn return false.
        u.userJSON = prefs.getString("userJSON",null);
        if (u.userJSON != null)
            u.user = User.fromJSON(u.userJSON);

        u.orgJSON = prefs.getString("orgJSON",null);
        if (u.orgJSON != null)
            u.organization = Organization.fromJSON(u.orgJSON);

        // Funds and methods default to "[]", so with nothing saved they are parsed from an empty
        // array rather than skipped.
        u.fundsJSON = prefs.getString("fundsJSON","[]");
        u.funds = OrganizationFund.fundsFromJSON(u.fundsJSON);

        u.methodsJSON = prefs.getString("methodsJSON","[]");
        u.paymentMethods = PaymentMethod.methodsFromJSON(u.methodsJSON);

        u.locked = prefs.getBoolean("locked", false);

        // A missing entry falls back to android.os.Process.myPid(), so a first load records the
        // running process.
        u.processID = prefs.getInt("processID", android.os.Process.myPid());

        //Register the stored user with the FMS kit session
        if (u.user != null && u.sessionToken != null) {
            UserInfo userInfo = new UserInfo(u.user.fname, u.user.lname, u.username, u.user.addr, u.user.zip);
            FmsUserSession.onLogin(FmsUserSession.Type.EasyTithe, userInfo, u.personID, u.sessionToken);
        }

        return u;
    }

    /**
     * Loads the stored session, overwrites resellerID with the project config value and saves at
     * once, so the stored reseller ID matches the config after every call.
     */
    public static UserSession sync(Context context) {
        UserSession u = load(context);

        //Sync the reseller ID from the project config

        u.resellerID = Config.INSTANCE.getProjectConfig().getSettings().getApp().getResellerId();

        u.save(context);

        return u;
    }

    public boolean isLoggedIn() {
        // True only when username, password and token are non-empty, a user with a nonzero pid
        // exists and an organization is set. For example, a stored user with pid 0 counts as
        // logged out. Each true result also sends the pid to analytics.
        boolean loggedIn = !(TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.password) || TextUtils.isEmpty(this.sessionToken) || this.user == null || this.user.pid == 0 || this.organization == null);
        if (loggedIn) {
            // Bind user data for Analytics
            NorreVexAnalytics.Companion.saveUserAnalytics(String.valueOf(user.pid), null);
        }
        return loggedIn;
    }
    public boolean noSccrmIntegration() {
        // Same conditions as isLoggedIn but without the analytics call; ensureSessionTokenIsValid
        // uses it to pick the person id and the login route.
        return !(TextUtils.isEmpty(this.username) || TextUtils.isEmpty(this.password) || TextUtils.isEmpty(this.sessionToken) || this.user == null || this.user.pid == 0 || this.organization == null);
    }
    public boolean hasUsername() {
        return !(TextUtils.isEmpty(this.username));
    }

    public String getChurchName() {
        if (organization != null) {
            return organization.churchname;
        }
        return null;
    }

    public boolean multiplePaymentMethodTypesAllowed() {
        // True only when an organization is loaded and it allows both ACH and card.
        return organization != null && organization.allowACH && organization.allowCard;
    }

    /**
     * Log the user out
     */
    public void logout(Context context) {

        if (user != null) {
            // Runs while user is still set, because user is nulled further down and its pid is
            // then no longer available.
            KitUtils.removeUserDataFromPrefs(user.pid, context);
        }
        // Clear the organization object from sccrmKit
        SharedPreferencesUtil.Companion.clearFromSharedPreferences(new Organization());

        username = null;
        sessionToken = null;
        etToken = null;

        organization = null;
        orgJSON = null;

        password = null;
        // resellerID is not zeroed; it is reset to the config value, the same way sync sets it.
        resellerID = Config.INSTANCE.getProjectConfig().getSettings().getApp().getResellerId();

        userJSON = null;
        user = null;

        // The lists and their JSON are reset to the same empty defaults that load uses when
        // nothing is stored.
        fundsJSON = "[]";
        funds = new ArrayList<>();

        methodsJSON = "[]";
        paymentMethods = new ArrayList<>();

        processID = 0;
        personID = 0;

        locked = false;

        FmsUserSession.onLogout();

        // Persists the cleared state; without this the next load would restore the old session
        // from the file.
        save(context);
    }


    /**
     * Save all user and app data to SharedPreferences for persistence
     * @return  boolean true if the save was successful
     */
    public boolean save(Context context) {

        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("username",this.username);
        editor.putString("password",this.password);
        editor.putString("sessionToken", this.sessionToken);
        editor.putString(ET_TOKEN, this.etToken);

        editor.putInt("personID", this.personID);
        editor.putInt("resellerID",this.resellerID);

        // A null object is stored as null, and load then leaves the matching field null.
        this.userJSON = (this.user == null) ? null : this.user.toJSONString();
        editor.putString("userJSON",this.userJSON);

        this.orgJSON = (this.organization == null) ? null : this.organization.toJSONString();
        editor.putString("orgJSON",this.orgJSON);

        this.fundsJSON = OrganizationFund.fundsToJSON(this.funds);
        editor.putString("fundsJSON", this.fundsJSON);

        this.methodsJSON = PaymentMethod.methodsToJSON(this.paymentMethods);
        editor.putString("methodsJSON", this.methodsJSON);

        editor.putInt("processID", this.processID);

        editor.putBoolean("locked", this.locked);

        // commit writes synchronously and returns whether the write succeeded, and that result is
        // this method's return value.
        return editor.commit();
    }

    /**
     * Set the name an already saved payment method
     * @param paymentName PaymentMethod's name being saved
     * @param paymentID PaymentMethod's ID
     */
    public void setNameForPaymentMethodWithId(String paymentName, int paymentID) {
        // Only the first method with a matching id is renamed. The change stays in memory until
        // save is called.
        for (PaymentMethod pm : paymentMethods) {
            if (pm.getPaymentId() == paymentID) {
                pm.setMethodName(paymentName);
                break;
            }
        }
    }

    public void ensureSessionTokenIsValid() {
        // A non-forced check only renews when the stored expiration has passed.
        ensureSessionTokenIsValid(false);
    }

    public void ensureSessionTokenIsValid(boolean force) {

        Log.d("loginWithGivingSPLASH", "2_a");

        // Proceeds when a username is stored or when the session fails the full login test.
        if (hasUsername() || !noSccrmIntegration()) {
            Log.d("loginWithGivingSPLASH", "2");
            Context context = GenesisAppApplication.getInstance().getApplicationContext();
            // A session that passes the full test looks up expiry by user.pid; otherwise the
            // stored personID is used.
            long personId = noSccrmIntegration() ? user.pid : personID;

            // The stored value is read as epoch milliseconds. A value in the past, or force set to
            // true, starts a new login.
            Date expirationDateTime = new Date(KitUtils.getExpirationTimeFromUserPrefs(personId, context));
            if (expirationDateTime.before(new Date()) || force) {
                Log.d("loginWithGivingSPLASH", "3");
                // Each refresh builds its own request queue.
                RequestQueue queue = Volley.newRequestQueue(context);
                // A complete session logs in again with the FMS client id. Otherwise the kit's
                // stored session id is exchanged through loginBySccrmSession, and nothing is sent
                // when Settings is missing or its session id is null, empty or whitespace.
                if (noSccrmIntegration()) {
                    LoginService.load(context).loginWithGiving(Config.INSTANCE.getProjectConfig().getSettings().getApp().getFmsClientId(), new ResponseHandler<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                        }

                        @Override
                        public void onResponseFailure(String message, Exception e) {
                        }

                        @Override
                        public void onRequestFailure(Call call, Exception e) {
                        }
                    }, queue);
                } else {
                    Settings settings = Settings.Companion.load(context);
                    if (settings != null && !KitUtils.isNullOrEmptyOrWhitespace(settings.getSessionID())) {
                        LoginService.load(context).loginBySccrmSession(Config.INSTANCE.getProjectConfig().getSettings().getApp().getFmsClientId(), settings.getSessionID(), Config.INSTANCE.getProjectConfig().getSettings().getApp().getEtChurchId(), new ResponseHandler<Boolean>() {
                            @Override
                            public void onSuccess(Boolean authenticatedResponse) {
                            }

                            @Override
                            public void onResponseFailure(String message, Exception e) {
                            }

                            @Override
                            public void onRequestFailure(Call call, Exception e) {
                            }
                        }, queue); // sccrmKit
                    }
                }
            }
        }
    }
}
