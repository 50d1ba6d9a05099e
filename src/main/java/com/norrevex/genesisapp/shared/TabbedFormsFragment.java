/*
 * Base fragment for module pages built as tabs. onCreateView inflates a TabLayout and ViewPager,
 * links them, colors the tabs from Config's appearance and attaches a TabsPagerAdapter on the
 * child fragment manager. Subclasses supply pages through the adapter's setFragments,
 * setFragmentNames and setFragmentIds in setupFragments, keeping the three lists equal in length
 * and order. The adapter queues page adds and removes in one transaction that finishUpdate
 * commits. It saves a page's state under its id, so a page that returns under the same id is
 * restored. goBackToMenu writes an app-wide static flag.
 */
package com.norrevex.genesisapp.shared;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.interfaces.GenesisConfigProvider;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A module page made of tabs. Subclasses fill mPagerAdapter in setupFragments.
 */
public abstract class TabbedFormsFragment extends Fragment {
    protected ViewPager mViewPager;
    /**
     * Created fresh in each onCreateView, so subclasses can fill it only once the view exists.
     */
    protected TabsPagerAdapter mPagerAdapter;
    protected GenesisConfigProvider mConfigProvider;
    /**
     * Null until onCreateView: hideTabs allows for that, but showTabs needs the view to exist.
     */
    private TabLayout mTabLayout;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mConfigProvider = (GenesisConfigProvider) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Appearance appearance = Config.INSTANCE.getAppearance();
        View view = inflater.inflate(R.layout.fragment_tabbed_forms, container, false);
        mTabLayout = view.findViewById(R.id.tabLayout);
        mViewPager = view.findViewById(R.id.viewPager);
        // The child fragment manager makes the tab pages belong to this fragment and go away with
        // it.
        mPagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The tabs are built from the adapter's count and page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setBackgroundColor(appearance.getToolbarBackgroundColor());
        // Unselected tabs use the secondary text color and the selected tab uses the action color.
        mTabLayout.setTabTextColors(appearance.getSecondaryTextColor(), appearance.getActionColor());
        mTabLayout.setSelectedTabIndicatorColor(appearance.getActionColor());
        return view;
    }

    protected abstract void setupFragments();

    protected void showTabs() {
        mTabLayout.setVisibility(View.VISIBLE);
    }

    protected void hideTabs() {
        // More has its own view without tabs.
        if (mTabLayout != null) {
            mTabLayout.setVisibility(View.GONE);
        }
    }

    protected void goBackToMenu(boolean goBack) {
        // Static, so every screen sees the value until the next write.
        NavigationUtil.GO_BACK_TO_MENU = goBack;
    }

    /**
     * FragmentStatePagerAdapter keyed by item id instead of position: a page rebuilt under the same
     * id gets its state back, a new id starts fresh.
     */
    public static class TabsPagerAdapter extends PagerAdapter {
        private final FragmentManager mFragmentManager;
        /**
         * The three lists run in parallel: index i gives the page fragment, its tab title and its
         * id. The setters keep the caller's list objects, so later changes to those lists show
         * through.
         */
        private List<Fragment> mFragments = new ArrayList<>();
        private List<String> mFragmentNames = new ArrayList<>();
        private List<Long> mFragmentIds = new ArrayList<>();
        /**
         * Records the id each added fragment was shown under, so destroyItem finds it even after
         * the id lists have changed.
         */
        private final Map<Fragment, Long> mShownIds = new HashMap<>();
        /**
         * Saved page state by id. An entry lives only while that id is still in mFragmentIds.
         */
        private final Map<Long, Fragment.SavedState> mSavedStates = new HashMap<>();
        /**
         * Holds queued adds and removes until finishUpdate commits them; created lazily by
         * transaction().
         */
        private FragmentTransaction mCurTransaction;
        /**
         * The page currently marked visible; setPrimaryItem moves menu visibility and the visible
         * hint to each new one.
         */
        private Fragment mCurrentPrimaryItem;

        TabsPagerAdapter(FragmentManager fragmentManager) {
            mFragmentManager = fragmentManager;
        }

        public void setFragments(List<Fragment> fragments) {
            mFragments = fragments;
        }

        public void setFragmentNames(List<String> fragmentNames) {
            mFragmentNames = fragmentNames;
        }

        public void setFragmentIds(List<Long> fragmentIds) {
            mFragmentIds = fragmentIds;
        }

        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        public long getItemId(int position) {
            // Ids must line up with mFragments by index.
            return mFragmentIds.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentNames.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A fragment no longer in the list reports POSITION_NONE, so the pager destroys it on
            // notifyDataSetChanged; a fragment still listed reports its new index.
            int position = mFragments.indexOf(object);
            return position >= 0 ? position : POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Uses the fragment object from the list as it is rather than creating a new one.
            Fragment fragment = getItem(position);
            // Example: page id 7 was destroyed while 7 was still listed, so its state was saved.
            // When id 7 is shown again, that state is set before the fragment is added.
            Fragment.SavedState savedState = mSavedStates.get(getItemId(position));
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
            // Hidden until setPrimaryItem picks it, so an off-screen page adds no menu items.
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            mShownIds.put(fragment, getItemId(position));
            // Only queued here; finishUpdate commits it.
            transaction().add(container.getId(), fragment);
            return fragment;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment fragment = (Fragment) object;
            // The id is looked up by fragment rather than by position, since positions may have
            // shifted after the lists were replaced.
            Long id = mShownIds.remove(fragment);
            // Kept only while a page with that id is listed.
            if (mFragmentIds.contains(id) && fragment.isAdded()) {
                mSavedStates.put(id, mFragmentManager.saveFragmentInstanceState(fragment));
            } else {
                mSavedStates.remove(id);
            }
            // Clearing the reference lets a later setPrimaryItem mark the same object visible
            // again.
            if (fragment == mCurrentPrimaryItem) {
                mCurrentPrimaryItem = null;
            }
            transaction().remove(fragment);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment fragment = (Fragment) object;
            // The old page's flags are cleared and the new page's flags set only when the page
            // actually changes.
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                mCurrentPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            if (mCurTransaction != null) {
                // Committing now makes page views exist as soon as the pager returns; allowing
                // state loss keeps a commit after onSaveInstanceState from throwing.
                mCurTransaction.commitNowAllowingStateLoss();
                mCurTransaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // A page's view is the fragment's root view, which exists only after the commit in
            // finishUpdate.
            return ((Fragment) object).getView() == view;
        }

        private FragmentTransaction transaction() {
            // One transaction gathers every change of one pager update.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            return mCurTransaction;
        }
    }
}
