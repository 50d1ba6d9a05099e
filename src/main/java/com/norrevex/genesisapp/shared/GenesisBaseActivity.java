/*
 * Base activity that holds the current giving session and SCCRM settings and reloads both in
 * onCreate and on every onResume. It sets up the toolbar from Config's appearance and decides
 * sign-in state by whether an SCCRM subdomain is configured. It also opens the shared sign-in,
 * profile and check-in screens. performLoginBySccrm turns an SCCRM sign-in into a giving sign-in
 * through LoginService and reloads the session when that succeeds. The same fields back the
 * OnFragmentInteractionListener and GenesisConfigProvider methods that fragments reach through
 * their host.
 */
package com.norrevex.genesisapp.shared;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.toolbox.Volley;
import com.mikepenz.materialdrawer.Drawer;
import com.norrevex.fmskit.interfaces.OnFragmentInteractionListener;
import com.norrevex.fmskit.models.PaymentMethod;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.interfaces.GenesisConfigProvider;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.navigation.GenesisNavigationActivity;
import com.norrevex.genesisapp.navigation.MenuHelper;
import com.norrevex.genesisapp.profile.ProfileActivity;
import com.norrevex.genesisapp.profile.SignInActivity;
import com.norrevex.genesisapp.sccrm.checkin.CheckInActivity;
import com.norrevex.genesisapp.sccrm.checkin.CheckInCompleteActivity;
import com.norrevex.genesisapp.services.LoginService;
import com.norrevex.genesisapp.services.UserSession;
import com.norrevex.genesisapp.services.handlers.ResponseHandler;

import java.util.Collections;

import mb.android.kits.analytics.AnalyticsHelper;
import mb.android.kits.sccrm.session.entities.Settings;

import okhttp3.Call;

/**
 * Base of every screen: the toolbar, the giving and SCCRM sessions, and the shared screens.
 */
public class GenesisBaseActivity extends AppCompatActivity implements OnFragmentInteractionListener, GenesisConfigProvider {
    /**
     * Each subclass gets its own simple class name here, not this base class's name.
     */
    protected final String TAG = getClass().getSimpleName();

    public Toolbar toolbar;
    /**
     * Null until syncSession runs in onCreate; every session getter below reads it.
     */
    public UserSession mSession;
    public Settings sccrmSettings;
    // Set when a result comes back; fragments skip one page-view log and clear it.
    public boolean activityResultCalled = false;
    /**
     * Stays null until setDrawer is called from outside.
     */
    protected Drawer drawer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside super.onCreate, so a subclass that calls super first sees loaded session and
        // settings.
        syncSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sign-in and sign-out happen in other screens.
        syncSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only set here; whoever reads the flag is the one that clears it.
        activityResultCalled = true;
    }

    public void setupToolbarWithTitle(String title, boolean showBackButton) {
        Appearance appearance = Config.INSTANCE.getAppearance();
        // The subclass layout must hold R.id.toolbar, so this has to be called after
        // setContentView.
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(appearance.getTextColor());
        toolbar.setBackgroundColor(appearance.getToolbarBackgroundColor());
        if (showBackButton) {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            // The AppCompat back arrow acts exactly like the system back.
            toolbar.setNavigationOnClickListener(view -> onBackPressed());
        }
    }

    protected void syncSession() {
        mSession = UserSession.sync(this);
        sccrmSettings = Settings.Companion.load(this);
    }

    public void setDrawer(Drawer drawer) {
        this.drawer = drawer;
    }

    protected boolean keepPeople() {
        // Both conditions are needed. Example: people module enabled but nobody signed in gives
        // false.
        return MenuHelper.INSTANCE.shouldShowPeopleModule() && isLoggedIn();
    }

    // With SCCRM configured its sign-in counts, otherwise the giving session's.
    protected boolean isLoggedIn() {
        // Example: with a subdomain set and SCCRM signed out, this is false even when a giving
        // session exists.
        return sccrmActive() ? sccrmIsLoggedIn() : mSession.isLoggedIn();
    }

    protected boolean sccrmActive() {
        // A null, empty or whitespace-only subdomain means SCCRM is not configured.
        return !KitUtils.isNullOrEmptyOrWhitespace(Config.INSTANCE.getProjectConfig().getSettings().getApp().getSccrmSubdomain());
    }

    protected boolean sccrmIsLoggedIn() {
        // Reads the settings from the last syncSession, not live state.
        return sccrmSettings.isLoggedIn();
    }

    public void showSignInView(boolean forCheckIn, boolean fromModule) {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("FOR_CHECKIN", forCheckIn);
        intent.putExtra("FROM_MODULE", fromModule);
        startActivity(intent);
    }

    public void showProfileView() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Passes morePeople under the MORE_PEOPLE extra to the completed check-in screen.
     */
    public void startCheckIn(boolean morePeople) {
        Intent intent = new Intent(this, CheckInCompleteActivity.class);
        intent.putExtra("MORE_PEOPLE", morePeople);
        startActivity(intent);
    }

    public void showCheckInNotActive() {
        startActivity(new Intent(this, CheckInActivity.class));
    }

    // Signs the SCCRM user in to giving with the SCCRM session.
    protected void performLoginBySccrm() {
        // Without an SCCRM session there is nothing to exchange, so no request is made.
        if (!sccrmIsLoggedIn()) {
            return;
        }
        // Client id and church id come from project config, and a new Volley queue is created for
        // this one call.
        LoginService.load(this).loginBySccrmSession(Config.INSTANCE.getProjectConfig().getSettings().getApp().getFmsClientId(), sccrmSettings.getSessionID(), Config.INSTANCE.getProjectConfig().getSettings().getApp().getEtChurchId(), new ResponseHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                // Sets the static flag on GenesisNavigationActivity before the reload.
                GenesisNavigationActivity.PERFORMED_LAUNCH_LOGIN = true;
                // The reload is posted to the UI thread and picks up the session LoginService just
                // saved.
                runOnUiThread(() -> syncSession());
            }

            // On either failure nothing changes: the flag is not set and no reload happens.
            @Override
            public void onResponseFailure(String message, Exception e) {
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
            }
        }, Volley.newRequestQueue(this));
    }

    protected void trackScreenView(String screenName) {
        // Example: screenName Home in a class named MainActivity logs screen as "Home
        // (MainActivity)".
        AnalyticsHelper.INSTANCE.logEvent("screen_view",
                Collections.singletonMap("screen", screenName + " (" + getClass().getSimpleName() + ")"));
    }

    @Override
    public void showToastWithMessage(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    @Override
    public void showToastWithMessage(int messageRes) {
        Toast.makeText(this, messageRes, Toast.LENGTH_LONG).show();
    }

    @Override
    public void shareMessage(String message) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // A null chooser title leaves the system's default heading.
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    public UserSession getUserSession() {
        return mSession;
    }

    @Override
    public String getUserToken() {
        // The FMS token comes from ConfigKt, not from mSession.
        return ConfigKt.getAuthTokenForFMS();
    }

    @Override
    public String getPersonId() {
        // The session's personID is returned as decimal text.
        return String.valueOf(mSession.personID);
    }

    @Override
    public String getUserName() {
        return mSession.username;
    }

    @Override
    public String getUserPassword() {
        return mSession.password;
    }

    @Override
    public String getSavedPaymentDetails() {
        // Serialises the session's payment methods back to JSON.
        return PaymentMethod.methodsToJSON(mSession.paymentMethods);
    }
}
