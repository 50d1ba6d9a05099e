/*
 * Hosts the giving screen. It sets the toolbar title from the menu item for the current menu id,
 * then puts a new GivingFragment into frameContainer on first creation.
 */
package com.norrevex.genesisapp.giving;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.shared.TabbedFormsActivity;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;

public class GivingActivity extends TabbedFormsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giving);

        // The lookup may find no item for the current menu id; the toolbar title is then left as
        // it is.
        Menu.MenuItem menuItem = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(Config.INSTANCE.getProjectConfig(), ConfigKt.getCurrentMenuId());
        if (menuItem != null) {
            setupToolbarWithTitle(menuItem.getTitle(), false);
        }

        // A recreated activity keeps the GivingFragment restored in frameContainer.
        if (savedInstanceState != null) return;
        GivingFragment fragment = new GivingFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace swaps out any fragment already in frameContainer rather than stacking a second
        // one.
        transaction.replace(R.id.frameContainer, fragment);
        transaction.commit();
    }
}
