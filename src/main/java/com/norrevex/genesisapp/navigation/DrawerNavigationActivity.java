/*
 * Builds the app's main navigation screen. It has a side drawer made from the project's configured
 * menu, an optional bottom bar, and a drawer header with a greeting and shortcuts to messages and
 * check-in. onCreate builds the drawer, bottom bar and header, then shows the current module's
 * fragment. onResume and the EventBus handlers for stream, login and check-in changes rebuild the
 * drawer items and header, so badges and greetings follow the latest state. A tap in the drawer,
 * bottom bar or tiled grid changes the current menu item and asks the base class to show its
 * fragment; the drawer, its header and the stored saved-state bundle are shared by all of these
 * callbacks.
 */
package com.norrevex.genesisapp.navigation;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.messages.MessageListActivity;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.net.providers.MediaListProvider;
import com.norrevex.genesisapp.sccrm.checkin.status.CheckinState;
import com.norrevex.genesisapp.sccrm.qrcode.QRCodeActivity;
import com.norrevex.genesisapp.streaming.StreamingState;
import com.norrevex.genesisapp.utils.ImageLoaderUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;
import mb.android.kits.kmm.shared.config.pages.ContentType;
import mb.android.kits.sccrm.checkin.CheckedinManager;
import mb.android.kits.sccrm.service.QrCodeService;
import mb.android.kits.sccrm.session.entities.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrawerNavigationActivity extends GenesisNavigationActivity implements MenuItemsGridFragment.OnMenuItemsClickListener {
    /**
     * Shown by updateMenuForGuestUser as a literal string, unlike the logged-in greetings, which
     * start with the drawer_menu_welcome resource.
     */
    private final String guestSalutation = "Welcome, Guest";
    /**
     * Used as the prefix for save-state log events and as the screen name tracked each time the
     * drawer opens.
     */
    public String SCREEN_NAME = "Drawer Menu";

    private Drawer mDrawer;
    private AccountHeader mDrawerHeader;
    /**
     * Kept so that the rebuilds in onResume and the event handlers pass the same bundle to the
     * drawer and header builders; onRestoreInstanceState replaces it.
     */
    private Bundle savedInstanceState;
    private final Config config = Config.INSTANCE;

    /**
     * Set to true by checkForDiscover when a Discover events or sermons page exists, or by
     * setupDrawerNavigation when a Discover item is live; no shown code sets it back to false.
     * While it is true, Sermons gets no live badge.
     */
    private boolean hasDiscover = false;
    private final Appearance appearance = Config.INSTANCE.getAppearance();


    /**
     * Hides the whole toolbar container, not just the Toolbar, and uses GONE so the container
     * takes no layout space.
     */
    public void hideToolbarLayout() {
        View toolbarContainer = findViewById(R.id.toolbarLayout);
        toolbarContainer.setVisibility(View.GONE);
    }

    public void showToolbarLayout() {
        View toolbarContainer = findViewById(R.id.toolbarLayout);
        toolbarContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_navigation);


        // Registered before the drawer is built, so images in the drawer load through Picasso.
        setupDrawerImageLoader();
        // The title comes from the page that matches the current menu id; when no page matches, it
        // falls back to the config's current menu item.
        Menu.MenuItem menuItem = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(Config.INSTANCE.getProjectConfig(), ConfigKt.getCurrentMenuId());
        if (menuItem != null) {
            setupToolbarWithTitle(menuItem.getTitle(), false);
        }else{
            setupToolbarWithTitle(config.getCurrentMenuItem().getTitle(),false);
        }

        // Gets the onCreate parameter directly, because the savedInstanceState field is only
        // assigned a few lines below.
        setupDrawerNavigation(toolbar, savedInstanceState);
        setupBottomNavigation();

        this.savedInstanceState = savedInstanceState;
        // Must run after setupDrawerNavigation, because it reads its views from mDrawer's header
        // and returns early while mDrawer is null.
        setupCustomHeader();

        showFragmentForCurrentModule(getIntent(), false);
        demoAppSetup();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logging.logSaveStateEvent(SCREEN_NAME + "_onRestore");
        super.onRestoreInstanceState(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // EventBus rejects a second registration of the same subscriber, so the check keeps a
        // repeated onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Recomputed on every start, so menu changes made while the screen was stopped update
        // hasDiscover before the onResume rebuild.
        checkForDiscover();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart; events sent while the screen is stopped are
        // missed, which is why onResume rebuilds everything.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CheckinState.getInstance().refresh(this);
        // Loading the media channel tells whether the church is streaming live.
        new MediaListProvider().requestData(state -> null);

        // The drawer items and account header are rebuilt on every resume, so login, streaming and
        // menu changes made while this screen was stopped show up. The stored savedInstanceState is
        // passed in again on each rebuild.
        setupDrawerNavigation(toolbar, savedInstanceState);

        setupCustomHeader();

        // mDrawerHeader is assigned only inside setupDrawerNavigation, so this check makes sure
        // the drawer exists before updateMenuForUserSession reads its header.
        if (mDrawerHeader != null) {
            updateMenuForUserSession();
        }

        // Tiled navigation shows the menu whenever it resumes while a module asked to go back to it.
        if (StreamingState.getInstance().isTiledNavigation() && NavigationUtil.GO_BACK_TO_MENU && getSupportFragmentManager().findFragmentByTag("TILED_MENU") == null) {
            // The TILED_MENU tag lookup in the condition keeps a resume from stacking a second
            // grid dialog on top of one that is already showing.
            MenuItemsGridFragment.newInstance(keepPeople(), config.getProjectConfig().getSettings().getApp().getOrganizationName(), config.getProjectConfig().getSettings().getApp().getLogoURL()).show(getSupportFragmentManager(), "TILED_MENU");
        }
    }

    /**
     * Positions are those of the menu with the Check-in, Profile and Messages modules appended.
     */
    @Override
    public void onMenuItemClicked(int position) {
        // Check-in, Profile and Messages run their own actions and leave the current menu item
        // unchanged; every other type becomes the current page.
        Menu.MenuItemType type = config.getSortedMenuWithModules(keepPeople()).get(position).getMenuItemType();
        if (type instanceof Menu.MenuItemType.Checkin) {
            checkinClicked();
        } else if (type instanceof Menu.MenuItemType.Profile) {
            showProfileView();
        } else if (type instanceof Menu.MenuItemType.Messages) {
            navigateToMessages();
        } else {
            updateCurrentMenuToPosition(position);
            showFragmentForCurrentModule();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStatusUpdateEvent(Events.StreamStatusUpdate event) {
        Logging.logSaveStateEvent(SCREEN_NAME + "_onStreamStatusUpdateEvent");

        setupDrawerNavigation(toolbar, savedInstanceState);

        setupCustomHeader();

        if (mDrawerHeader != null) {
            updateMenuForUserSession();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginStatusUpdateEvent(Events.LoginStateUpdate event) {
        Logging.logSaveStateEvent(SCREEN_NAME + "_onLoginStatusUpdateEvent");
        setupDrawerNavigation(toolbar, savedInstanceState);

        setupCustomHeader();

        if (mDrawerHeader != null) {
            updateMenuForUserSession();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckinStatusUpdateEvent(Events.CheckinStatusUpdate event) {
        setupCustomHeader();

        if (mDrawerHeader != null) {
            updateMenuForUserSession();
        }
    }

    private void setupCustomHeader() {
        if (mDrawer == null) {
            return;
        }

        View drawerHeader = mDrawer.getHeader();

        TextView signIn = drawerHeader.findViewById(R.id.signInTextView);

        signIn.setTextColor(appearance.getActionColor());

        // Which login counts depends on the active system: when SCCRM is active only an SCCRM
        // login opens the profile, otherwise mSession decides. The drawer closes in both cases.
        signIn.setOnClickListener(view -> {
            if ((sccrmActive() && sccrmIsLoggedIn()) ||
                    (!sccrmActive() && mSession.isLoggedIn())) {
                showProfileView();
            }
            else {
                showSignInView(false,false);
            }

            mDrawer.closeDrawer();
        });

        ImageView messageIcon = drawerHeader.findViewById(R.id.messagesIcon);
        messageIcon.setOnClickListener(view -> navigateToMessages());

        TextView messagesTextView = drawerHeader.findViewById(R.id.messagesTextView);
        messagesTextView.setOnClickListener(view -> navigateToMessages());

        ImageView image = drawerHeader.findViewById(com.norrevex.ministryone.R.id.churchImage);
        ImageLoaderUtil.INSTANCE.loadImageIntoView(image);
    }

    private void navigateToMessages() {
        Intent intent = new Intent(DrawerNavigationActivity.this, MessageListActivity.class);
        startActivity(intent);
    }

    private static void setupDrawerImageLoader() {
        // DrawerImageLoader.init is global, so every onCreate replaces the loader that any earlier
        // instance registered.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {
            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder) {
                Picasso.with(imageView.getContext()).load(uri).placeholder(placeholder).into(imageView);
            }

            @Override
            public void cancel(ImageView imageView) {
                // Lets an image view that is reused drop a pending Picasso load, so an old image
                // cannot arrive in it later.
                Picasso.with(imageView.getContext()).cancelRequest(imageView);
            }
        });
    }

    /**
     * Check if there is a discover item in the current menu
    * */
    private void checkForDiscover() {
        // The loop does not stop at the first match; it only ever sets hasDiscover to true and
        // never clears it.
        List<Menu.MenuItem> menuItems = Config.INSTANCE.getSortedMenuWithModules(keepPeople());

        for (int i = 0; i < menuItems.size(); i++) {
            Menu.MenuItem menuItem = menuItems.get(i);

            // For menu items that have modules attached, get module type information
            ContentType type = ProjectConfigPagesExtKt.getModuleTypeByPageIdOrNull(config.getProjectConfig(), menuItem.getPageId());

            if(type instanceof ContentType.DiscoverEvents || type instanceof ContentType.DiscoverSermons){
                hasDiscover = true;
            }
        }
    }

    /**
     * A church may ask for a bottom bar: the first four items of More's list, then More for the
     * rest. An item opens its page by id, so sign-in does not shift what a tap opens.
     */
    private void setupBottomNavigation() {
        // When the setting is off, the method returns before any items are added and the bar keeps
        // the visibility set in the layout.
        if (!config.getProjectConfig().getSettings().getApp().getBottomNavigation()) {
            return;
        }
        BottomNavigationView bar = findViewById(R.id.bottomNavigation);
        // State lists match in order: the checked entry gets the action color, and the empty state
        // set matches every other case and gets the menu icon color.
        ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{appearance.getActionColor(), appearance.getMenuIconColor()});
        bar.setItemIconTintList(colors);
        bar.setItemTextColor(colors);
        // The People rule here is shouldShowPeopleModule alone, not keepPeople, so this list can
        // differ from the drawer's list.
        List<Menu.MenuItem> menuItems = config.getSortedMenuWithoutUnknownItems(MenuHelper.INSTANCE.shouldShowPeopleModule());
        // Each item id equals its list index. With 6 menu items, ids 0 to 3 get the first four and
        // id 4 becomes More; with exactly 4 items no More entry is added.
        for (int i = 0; i < Math.min(4, menuItems.size()); i++) {
            bar.getMenu().add(0, i, i, menuItems.get(i).getTitle()).setIcon(KitUtils.getResourceId(menuItems.get(i).getIcon()));
        }
        if (menuItems.size() > 4) {
            bar.getMenu().add(0, 4, 4, R.string.nav_more).setIcon(R.drawable.ic_menu_default);
        }
        bar.setOnItemSelectedListener(item -> {
            if (item.getItemId() == 4) {
                showMoreFragment();
            } else {
                // The item id indexes the menuItems list captured when the bar was built, and the
                // current page is chosen by that item's page id.
                ConfigKt.setCurrentMenuId(menuItems.get(item.getItemId()).getPageId());
                showFragmentForCurrentModule();
            }
            return true;
        });
        bar.setVisibility(View.VISIBLE);
    }

    private void setupDrawerNavigation(final Toolbar toolbar, Bundle savedInstanceState) {
        // Runs before the loop so hasDiscover is current when the live badges are chosen.
        checkForDiscover();

        List<IDrawerItem> drawerItems = new ArrayList<>();
        // This list differs from the one used in checkForDiscover. Click positions refer to this
        // list; items are identified by their display order.
        List<Menu.MenuItem> menuItems = Config.INSTANCE.getSortedMenuWithoutUnknownItems(keepPeople());

        // Construct Material Drawer Items for each Menu Item
        for (int i = 0; i < menuItems.size(); i++) {
            Menu.MenuItem menuItem = menuItems.get(i);

            // Only add the People item if it should be shown and the user is logged in
            if (!(menuItem.getMenuItemType() instanceof Menu.MenuItemType.People) || MenuHelper.INSTANCE.shouldShowPeopleModule()) {
                if(!(menuItem.getMenuItemType() instanceof Menu.MenuItemType.People) ||
                        isLoggedIn()) {
                    // Two separate drawables are loaded and mutated so the two color filters do
                    // not change each other or the shared resource state.
                    Drawable regularIcon = ContextCompat.getDrawable(DrawerNavigationActivity.this, KitUtils.getResourceId(menuItem.getIcon()));
                    Drawable selectedIcon = ContextCompat.getDrawable(DrawerNavigationActivity.this, KitUtils.getResourceId(menuItem.getIcon()));

                    if (regularIcon != null && selectedIcon != null) {
                        regularIcon.mutate().setColorFilter(appearance.getMenuIconColor(), PorterDuff.Mode.SRC_ATOP);
                        selectedIcon.mutate().setColorFilter(appearance.getActionColor(), PorterDuff.Mode.SRC_ATOP);
                    }

                    BadgeStyle badgeStyle = new BadgeStyle().withTextColor(ContextCompat.getColor(getApplicationContext(), R.color.live_red));
                    // The identifier is the display order, which lets setSelection and
                    // withSelectedItem select the current menu item by its display order.
                    PrimaryDrawerItem item = new PrimaryDrawerItem()
                            .withName(menuItem.getTitle())
                            .withIdentifier(menuItem.getDisplayOrder())
                            .withIcon(regularIcon)
                            .withSelectedIcon(selectedIcon)
                            .withSelectable(true)
                            .withTextColor(appearance.getPrimaryTextColor())
                            .withSelectedBackgroundAnimated(false)
                            .withSelectedColor(appearance.getBackgroundColor())
                            .withSelectedTextColor(appearance.getActionColor());

                    // For Discover menu items, add a badge circle if live stream
                    if (menuItem.getMenuItemType() instanceof Menu.MenuItemType.Discover) {
                        if(StreamingState.getInstance().isLive()){
                            // Setting the flag here stops Sermons items later in this loop from
                            // also getting the live badge.
                            hasDiscover = true;
                            item.withBadgeStyle(badgeStyle).withBadge(getString(R.string.live_with_circle));
                        }
                    } else {
                        // No Discover menu items on the menu, add a Live badge circle to Sermons menu item if live
                        if (!hasDiscover && menuItem.getMenuItemType() instanceof Menu.MenuItemType.Sermons) {
                            if(StreamingState.getInstance().isLive()){
                                item.withBadgeStyle(badgeStyle).withBadge(getString(R.string.live_with_circle));
                            }
                        }
                    }

                    drawerItems.add(item);
                }
            }
        }

        // Create the AccountHeader
        mDrawerHeader = new AccountHeaderBuilder()
                .withActivity(DrawerNavigationActivity.this)
                .withCompactStyle(false)
                .withProfileImagesClickable(false)
                .withTranslucentStatusBar(true)
                .withSelectionListEnabled(false)
                .withSavedInstance(savedInstanceState)
                .build();

        // The builder wraps the activity's content in a new drawer layout each time, so the drawer
        // is built once and later calls only refresh its items.
        if (mDrawer != null) {
            // Only the items are replaced, so the existing drawer layout and toggle are kept.
            mDrawer.setItems(drawerItems);
            // Passing false selects the current item without firing the click listener, so a
            // refresh does not reopen the module.
            mDrawer.setSelection(config.getCurrentMenuItem().getDisplayOrder(), false);
            return;
        }

        // Create the drawer
        mDrawer = new DrawerBuilder()
                .withActivity(DrawerNavigationActivity.this)
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View view) {
                        // Each time the drawer opens it is tracked as a screen view under
                        // SCREEN_NAME.
                        trackScreenView(SCREEN_NAME);
                    }

                    @Override
                    public void onDrawerClosed(View view) {
                    }

                    @Override
                    public void onDrawerSlide(View view, float v) {
                    }
                })
                .withHeader(R.layout.custom_material_drawer_header)
                .withToolbar(toolbar)
                .withTranslucentStatusBar(true)
                .withTranslucentNavigationBar(true)
                .withSliderBackgroundColor(appearance.getToolbarBackgroundColor())
                .withActionBarDrawerToggle(true)
                .withFullscreen(true)
                .withGenerateMiniDrawer(true)
                .withSavedInstance(savedInstanceState)
                .withDrawerItems(drawerItems)
                .withSelectedItem(config.getCurrentMenuItem().getDisplayOrder())
                .withShowDrawerOnFirstLaunch(true)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        mDrawer.closeDrawer();

                        // Click positions count the custom header as position 0, so the first menu
                        // item arrives as 1 and is passed on as 0.
                        updateCurrentMenuToPosition(position - 1);
                        showFragmentForCurrentModule();

                        return true;
                    }
                })
                .build();

        if (mDrawer.getActionBarDrawerToggle() != null) {
            // Tints the hamburger/arrow icon with the theme text color; the toggle may be absent,
            // hence the null check.
            mDrawer.getActionBarDrawerToggle().getDrawerArrowDrawable().setColorFilter(appearance.getTextColor(), PorterDuff.Mode.MULTIPLY);
        }
        // Hands the built drawer to the base class; this runs only on the first build, because
        // later calls return early.
        setDrawer(mDrawer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logging.logSaveStateEvent(SCREEN_NAME);

        if (mDrawer != null) {
            // mDrawerHeader is assigned just before mDrawer in setupDrawerNavigation, so it is
            // non-null whenever mDrawer is.
            outState = mDrawer.saveInstanceState(outState);
            outState = mDrawerHeader.saveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // The base method is not called, so Back only closes an open drawer and otherwise does
        // nothing on this screen.
        if (mDrawer != null && mDrawer.isDrawerOpen()) {
            mDrawer.closeDrawer();
        }
    }

    @Override
    protected void syncSession() {
        // The base sync runs first, so the greeting below reads the updated session.
        super.syncSession();

        if (mDrawerHeader != null) {
            updateMenuForUserSession();

        }
    }

    /**
     * The app session takes precedence over an SCCRM login, and guests are the fallback; the
     * messages and check-in icons are refreshed in every case.
     */
    protected void updateMenuForUserSession() {
        View drawerHeader = mDrawer.getHeader();

        if (mSession.isLoggedIn()) {
            updateMenuForLoggedInUser(drawerHeader);
        }
        else if (sccrmIsLoggedIn()) {
            updateMenuForSCCRMLoggedInUser(drawerHeader);
        }
        else {
            updateMenuForGuestUser(drawerHeader);
        }

        setMessagesIcon(drawerHeader);
        setCheckinIcon(drawerHeader);
    }

    protected void setCheckinIcon(View drawerHeader) {
        ImageView checkinIcon = drawerHeader.findViewById(R.id.checkinIcon);

        TextView checkinTextView = drawerHeader.findViewById(R.id.checkinTextView);
        // The check-in entry needs both the live check-in state and the CHMS check-in setting; if
        // either is off, the icon and label are hidden.
        if (CheckinState.getInstance().isCheckinEnabled() && config.getProjectConfig().getSettings().getApp().getChmsCheckInEnabled()) {
            checkinIcon.setVisibility(View.VISIBLE);
            checkinTextView.setVisibility(View.VISIBLE);
            checkinIcon.setOnClickListener((view) -> checkinClicked());

            checkinTextView.setOnClickListener((view) -> checkinClicked());

            // Icon precedence is people already checked in, then a live check-in, then the plain
            // icon, each with a light and a dark theme variant.
            boolean hasSuccessfulCheckedInPeople = CheckedinManager.INSTANCE.hasSuccessfulCheckedInPeople();
            if (hasSuccessfulCheckedInPeople) {
                if (appearance.isLightTheme()) {
                    checkinIcon.setImageResource(R.drawable.check_in_icon_slidemenu_black_checked);
                } else {
                    checkinIcon.setImageResource(R.drawable.check_in_icon_slidemenu_white_checked);
                }
            } else if (CheckinState.getInstance().isLive()) {
                if (appearance.isLightTheme()) {
                    checkinIcon.setImageResource(R.drawable.check_in_icon_slidemenu_black_badge);
                } else {
                    checkinIcon.setImageResource(R.drawable.check_in_icon_slidemenu_white_badge);
                }
            } else {
                if (appearance.isLightTheme()) {
                    checkinIcon.setImageResource(R.drawable.check_in_icon_slidemenu_black);
                } else {
                    checkinIcon.setImageResource(R.drawable.check_in_icon_slidemenu_white);
                }
            }

        } else {
            checkinIcon.setVisibility(View.GONE);
            checkinTextView.setVisibility(View.GONE);
        }

    }

    protected void checkinClicked() {
        // During a live check-in an SCCRM login is required, otherwise the sign-in view opens with
        // true as its first argument.
        if (CheckinState.getInstance().isLive()) {
            if (sccrmIsLoggedIn()) {
                startCheckIn(false);
            } else {
                showSignInView(true, false);
            }
        } else {
            // When not live, stored check-ins are shown first; if there are none, a QR code stored
            // within the time limit is shown; otherwise the not-active screen opens.
            if ((CheckedinManager.INSTANCE.getStoredCheckins() != null) && (CheckedinManager.INSTANCE.getStoredCheckins().getCheckins().size() > 0)) {
                startCheckIn(false);
            } else if (new QrCodeService().hasStoredCodeWithinTimeLimit()) {
                showQRCode();
            } else {
                showCheckInNotActive();
            }
        }
    }


    protected void showQRCode() {
        Intent qrCodeIntent = new Intent(this, QRCodeActivity.class);
        startActivity(qrCodeIntent);
        // Zero for both animations opens the QR screen with no transition.
        overridePendingTransition(0, 0);
    }

    protected void setMessagesIcon(View drawerHeader) {
        ImageView messageIcon = drawerHeader.findViewById(R.id.messagesIcon);
        // The badge variants are used when KitUtils reports unread messages, picked by theme like
        // the check-in icon.
        if (KitUtils.hasUnreadMessages(this)) {
            if (appearance.isLightTheme()) {
                messageIcon.setImageResource(R.drawable.msg_icon_black_badge);
            } else {
                messageIcon.setImageResource(R.drawable.msg_icon_white_badge);
            }
        } else {
            if (appearance.isLightTheme()) {
                messageIcon.setImageResource(R.drawable.msg_icon_black);
            } else {
                messageIcon.setImageResource(R.drawable.msg_icon_white);
            }
        }
    }

    protected void updateMenuForLoggedInUser(View drawerHeader) {
        TextView signInTextView = drawerHeader.findViewById(R.id.signInTextView);
        Settings.Companion.load(this);
        // If there is no user, the label keeps its previous text instead of falling back to the
        // guest greeting.
        if (mSession != null && mSession.user != null) {
            signInTextView.setText(getString(R.string.drawer_menu_welcome) + " " + mSession.user.getFirstName());

        }
    }

    protected void updateMenuForSCCRMLoggedInUser(View drawerHeader) {
        TextView signInTextView = drawerHeader.findViewById(R.id.signInTextView);
        if (sccrmSettings != null && sccrmSettings.getSession() != null) {
            // A non-empty preferred name is used before the session's first name.
            if (sccrmSettings.getPreferredName() != null && !sccrmSettings.getPreferredName().isEmpty()) {
                signInTextView.setText(getString(R.string.drawer_menu_welcome) + " " + sccrmSettings.getPreferredName());
            } else {
                signInTextView.setText(getString(R.string.drawer_menu_welcome) + " " + sccrmSettings.getSession().getFname());
            }
        }
    }

    protected void updateMenuForGuestUser(View drawerHeader) {
        TextView signInTextView = drawerHeader.findViewById(R.id.signInTextView);
        signInTextView.setText(guestSalutation);
    }

    /**
     * Builds a 150 by 150 round drawable with black text on a white background, showing the
     * acronym KitUtils makes from the organization name.
     */
    private TextDrawable getTextIconDrawable() {
        int width = 150;
        int height = 150;

        String orgName = Config.INSTANCE.getProjectConfig().getSettings().getApp().getOrganizationName();
        String pictureText = KitUtils.getAcronym(orgName, 4);

        return TextDrawable.builder()
                .beginConfig()
                .width(width)
                .height(height)
                .textColor(Color.BLACK)
                .fontSize(48)
                .endConfig()
                .buildRound(pictureText, Color.WHITE);
    }

    private boolean hasLogoUrl() {
        // True only when the logo URL is not null, not empty and not only whitespace.
        return !KitUtils.isNullOrEmptyOrWhitespace(Config.INSTANCE.getProjectConfig().getSettings().getApp().getLogoURL());
    }
}
