/*
 * Lists the menu entries after the first four, in display order, as a vertical list with dividers.
 * setupRecyclerView rebuilds this list from the configuration with a new adapter each time it
 * runs. It runs when the view is created, on every resume and when the tabbed base class calls
 * setupFragments. Each resume also hides the base class's tabs, and a screen view is tracked
 * whenever the fragment becomes visible to the user.
 */
package com.norrevex.genesisapp.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.AnalyticsUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.shared.TabbedFormsFragment;

import java.util.Collections;
import java.util.List;

import mb.android.kits.kmm.shared.config.menu.Menu;

public class MoreFragment extends TabbedFormsFragment {

    /**
     * Name reported to analytics each time the fragment becomes visible.
     */
    public String SCREEN_NAME = "More Fragment";
    private RecyclerView recyclerView;

    private Config config = Config.INSTANCE;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            AnalyticsUtils.trackScreenView(this, SCREEN_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more, container, false);
        recyclerView = view.findViewById(R.id.more_recycler_view);
        setupRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here makes the list match the configuration as it is at each resume; hideTabs
        // follows.
        setupRecyclerView();
        hideTabs();
    }

    private void setupRecyclerView() {

        List<Menu.MenuItem> moreMenuItemList;


        // The people-module flag decides whether that entry is part of the menu.
        List<Menu.MenuItem> menuItemList = config.getSortedMenuWithoutUnknownItems(MenuHelper.INSTANCE.shouldShowPeopleModule());

        // Items are ordered by ascending display order.
        Collections.sort(menuItemList, (menuItem1, menuItem2) -> menuItem1.getDisplayOrder() - menuItem2.getDisplayOrder());

        // The first four items are shown elsewhere; the rest, if any, go on this screen
        moreMenuItemList = menuItemList.subList(Math.min(4, menuItemList.size()), menuItemList.size());

        // With no context, for example when the fragment is not attached, the list is left as it
        // was.
        if (getContext() != null) {

            // A fresh adapter is built over the subList view of the sorted list; for example seven
            // items give positions 4 to 6, and three items give an empty list because the start is
            // min(4, 3) = 3.
            MoreMenuAdapter moreMenuAdapter = new MoreMenuAdapter(getContext(), moreMenuItemList, MoreFragment.this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            // Add the divider only once, this method runs on every resume
            if (recyclerView.getItemDecorationCount() == 0) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
                recyclerView.addItemDecoration(dividerItemDecoration);
            }
            recyclerView.setAdapter(moreMenuAdapter);
        }
    }

    @Override
    protected void setupFragments() {
        setupRecyclerView();
    }

}
