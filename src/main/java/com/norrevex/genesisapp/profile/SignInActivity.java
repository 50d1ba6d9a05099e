/*
 * Signs the user in with the typed username and password. When sccrmActive() holds, it uses the
 * SCCRM kit's SignIn with the configured subdomain; otherwise it uses LoginService against giving
 * with the configured FMS client id. Both paths disable the button while the call runs. Every
 * failure goes through showError, which shows the message and enables the button again. Every
 * success goes through signedIn, which posts a LoginStateUpdate and finishes the activity. On the
 * giving path the credentials are stored in UserSession before the call and cleared again if it
 * fails.
 */
package com.norrevex.genesisapp.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.norrevex.fmskit.utils.FMSKitNavigationUtil;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.services.LoginService;
import com.norrevex.genesisapp.services.UserSession;
import com.norrevex.genesisapp.services.handlers.ResponseHandler;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import org.greenrobot.eventbus.EventBus;

import mb.android.kits.sccrm.checkin.net.CallState;
import mb.android.kits.sccrm.signin.SignIn;

import okhttp3.Call;

/**
 * Username and password sign-in at the SCCRM kit when SCCRM is configured, else at giving.
 */
public class SignInActivity extends GenesisBaseActivity {

    private EditText mUsernameEditText;
    private EditText mPasswordEditText;
    private Button mSignInButton;
    private TextView mErrorTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        setupToolbarWithTitle(getString(R.string.nav_sign_in), true);

        mUsernameEditText = findViewById(R.id.usernameEditText);
        mPasswordEditText = findViewById(R.id.passwordEditText);
        mSignInButton = findViewById(R.id.signInButton);
        mErrorTextView = findViewById(R.id.signInErrorTextView);
        // Each tap runs signIn; only the disabled state set inside it keeps a second tap from
        // starting another request.
        mSignInButton.setOnClickListener(view -> signIn());
    }

    private void signIn() {
        // Only the username is trimmed, so spaces in a password count. A username of only spaces
        // becomes empty and is refused below.
        String username = mUsernameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        // The button is still enabled here, and showError enables it anyway, so the user can
        // correct the fields and retry.
        if (username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.session_sign_in_empty_fields));
            return;
        }
        // Only showError enables the button again. On success the activity finishes, so it stays
        // disabled.
        mSignInButton.setEnabled(false);
        // Hides the message left from an earlier failed attempt.
        mErrorTextView.setVisibility(View.GONE);

        if (sccrmActive()) {
            // Only Success and Error are handled. Any other CallState leaves the button disabled
            // and the error hidden.
            new SignIn().signIn(this, Config.INSTANCE.getProjectConfig().getSettings().getApp().getSccrmSubdomain(), username, password, state -> {
                if (state instanceof CallState.Success) {
                    signedIn();
                } else if (state instanceof CallState.Error) {
                    showError(((CallState.Error) state).getMessage());
                }
                return null;
            });
            // Ends here so the giving sign-in below does not also run.
            return;
        }

        // LoginService signs in with the saved session's credentials; a failure drops them again.
        UserSession session = UserSession.load(this);
        session.username = username;
        session.password = password;
        session.save(this);
        // Each attempt builds a new Volley request queue for this call.
        LoginService.load(this).loginWithGiving(Config.INSTANCE.getProjectConfig().getSettings().getApp().getFmsClientId(), new ResponseHandler<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                signedIn();
            }

            @Override
            public void onResponseFailure(String message, Exception e) {
                // The service answered and refused, so its own message is shown.
                givingSignInFailed(message);
            }

            @Override
            public void onRequestFailure(Call call, Exception e) {
                // No answer arrived, so a fixed unreachable message is shown instead.
                givingSignInFailed(getString(R.string.session_sign_in_unreachable));
            }
        }, Volley.newRequestQueue(this));
    }

    /**
     * Loads the stored session again and nulls both credentials, so a failed giving attempt leaves
     * no username or password saved.
     */
    private void givingSignInFailed(String message) {
        UserSession session = UserSession.load(this);
        session.username = null;
        session.password = null;
        session.save(this);
        showError(message);
    }

    /**
     * Shared by every failure path; enabling the button here is what allows a retry.
     */
    private void showError(String message) {
        mErrorTextView.setText(message);
        mErrorTextView.setVisibility(View.VISIBLE);
        mSignInButton.setEnabled(true);
    }

    /**
     * Reached from both the SCCRM and the giving success callbacks.
     */
    private void signedIn() {
        syncSession();
        // Giving signs in with the SCCRM session, if any.
        performLoginBySccrm();
        EventBus.getDefault().post(new Events.LoginStateUpdate());
        // A module's Sign In button: the module rebuilds its tabs on return.
        if (getIntent().getBooleanExtra("FROM_MODULE", false)) {
            FMSKitNavigationUtil.setNavigateToSignIn(this);
        }
        // Passes false to startCheckIn; the "check in more people" button in
        // CheckInCompleteActivity passes true.
        if (getIntent().getBooleanExtra("FOR_CHECKIN", false)) {
            startCheckIn(false);
        }
        // Runs in every success case, after any check-in screen has been started.
        finish();
    }
}
