package com.norrevex.genesisapp.navigation;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;

public class MoreActivity extends GenesisBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        // The toolbar title is set only when the current menu id matches a configured item.
        Menu.MenuItem activityItem = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(Config.INSTANCE.getProjectConfig(), ConfigKt.getCurrentMenuId());
        if(activityItem != null) {
            setupToolbarWithTitle(activityItem.getTitle(), false);
        }
        // A recreated activity keeps the MoreFragment restored in frameContainer.
        if (savedInstanceState != null) return;
        // Create new fragment and transaction
        MoreFragment moreFragment = new MoreFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replace whatever is in the fragment_container view with this fragment
        transaction.replace(R.id.frameContainer, moreFragment);

        // Commit the transaction
        transaction.commit();
    }
}
