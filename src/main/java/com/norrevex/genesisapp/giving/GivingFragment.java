/*
 * Builds the giving tabs from the configured giving tabs for the current page: a give form, a gift
 * history (or a sign-in prompt when logged out) and an optional special-donations list. Each tab
 * type gets a fixed pager id, and the page-change listener maps that id back to the analytics
 * event to log. The tabs are built once when the activity is created. After a sign-in started from
 * a tab, onResume either asks the navigation activity to show the module again or rebuilds the
 * tabs itself.
 */
package com.norrevex.genesisapp.giving;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norrevex.fmskit.details.FormDetailsFragment;
import com.norrevex.fmskit.list.FormsListFragment;
import com.norrevex.fmskit.utils.FMSKitNavigationUtil;
import com.norrevex.genesisapp.analytics.AnalyticsEvent;
import com.norrevex.genesisapp.analytics.MbaTypes;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.navigation.GenesisNavigationActivity;
import com.norrevex.genesisapp.profile.PleaseSignInFragment;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.shared.TabbedFormsFragment;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.pages.ContentType;
import mb.android.kits.kmm.shared.config.pages.TabType;
import mb.android.kits.sccrm.session.entities.Settings;

public class GivingFragment extends TabbedFormsFragment {
    /**
     * These defaults are overwritten with the configured tab titles as setupFragments meets each
     * tab.
     */
    private String tabNameGive = "Give";
    private String tabNameSpecial = "Special";
    private String tabNameHistory = "History";

    private final Config config = Config.INSTANCE;
    private final String pageId = ConfigKt.getCurrentMenuId();
    /**
     * Resolved at construction; when no giving config matches the page id, setupFragments builds
     * an empty pager.
     */
    private final ContentType.Giving givingModule = ProjectConfigPagesExtKt.getGivingFromPageIdOrNull(config.getProjectConfig(), pageId);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any leftover sign-in navigation flag before the first build, so onResume does not
        // rebuild straight away.
        FMSKitNavigationUtil.clearNavigated(getActivity());
        setupFragments();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a sign-in started from a tab, the flag is cleared and the navigation is asked to
        // show the current module again; a module activity rebuilds the tabs itself.
        if (FMSKitNavigationUtil.isNavigateToSignIn(getActivity())) {
            FMSKitNavigationUtil.clearNavigated(getActivity());
            if (getActivity() instanceof GenesisNavigationActivity) {
                ((GenesisNavigationActivity)getActivity()).showFragmentForCurrentModule(null, false);
            } else {
                setupFragments();
            }
        }
        // Runs on every resume, whether or not the tabs were rebuilt.
        goBackToMenu(true);
    }

    @Override
    protected void setupFragments() {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> fragmentNames = new ArrayList<>();
        List<Long> fragmentIds = new ArrayList<>();

        if(givingModule != null) {
            // Tabs are added in the configured order, and a tab type that appears twice adds two
            // pages.
            for (TabType.GivingTab tab : givingModule.getGivingTabs()){
                if (tab instanceof TabType.GivingTab.Give) {
                    tabNameGive = ((TabType.GivingTab.Give)tab).getTitle();
                    fragmentList.add(FormDetailsFragment.newInstance(((TabType.GivingTab.Give)tab).getFormId(), KitUtils.fmsScheme(getContext()), false, false, false, false));
                    // Pager ids are 11 for Give, 31 for History, 32 for the sign-in prompt and 2
                    // for Special; onPageSelected relies on these values.
                    fragmentIds.add(11L);
                    fragmentNames.add(tabNameGive);
                }

                if (tab instanceof TabType.GivingTab.History) {
                    tabNameHistory = ((TabType.GivingTab.History)tab).getTitle();
                    // The History tab keeps its configured title whether it shows the gifts list
                    // or the sign-in prompt.
                    if (isLoggedIn()) {
                        fragmentList.add(GiftsHistoryFragment.newInstance());
                        fragmentIds.add(31L);
                    }
                    else {
                        fragmentList.add(PleaseSignInFragment.newInstance(KitUtils.ModuleType.Giving, KitUtils.toHexString(Config.INSTANCE.getAppearance().getActionColor()), KitUtils.toHexString(Config.INSTANCE.getAppearance().getSecondaryTextColor())));
                        fragmentIds.add(32L);
                    }
                    fragmentNames.add(tabNameHistory);
                }
                if (tab instanceof TabType.GivingTab.Special) {
                    // A Special tab with a null or empty category id adds no page at all.
                    if (!KitUtils.isNullOrEmpty(((TabType.GivingTab.Special)tab).getSpecialDonationCategoryId())) {
                        tabNameSpecial = ((TabType.GivingTab.Special)tab).getTitle();
                        fragmentList.add(FormsListFragment.newSpecialInstance(((TabType.GivingTab.Special)tab).getSpecialDonationCategoryId(), KitUtils.fmsScheme(getContext())));
                        fragmentNames.add(tabNameSpecial);
                        fragmentIds.add(2L);
                    }
                }
            }
        }
        mPagerAdapter.setFragmentNames(fragmentNames);
        mPagerAdapter.setFragments(fragmentList);
        mPagerAdapter.setFragmentIds(fragmentIds);
        mPagerAdapter.notifyDataSetChanged();

        // The initial view is logged under the Give event and tab name, whichever tab actually
        // comes first.
        logPageView(MbaTypes.EventNames.GIVING, tabNameGive);
        // Each call to setupFragments replaces the one listener on mViewPager.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The page's id tells Give, Special and History apart, whatever the configured order.
                switch ((int) mPagerAdapter.getItemId(position)) {
                    case 11:
                        logPageView(MbaTypes.EventNames.GIVING, tabNameGive);
                        break;
                    case 2:
                        logPageView(MbaTypes.EventNames.GIVING_SPECIAL, tabNameSpecial);
                        break;
                    // Both 31 and 32 fall through to here, so the history list and its sign-in
                    // prompt log the same event. For example, a logged-out config of History then
                    // Give gives ids 32 and 11, and selecting position 0 logs GIVING_HISTORY.
                    default:
                        logPageView(MbaTypes.EventNames.GIVING_HISTORY, tabNameHistory);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    private boolean sccrmActive() {
        return !KitUtils.isNullOrEmptyOrWhitespace(Config.INSTANCE.getProjectConfig().getSettings().getApp().getSccrmSubdomain());
    }

    private boolean isLoggedIn() {
        // With a configured SCCRM subdomain the stored SCCRM settings decide; otherwise the app's
        // user session does.
        if (sccrmActive())
            return Settings.Companion.load(getContext()).isLoggedIn();
        return mConfigProvider.getUserSession().isLoggedIn();
    }

    private void logPageView(MbaTypes.EventNames eventName, String tabName) {
        // A set activityResultCalled flag suppresses exactly one view and is then cleared. The
        // cast assumes the host is a GenesisBaseActivity.
        if(!((GenesisBaseActivity)getActivity()).activityResultCalled) { AnalyticsEvent.INSTANCE.logPageView(eventName, tabName); }
        else { ((GenesisBaseActivity)getActivity()).activityResultCalled = false; }
    }
}
