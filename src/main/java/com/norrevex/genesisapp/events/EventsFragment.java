/*
 * Shows events in two tabs: an upcoming-events list and a second tab that is either the user's own
 * submissions or a sign-in prompt, depending on login state. The login state is read again on
 * every resume and every time the fragment is shown, and setupFragments then rebuilds the tab list
 * and refreshes the pager. A page view is logged on each start unless the host activity has
 * flagged a returning activity result. That flag is consumed, so exactly one start is skipped per
 * flag set.
 */
package com.norrevex.genesisapp.events;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.norrevex.fmskit.list.FormsListFragment;
import com.norrevex.fmskit.list.FormsWithSubmissionsListFragment;
import com.norrevex.genesisapp.GenesisAppApplication;
import com.norrevex.genesisapp.analytics.AnalyticsEvent;
import com.norrevex.genesisapp.analytics.MbaTypes;
import com.norrevex.genesisapp.helpers.AnalyticsUtils;
import com.norrevex.genesisapp.helpers.Constants;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.profile.PleaseSignInFragment;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.shared.TabbedFormsFragment;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;
import mb.android.kits.kmm.shared.config.model.FeaturedType;
import mb.android.kits.kmm.shared.config.pages.ContentType;
import mb.android.kits.sccrm.session.entities.Settings;

import org.apache.commons.lang3.StringUtils;

/**
 * A tabbed fragment for Events.
 * Shows an Upcoming Events tab and a My Events tab, which is replaced by a sign-in prompt when the user is logged out.
 */
public class EventsFragment extends TabbedFormsFragment {

    /**
     * Static, so the value is shared by every EventsFragment instance; onResume and
     * onHiddenChanged overwrite it before each rebuild.
     */
    protected static boolean isLoggedIn;
    //keeps track of the tabbed fragments for the tab screens list Analytics
    List<Fragment> fragmentList;

    /**
     * These fields are resolved once, when the fragment is constructed, using whatever menu id is
     * current at that moment.
     */
    private final Config config = Config.INSTANCE;
    private final String pageId = ConfigKt.getCurrentMenuId();
    /**
     * Supplies the layout type, featured flag and featured mode that setupFragments passes to the
     * upcoming-events list.
     */
    private final ContentType.Events eventsModule = ProjectConfigPagesExtKt.getEventsFromPageIdOrNull(config.getProjectConfig(), pageId);
    /**
     * Only its title is used, as the label of the logged page view.
     */
    final Menu.MenuItem menuItem = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(Config.INSTANCE.getProjectConfig(), ConfigKt.getCurrentMenuId());

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * log page view
     */
    private void logAnalyticsForScreen() {
        // The activityResultCalled flag suppresses one page view and is reset here. A cast failure
        // or any other exception is logged instead of crashing the screen.
        try {
            if(!((GenesisBaseActivity)getActivity()).activityResultCalled) {
                AnalyticsEvent.INSTANCE.logPageView(MbaTypes.EventNames.EVENTS, menuItem.getTitle());
            }
            else{
                ((GenesisBaseActivity)getActivity()).activityResultCalled = false;
            }
        }
        catch (Exception e){
            Logging.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to this screen logs a view unless the flag above is
        // set.
        logAnalyticsForScreen();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds only when the fragment becomes visible while resumed; a hide, or a show before
        // resume, leaves the tabs untouched.
        if (!hidden && isResumed()) {
            if (sccrmActive())
                isLoggedIn = Settings.Companion.load(getContext()).isLoggedIn();
            else
                isLoggedIn = mConfigProvider.getUserSession().isLoggedIn();
            setupFragments();
        }

        // Checked after the rebuild above, so the visible hints go to the freshly built fragments
        // whenever the fragment is showing.
        if (!isHidden())
        {
            AnalyticsUtils.setAllUserVisibleHintsTrue(fragmentList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        goBackToMenu(true);

        // With a configured SCCRM subdomain the login state comes from the stored SCCRM settings;
        // otherwise it comes from the app's user session.
        if (sccrmActive())
            isLoggedIn = Settings.Companion.load(getContext()).isLoggedIn();
        else
            isLoggedIn = mConfigProvider.getUserSession().isLoggedIn();
        setupFragments();
    }

    @Override
    protected void setupFragments() {
        // A new list is created on each call, and the analytics helper in onHiddenChanged reads
        // this field.
        fragmentList = new ArrayList<>();
        List<String> fragmentNames = new ArrayList<>();//Upcoming Events, My Events, etc.
        List<Long> fragmentIds = new ArrayList<>();// 1,2,3, etc.
        FormsListFragment fragment = FormsListFragment.newInstance(eventsModule.getLayoutType().getType(), config.getFORM_CATEGORY_ID(), eventsModule.getShowFeatured(), eventsModule.getFeaturedMode().getId(), StringUtils.capitalize(FeaturedType.Companion.getDisplayName(eventsModule.getFeaturedMode().getFeaturedType().getFeatured())), KitUtils.fmsScheme(getContext()));
        fragment.setKitSignInListener(GenesisAppApplication.getSignInListener());
        fragmentList.add(fragment);
        fragmentNames.add(Constants.upcomingEventsParam);
        // Tab ids are 1 for upcoming, 2 for the user's events and 3 for the sign-in prompt, so the
        // second tab's id shows which fragment it holds.
        fragmentIds.add(1L);
        // Logged in, the second tab is the submissions list for the form category; logged out, it
        // is a sign-in prompt coloured with the app's action and secondary text colours.
        if (isLoggedIn) {
            FormsWithSubmissionsListFragment myEventsFragment = FormsWithSubmissionsListFragment.newInstance(config.getFORM_CATEGORY_ID());
            fragmentList.add(myEventsFragment);
            fragmentIds.add(2L);
        }
        else{
            PleaseSignInFragment pleaseSignInFragment = PleaseSignInFragment.newInstance(KitUtils.ModuleType.Events, KitUtils.toHexString(Config.INSTANCE.getAppearance().getActionColor()), KitUtils.toHexString(Config.INSTANCE.getAppearance().getSecondaryTextColor()));
            fragmentList.add(pleaseSignInFragment);
            fragmentIds.add(3L);
        }
        // Added in both branches, so the second tab keeps the same label whether it holds the list
        // or the prompt.
        fragmentNames.add(Constants.myEventsParam);
        mPagerAdapter.setFragments(fragmentList);
        mPagerAdapter.setFragmentNames(fragmentNames);
        mPagerAdapter.setFragmentIds(fragmentIds);
        // The adapter refresh is posted to the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPagerAdapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * SCCRM mode is on when the configured subdomain is not null, empty or only whitespace.
     */
    private boolean sccrmActive() { return !KitUtils.isNullOrEmptyOrWhitespace(Config.INSTANCE.getProjectConfig().getSettings().getApp().getSccrmSubdomain()); }
}
