package com.norrevex.genesisapp.profile;

import android.os.Bundle;
import android.widget.TextView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.shared.FlavorSpecific;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import org.greenrobot.eventbus.EventBus;

import mb.android.kits.sccrm.signin.Logout;

/**
 * The signed-in user's name and church, with sign out and change church.
 */
public class ProfileActivity extends GenesisBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbarWithTitle(getString(R.string.session_profile_title), true);

        ((TextView) findViewById(R.id.profileNameTextView)).setText(userName());
        // An SCCRM user may have no giving organization.
        String church = mSession.getChurchName();
        ((TextView) findViewById(R.id.profileChurchTextView)).setText(church != null ? church
                : Config.INSTANCE.getProjectConfig().getSettings().getApp().getOrganizationName());

        findViewById(R.id.signOutButton).setOnClickListener(view -> {
            mSession.logout(this);
            new Logout().logout(this);
            EventBus.getDefault().post(new Events.LoginStateUpdate());
            finish();
        });
        findViewById(R.id.changeChurchButton).setOnClickListener(view -> {
            FlavorSpecific.clearAndResetContainerApp(this);
            finish();
        });
    }

    private String userName() {
        if (mSession.user != null) {
            return mSession.user.fname + " " + mSession.user.lname;
        }
        if (sccrmSettings != null && sccrmSettings.getSession() != null) {
            String preferred = sccrmSettings.getPreferredName();
            return preferred != null && !preferred.isEmpty() ? preferred : sccrmSettings.getSession().getFname();
        }
        return "";
    }
}
