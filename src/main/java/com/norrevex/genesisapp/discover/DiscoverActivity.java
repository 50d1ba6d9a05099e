/*
 * Shows the discover screen. It titles the toolbar from the menu entry for the current menu id
 * and, on a first creation only, places a new DiscoverFragment in frameContainer.
 */
package com.norrevex.genesisapp.discover;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.shared.PlayMediaActivity;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;

public class DiscoverActivity extends PlayMediaActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_discover);

        Config config = Config.INSTANCE;
        // The lookup returns null when the current menu id has no menu entry, and then
        // setupToolbarWithTitle is skipped entirely.
        Menu.MenuItem menuTitleAndIcon = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(config.getProjectConfig(),
                ConfigKt.getCurrentMenuId()
        );
        if (menuTitleAndIcon != null) {
            String title = menuTitleAndIcon.getTitle();
            setupToolbarWithTitle(title, false);
        }

        // A recreated activity keeps the DiscoverFragment restored in frameContainer.
        if (savedInstanceState != null) return;
        DiscoverFragment discoverFragment = new DiscoverFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace() removes any fragment already in frameContainer; commit() schedules the
        // transaction, so the fragment attaches after onCreate returns.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameContainer, discoverFragment);
        transaction.commit();
    }
}
