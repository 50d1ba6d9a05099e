/*
 * Robolectric tests for the app's navigation. They check the drawer's items, selection and badges,
 * the header's sign-in text and icons, the check-in icon states and the screens each state opens,
 * the church logo file, the tiled menu, the bottom bar, and the More list. They also check the
 * calendar and people lists shown inside the navigation activity. Each test starts from church
 * 1001's config; storeChurch swaps in a sample church, optionally with its menu edited. open()
 * records every DrawerNavigationActivity controller so tearDown can destroy them all. tearDown
 * also puts the shared live-stream and check-in files back to not live. waitFor moves both the
 * main looper's clock and real time, because answers from the server and image loads arrive in the
 * background.
 */
package com.norrevex.genesisapp.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.contact.ContactActivity;
import com.norrevex.genesisapp.contact.ContactFragment;
import com.norrevex.genesisapp.databinding.ActivityCheckInBinding;
import com.norrevex.genesisapp.giving.GivingFragment;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.messages.MessageConstants;
import com.norrevex.genesisapp.messages.MessageListActivity;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.models.login.Organization;
import com.norrevex.genesisapp.models.login.User;
import com.norrevex.genesisapp.orgSearch.OrgSearchActivity;
import com.norrevex.genesisapp.profile.SignInActivity;
import com.norrevex.genesisapp.sccrm.checkin.CheckInActivity;
import com.norrevex.genesisapp.sccrm.checkin.CheckInCompleteActivity;
import com.norrevex.genesisapp.sccrm.checkin.status.CheckinState;
import com.norrevex.genesisapp.sccrm.qrcode.QRCodeActivity;
import com.norrevex.genesisapp.sermons.SermonsListFragment;
import com.norrevex.genesisapp.services.UserSession;
import com.norrevex.genesisapp.streaming.StreamingState;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import mb.android.kits.kmm.shared.config.ConfigHelper;
import mb.android.kits.sccrm.service.QrCodeService;
import mb.android.kits.sccrm.session.entities.Settings;
import mb.android.kits.sccrm.signin.Logout;
import mb.android.kits.sccrm.signin.SignIn;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    /**
     * Every controller made by open(), kept so tearDown can destroy them all, including ones a
     * test replaced.
     */
    private final List<ActivityController<DrawerNavigationActivity>> opened = new ArrayList<>();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.loadSampleConfig();
        StreamingState.getInstance().setLive(false);
        // A static flag that outlives each test, set to a known value before each; the tiled-menu
        // test depends on it.
        NavigationUtil.GO_BACK_TO_MENU = true;
    }

    @After
    public void tearDown() throws Exception {
        // Stopped activities leave EventBus, which outlives the test.
        opened.forEach(controller -> controller.pause().stop().destroy());
        StreamingState.getInstance().setLive(false);
        TestSupport.setStreamLive(false);
        setCheckinLive(false);
    }

    private ActivityController<DrawerNavigationActivity> open() {
        // setup() creates, starts and resumes the activity, so the returned controller is already
        // in its resumed state.
        opened.add(Robolectric.buildActivity(DrawerNavigationActivity.class).setup());
        return opened.get(opened.size() - 1);
    }

    /**
     * Lets menu edits throw checked JSON exceptions, which the java.util.function interfaces don't
     * allow.
     */
    private interface MenuEdit {
        JSONArray apply(JSONArray menu) throws Exception;
    }

    /** Stores a sample church's config with its menu changed by edit. */
    private static void storeChurch(String id, MenuEdit edit) throws Exception {
        // Reads the church file from the server's data folder, swaps its "menu" array for the
        // edited one and stores the parsed result as the current config.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(TestSupport.startServer(), "churches/" + id + ".json").toPath())));
        ConfigKt.store(new ConfigHelper().getConfig(json.put("menu", edit.apply(json.getJSONArray("menu"))).toString()));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each moving the looper clock 10 ms and sleeping 10 ms, so about 5 s of
        // real time; the final assert fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The clock moves too: Picasso delivers its results in timed batches.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void setCheckinLive(boolean live) throws Exception {
        // The server answers the check-in status from this file, so the next status fetch sees the
        // new value.
        Files.write(new File(TestSupport.startServer(), "sccrm/checkin.json").toPath(), ("{\"live\": " + live + "}").getBytes());
    }

    private static void resume(ActivityController<DrawerNavigationActivity> controller, boolean checkinLive) throws Exception {
        setCheckinLive(checkinLive);
        // Pause and resume fetch the check-in status again; the wait ensures CheckinState has
        // taken the new value before any icon is checked.
        controller.pause().resume();
        waitFor(() -> CheckinState.getInstance().isLive() == checkinLive);
    }

    private static RecyclerView drawer(Activity activity) {
        return activity.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
    }

    /** Drawer items after the header, as "title" or "title badge". */
    private static List<String> items(Activity activity) {
        List<String> items = new ArrayList<>();
        // Starts at 1 to skip the header; a badge's text follows the title after a space, as in
        // "Discover ● LIVE".
        for (int i = 1; i < drawer(activity).getAdapter().getItemCount(); i++) {
            PrimaryDrawerItem item = (PrimaryDrawerItem) ((FastAdapter<?>) drawer(activity).getAdapter()).getItem(i);
            items.add(item.getName().getText() + (item.getBadge() == null ? "" : " " + item.getBadge().getText()));
        }
        return items;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // Reports which drawable resource the icon was built from, so icon states can be compared
        // by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String started(Activity activity) {
        // Takes the next started intent off the shadow's queue, so each call reports a different
        // start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String clickCheckin(DrawerNavigationActivity activity) {
        activity.checkinClicked();
        return started(activity);
    }

    @Test
    public void drawerSwitchesModulesAndFollowsTheSignInUnreadMessagesAndStream() throws Exception {
        // Set before open() so that the activity opens on Giving.
        ConfigKt.setCurrentMenuId("page-giving");
        ActivityController<DrawerNavigationActivity> controller = open();
        DrawerNavigationActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("Discover", "Events", "Giving", "Contact", "Sermons", "Calendar"), items(activity));
        // Display orders start at 3, so Giving (index 2) is identified by its order 5.
        assertTrue(((FastAdapter<?>) drawer(activity).getAdapter()).getItem(3).isSelected());
        assertTrue(activity.getCurrentFragment() instanceof GivingFragment);
        assertEquals("Giving", activity.toolbar.getTitle().toString());
        assertEquals("Welcome, Guest", text(activity, R.id.signInTextView));
        assertEquals(R.drawable.msg_icon_black, icon(activity, R.id.messagesIcon));
        // The sample church has no SCCRM subdomain, so check-in is off.
        assertEquals(View.GONE, activity.findViewById(R.id.checkinIcon).getVisibility());

        // Adapter position 4 is Contact, because position 0 is the header.
        drawer(activity).findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ContactFragment);
        assertEquals("Contact", activity.toolbar.getTitle().toString());
        assertEquals("page-contact", ConfigKt.getCurrentMenuId());

        // Writes a signed-in session and the unread-messages flag directly; the resume that
        // follows refreshes the header text, the messages badge, and the drawer, which now lists
        // People.
        UserSession session = UserSession.load(ctx);
        session.username = "ada";
        session.password = "lovelace";
        session.sessionToken = "token";
        session.user = User.fromJSON("{\"pid\":101,\"fname\":\"Ada\"}");
        session.organization = Organization.fromJSON("{\"churchname\":\"Grace\"}");
        session.save(ctx);
        ctx.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, 0).edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true).commit();
        controller.pause().resume();
        assertEquals("Welcome Ada", text(activity, R.id.signInTextView));
        assertEquals(R.drawable.msg_icon_black_badge, icon(activity, R.id.messagesIcon));
        assertEquals("People", items(activity).get(6));

        // The live badge goes on Discover, or else on Sermons.
        TestSupport.setStreamLive(true);
        controller.pause().resume();
        waitFor(StreamingState.getInstance()::isLive);
        assertEquals("Discover ● LIVE", items(activity).get(0));
        assertEquals("Sermons", items(activity).get(4));
        // Drops the menu entry at array index 1; in the new activity Sermons is fourth and carries
        // the live badge.
        storeChurch("1001", menu -> {
            menu.remove(1);
            return menu;
        });
        assertEquals("Sermons ● LIVE", items(open().get()).get(3));
    }

    @Test
    public void checkInFlowFromTheIconToTheCompleteQrAndNotActiveScreens() throws Exception {
        // Grace Chapel has SCCRM, check-in on and a dark theme: the white icons.
        storeChurch("1002", menu -> menu);
        ActivityController<DrawerNavigationActivity> controller = open();
        DrawerNavigationActivity activity = controller.get();
        // Not live gives the plain white icon and live gives the badged one; a tap while signed
        // out opens sign-in.
        resume(controller, false);
        assertEquals(R.drawable.check_in_icon_slidemenu_white, icon(activity, R.id.checkinIcon));
        resume(controller, true);
        assertEquals(R.drawable.check_in_icon_slidemenu_white_badge, icon(activity, R.id.checkinIcon));
        assertEquals(SignInActivity.class.getName(), clickCheckin(activity));

        // Signs in to SCCRM directly with a callback that ignores the state, then waits for the
        // saved settings to show the login.
        new SignIn().signIn(ctx, "grace", "ada", "lovelace", state -> Unit.INSTANCE);
        waitFor(() -> Settings.Companion.load(ctx).isLoggedIn());
        resume(controller, true);
        assertEquals("Welcome Ada", text(activity, R.id.signInTextView));
        // Signed in while check-in is live, the icon opens the complete screen.
        assertEquals(CheckInCompleteActivity.class.getName(), clickCheckin(activity));

        // The complete screen checks the household in and shows both people.
        CheckInCompleteActivity complete = Robolectric.buildActivity(CheckInCompleteActivity.class).setup().get();
        // The result is stored before the screen hears of it.
        waitFor(() -> text(complete, com.norrevex.ministryone.R.id.badgeNumber).equals("2"));
        assertEquals("people checked in", text(complete, com.norrevex.ministryone.R.id.badgeLabel));
        assertEquals(2, ((RecyclerView) complete.findViewById(com.norrevex.ministryone.R.id.checkedInPeopleList)).getAdapter().getItemCount());
        // Everyone of the household is in, so there is nobody more to check in.
        assertEquals(View.GONE, complete.findViewById(com.norrevex.ministryone.R.id.checkInMorePeople).getVisibility());
        // Checked in wins over live.
        resume(controller, true);
        assertEquals(R.drawable.check_in_icon_slidemenu_white_checked, icon(activity, R.id.checkinIcon));

        // Check-in closed: the stored check-ins open again.
        resume(controller, false);
        assertEquals(CheckInCompleteActivity.class.getName(), clickCheckin(activity));

        // Signed out, the code is still within its time limit: the QR screen, and the notification after resume.
        new Logout().logout(ctx);
        resume(controller, false);
        assertEquals(QRCodeActivity.class.getName(), clickCheckin(activity));
        // Moves the looper clock 4 s so the delayed check-in notification is posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        Notification notification = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Check-In process", shadowOf(notification).getContentTitle().toString());
        assertEquals(OrgSearchActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // An expired code: the not-active screen.
        new QrCodeService().storeCode("CODE", System.currentTimeMillis() - 1);
        assertEquals(CheckInActivity.class.getName(), clickCheckin(activity));
        CheckInActivity notActive = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        // The close button finishes the not-active screen.
        notActive.findViewById(com.norrevex.ministryone.R.id.large_close_button).performClick();
        assertTrue(notActive.isFinishing());

        // The binding names the first missing view.
        View root = notActive.getLayoutInflater().inflate(R.layout.activity_check_in, null);
        View pin = root.findViewById(com.norrevex.ministryone.R.id.pin_icon);
        ((ViewGroup) pin.getParent()).removeView(pin);
        NullPointerException e = assertThrows(NullPointerException.class, () -> ActivityCheckInBinding.bind(root));
        assertEquals("Missing required view with ID: com.norrevex.genesisapp:id/pin_icon", e.getMessage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void churchLogoIsSavedRoundFromItsUrlOrAsAnAcronym() throws Exception {
        // The logo is saved to this file in the kit's image directory.
        File logo = new File(KitUtils.imageDirectory(ctx), "ChurchLogo.jpg");
        open();
        waitFor(logo::exists);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(logo));
        // A real circular crop: transparent corners, an opaque middle.
        assertEquals(0, saved.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) >>> 24);

        // After the file is deleted, church 1002's logo already exists once open() returns, and
        // the header image shows a drawable.
        assertTrue(logo.delete());
        storeChurch("1002", menu -> menu);
        Activity activity = open().get();
        assertTrue(logo.exists());
        assertNotNull(((ImageView) activity.findViewById(com.norrevex.ministryone.R.id.churchImage)).getDrawable());
    }

    @Test
    public void tiledMenuOpensModulesAndTheAppendedTiles() throws Exception {
        // Grace Chapel asks for tiled navigation.
        storeChurch("1002", menu -> menu);
        // The unread flag gives the Messages tile its badge.
        ctx.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, 0).edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true).commit();
        ActivityController<DrawerNavigationActivity> controller = open();
        DrawerNavigationActivity activity = controller.get();
        // Waits for the first check-in status answer, not live, so the tiles are built before they
        // are counted.
        waitFor(() -> !CheckinState.getInstance().isLive());
        RecyclerView tiles = activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU").getView().findViewById(R.id.menuRecyclerView);
        // Eight tiles: the church's modules plus the appended tiles, with Messages last at
        // position 7.
        assertEquals(8, tiles.getAdapter().getItemCount());
        // Only tiles scrolled into view get holders, so each position is scrolled to and waited
        // for before it is used.
        tiles.scrollToPosition(7);
        waitFor(() -> tiles.findViewHolderForAdapterPosition(7) != null);
        View last = tiles.findViewHolderForAdapterPosition(7).itemView;
        assertEquals("Messages", text(last, R.id.itemTextView));
        assertEquals(View.VISIBLE, last.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, tiles.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.badge).getVisibility());

        tiles.scrollToPosition(1);
        waitFor(() -> tiles.findViewHolderForAdapterPosition(1) != null);
        // Tile 1 is Giving; opening it replaces the tiled menu with the Giving fragment and makes
        // its page current.
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof GivingFragment);
        assertEquals("grace-giving", ConfigKt.getCurrentMenuId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU"));

        // Giving asked to go back to the menu, so it is shown again on the next resume.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU"));
        // A notification posted to EventBus while the activity is resumed shows a popup with the
        // message; tapping it opens the message list.
        EventBus.getDefault().post(new Events.NotificationReceived("Service at ten", "m1", 7, false));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Service at ten", text(popup.getContentView(), R.id.popoverTextView));
        popup.getContentView().performClick();
        assertEquals(MessageListActivity.class.getName(), started(activity));

        // Tile index 5 opens the check-in screen and index 7 opens Messages.
        activity.onMenuItemClicked(5);
        assertEquals(CheckInActivity.class.getName(), started(activity));
        activity.onMenuItemClicked(7);
        assertEquals(MessageListActivity.class.getName(), started(activity));

        // A tile rebound from the live check-in tile takes back its badge's place.
        resume(controller, true);
        RecyclerView shown = activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU").getView().findViewById(R.id.menuRecyclerView);
        RecyclerView.Adapter adapter = shown.getAdapter();
        // One holder is bound to position 5 and then to position 4, as recycling would do; the
        // badge margin must be reset to 0 on the second bind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(shown, 0);
        adapter.bindViewHolder(holder, 5);
        adapter.bindViewHolder(holder, 4);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.badge).getLayoutParams()).leftMargin);
    }

    @Test
    public void unselectedDrawerIconsTakeTheMenuIconColour() {
        // Index 1 is the first item after the header, which is not selected; PorterDuffColorFilter
        // equality compares colour and mode, so both have to match.
        PrimaryDrawerItem item = (PrimaryDrawerItem) ((FastAdapter<?>) drawer(open().get()).getAdapter()).getItem(1);
        assertEquals(new PorterDuffColorFilter(Config.INSTANCE.getAppearance().getMenuIconColor(), PorterDuff.Mode.SRC_ATOP),
                item.getIcon().getIcon().getColorFilter());
    }

    @Test
    public void bottomBarSwitchesModulesAndMoreListsTheRest() throws Exception {
        DrawerNavigationActivity activity = open().get();
        BottomNavigationView bar = activity.findViewById(R.id.bottomNavigation);
        // Five entries: four modules and a fifth, More; selectedItemId values match the entries'
        // positions.
        assertEquals(5, bar.getMenu().size());
        assertEquals("Contact More", bar.getMenu().getItem(3).getTitle() + " " + bar.getMenu().getItem(4).getTitle());
        bar.setSelectedItemId(2);
        assertTrue(activity.getCurrentFragment() instanceof GivingFragment);
        // Selecting More shows a list fragment whose first row is Sermons, the first module
        // without its own bar entry.
        bar.setSelectedItemId(4);
        shadowOf(getMainLooper()).idle();
        RecyclerView more = activity.getCurrentFragment().requireView().findViewById(R.id.more_recycler_view);
        assertEquals("Sermons", text(more.findViewHolderForAdapterPosition(0).itemView, R.id.moreItemTitle));
        more.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(activity.getCurrentFragment() instanceof SermonsListFragment);
        // The tint used for the checked state is the config's action colour.
        assertEquals(Config.INSTANCE.getAppearance().getActionColor(), bar.getItemIconTintList().getColorForState(new int[]{android.R.attr.state_checked}, 0));

        // With People first, a tap after signing in still opens the item it shows.
        storeChurch("1001", menu -> menu.put(5, menu.getJSONObject(5).put("displayOrder", 0)));
        bar = open().get().findViewById(R.id.bottomNavigation);
        TestSupport.signIn(null, "ada", "lovelace");
        assertEquals("Events", bar.getMenu().getItem(2).getTitle());
        bar.setSelectedItemId(2);
        assertEquals("page-events", ConfigKt.getCurrentMenuId());
    }

    /** The current module's list once loaded, and its rows as "first line|second line". */
    private static List<String> rows(DrawerNavigationActivity activity) throws Exception {
        RecyclerView list = activity.getCurrentFragment().requireView().findViewById(R.id.sermonsRecyclerView);
        // Waits until every adapter item has a child view, so the rows read below cover the whole
        // list.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), android.R.id.text1) + "|" + text(list.getChildAt(i), android.R.id.text2));
        }
        return rows;
    }

    @Test
    public void calendarListsTheChurchsEntriesSoonestFirst() throws Exception {
        ConfigKt.setCurrentMenuId("page-calendar");
        // Three calendar entries, sorted soonest first, each shown as title on the first line and
        // time and place on the second.
        assertEquals(Arrays.asList("Carol Night|2026-12-20 19:00:00 · Fellowship Hall", "Christmas Eve Service|2026-12-24 18:00:00 · Main Sanctuary",
                "New Year Prayer Breakfast|2027-01-03 08:00:00 · Cafe Room"), rows(open().get()));
    }

    @Test
    public void peopleAreListedForASignedInMemberAndARefusedTokenShowsToastAndPlaceholder() throws Exception {
        ConfigKt.setCurrentMenuId("page-people");
        // As a guest the people load fails, with a toast and the placeholder shown.
        DrawerNavigationActivity guest = open().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.list_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, guest.getCurrentFragment().requireView().findViewById(R.id.noItemsTextView).getVisibility());

        TestSupport.signIn(null, "ada", "lovelace");
        // Signed in, the list loads, and the second row shows a member's name and phone number.
        assertEquals("Alan Turing|+44 20 7946 0000", rows(open().get()).get(1));
    }

    private static List<String> moreRows(MoreActivity activity) {
        // Runs pending main-looper work so the list is bound before holders are looked up.
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < moreList(activity).getAdapter().getItemCount(); i++) {
            rows.add(text(moreList(activity).findViewHolderForAdapterPosition(i).itemView, R.id.moreItemTitle));
        }
        return rows;
    }

    private static RecyclerView moreList(MoreActivity activity) {
        return activity.findViewById(R.id.more_recycler_view);
    }

    @Test
    public void moreListsTheItemsAfterTheFirstFourAndOpensThem() throws Exception {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Church 1001's menu lists these three after its first four items.
        assertEquals(Arrays.asList("Sermons", "Calendar", "People"), moreRows(activity));
        // A page without its own activity opens in the navigation.
        moreList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(DrawerNavigationActivity.class.getName(), started(activity));
        assertEquals("page-calendar", ConfigKt.getCurrentMenuId());

        // Appends two entries with orders 10 and 11; they follow People in More.
        storeChurch("1001", menu -> menu
                .put(new JSONObject("{displayOrder:10,title:Prayer,icon:ic_menu_contact,type:contact,pageId:page-contact}"))
                .put(new JSONObject("{displayOrder:11,title:Gifts,icon:ic_menu_giving,type:giving,pageId:page-giving}")));
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(Arrays.asList("Sermons", "Calendar", "People", "Prayer", "Gifts"), moreRows(activity));

        // Prayer has type contact, which has its own activity, so ContactActivity opens with the
        // contact page made current.
        moreList(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ContactActivity.class.getName(), started(activity));
        assertEquals("page-contact", ConfigKt.getCurrentMenuId());

        // With four items or fewer More has nothing to list.
        storeChurch("1001", menu -> new JSONArray().put(menu.get(0)));
        // A menu of one entry leaves More an empty list.
        assertEquals(Arrays.asList(), moreRows(Robolectric.buildActivity(MoreActivity.class).setup().get()));
    }
}
