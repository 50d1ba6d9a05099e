/*
 * Builds up to two form tabs, contact and prayer, from the contact module found for the current
 * menu id, hands them to the inherited pager adapter and logs analytics page views.
 * onActivityCreated records the login state and calls setupFragments. onHiddenChanged rebuilds the
 * tabs when that state has flipped while the fragment was hidden, and onResume shows the tabs.
 * Each page selection logs a view keyed by the adapter's item id, and logPageView skips one view
 * after the host activity sets its activity-result flag.
 */
package com.norrevex.genesisapp.contact;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norrevex.fmskit.details.FormDetailsFragment;
import com.norrevex.genesisapp.analytics.AnalyticsEvent;
import com.norrevex.genesisapp.analytics.MbaTypes;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.shared.TabbedFormsFragment;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.pages.ContentType;
import mb.android.kits.kmm.shared.config.pages.TabType;

public class ContactFragment extends TabbedFormsFragment {
    //Flag for login/logoff
    protected static boolean isLoggedIn;

    //Tabs menu names ...
    private String tabNameContact = "Contact";
    /**
     * These defaults are overwritten by configured titles in setupFragments; a default stays in
     * use for logging when its tab is not built.
     */
    private String tabNamePrayer = "Prayer";

    private final Config config = Config.INSTANCE;
    private final String pageId = ConfigKt.getCurrentMenuId();
    /**
     * Resolved once, when the fragment is constructed, from the menu id current at that moment; a
     * later menu change does not update it.
     */
    private final ContentType.Contact contactModule = ProjectConfigPagesExtKt
            .getContactFromPageIdOrNull(config.getProjectConfig(), pageId);

    public ContactFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The field is static, so every ContactFragment instance shares this value, and
        // onHiddenChanged compares the live session against it.
        isLoggedIn = mConfigProvider.getUserSession().isLoggedIn();
        setupFragments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            // A rebuild happens only when the fragment becomes visible while resumed. For example,
            // a stored true with a session now reporting false means a logout, so the state is
            // updated and the tabs are rebuilt.
            if (isResumed()){
                // the fragment has been shown
                if (isLoggedIn == !mConfigProvider.getUserSession().isLoggedIn()) {
                    // login/logout then refresh the fmskit fragment contents
                    isLoggedIn = mConfigProvider.getUserSession().isLoggedIn();
                    setupFragments();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTabs();
    }

    @Override
    protected void setupFragments() {

        // Three parallel lists: index i in each describes the same tab, so entries must be added
        // together and in the same order.
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> fragmentNames = new ArrayList<>();
        List<Long> fragmentIds = new ArrayList<>();

        //Fragment for contact feed
        @Nullable TabType.ContactTab.Contact contactTab = contactModule.getContactTabOrNull();

        // A tab is added only when its config exists and its form id has visible text; when
        // neither tab qualifies, the adapter receives empty lists.
        if (contactTab != null && !KitUtils.isNullOrEmptyOrWhitespace(contactTab.getFormId())) {
            tabNameContact = contactTab.getTitle();
            fragmentList.add(FormDetailsFragment.newInstanceWithName(contactTab.getFormId(),
                    "Contact", KitUtils.fmsScheme(getContext()), true));
            //Names for tabs
            fragmentNames.add(tabNameContact);
            // The ids 1 and 2 are fixed per tab kind, so the page listener can tell the tabs apart
            // even when the contact tab is absent and prayer sits at position 0.
            fragmentIds.add(1L);
        }

        //Fragment for prayer feed
        @Nullable TabType.ContactTab.Prayer prayerTab = contactModule.getPrayerTabOrNull();

        if (prayerTab != null && !KitUtils.isNullOrEmptyOrWhitespace(prayerTab.getFormId())) {
            tabNamePrayer = prayerTab.getTitle();
            fragmentList.add(FormDetailsFragment.newInstanceWithName(prayerTab.getFormId(),
                    "Prayer", KitUtils.fmsScheme(getContext()),false));
            //Names for tabs
            fragmentNames.add(tabNamePrayer);
            fragmentIds.add(2L);
        }

        // The adapter gets the new lists and is then notified, so the pager redraws with the
        // rebuilt tab set.
        mPagerAdapter.setFragments(fragmentList);
        mPagerAdapter.setFragmentNames(fragmentNames);
        mPagerAdapter.setFragmentIds(fragmentIds);
        mPagerAdapter.notifyDataSetChanged();

        //Log the page views
        logPageView(MbaTypes.EventNames.CONTACT, tabNameContact);

        //Track the tab in foreground ....
        mViewPager.setOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                //do nothing
            }
            // Logging is keyed by tab id, not by position. Id 1 logs CONTACT with tabNameContact
            // and 2 logs PRAYER_REQUEST with tabNamePrayer.
            @Override
            public void onPageSelected(int position) {
                // called when a new page becomes selected.
                switch ((int) mPagerAdapter.getItemId(position)) {
                    //Contact tab
                    case 1:
                        logPageView(MbaTypes.EventNames.CONTACT, tabNameContact);

                        break;
                    //Prayer tab
                    case 2:
                        logPageView(MbaTypes.EventNames.PRAYER_REQUEST, tabNamePrayer);
                        break;
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                //do nothing
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void logPageView(MbaTypes.EventNames event, String tabName){
        //skip one page view while the activity is handling an activity result
        if(!((GenesisBaseActivity) getActivity()).activityResultCalled) {
            AnalyticsEvent.INSTANCE.logPageView(event, tabName);
        } else {
            ((GenesisBaseActivity) getActivity()).activityResultCalled = false; //reset state
        }
    }
}
