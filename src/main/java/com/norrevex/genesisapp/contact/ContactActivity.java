/*
 * Hosts the contact screen: onCreate lays out the activity, titles the toolbar from the menu entry
 * matching the current menu id, and places a ContactFragment into frameContainer only on first
 * creation.
 */
package com.norrevex.genesisapp.contact;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.shared.TabbedFormsActivity;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;

public class ContactActivity extends TabbedFormsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        // The lookup gives null when no menu entry matches the current page id, and the toolbar
        // title is then not set here.
        Menu.MenuItem menuItem = ProjectConfigPagesExtKt
                .getMenuItemByPageIdOrNull(Config.INSTANCE.getProjectConfig(), ConfigKt.getCurrentMenuId());
        if (menuItem != null) {
            setupToolbarWithTitle(menuItem.getTitle(), false);
        }

        // A recreated activity keeps the ContactFragment restored in frameContainer.
        if (savedInstanceState != null) return;
        ContactFragment contactFragment = new ContactFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.frameContainer, contactFragment);

        // commit schedules the replace, so the fragment is attached after onCreate returns rather
        // than during this call.
        ft.commit();
    }
}
