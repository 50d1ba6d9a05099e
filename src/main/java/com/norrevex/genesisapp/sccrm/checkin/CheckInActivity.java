/*
 * Shows the configured church logo, loaded from logoURL with the organization name passed along.
 * It has two close buttons, and both only finish the activity.
 */
package com.norrevex.genesisapp.sccrm.checkin;

import android.os.Bundle;

import com.norrevex.genesisapp.databinding.ActivityCheckInBinding;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.utils.ImageLoaderUtil;

import mb.android.kits.kmm.shared.config.settings.Settings;

/**
 * Shown when check-in is not live and nothing is stored to show instead.
 */
public class CheckInActivity extends GenesisBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCheckInBinding binding = ActivityCheckInBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Settings.App app = Config.INSTANCE.getProjectConfig().getSettings().getApp();
        ImageLoaderUtil.INSTANCE.loadImageIntoView(app.getLogoURL(), binding.churchIcon, app.getOrganizationName());

        binding.ministryoneClose.setOnClickListener(view -> finish());
        binding.largeCloseButton.setOnClickListener(view -> finish());
    }
}
