package com.norrevex.genesisapp.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.contact.ContactActivity;
import com.norrevex.genesisapp.contact.ContactFragment;
import com.norrevex.genesisapp.giving.GivingFragment;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.messages.MessageConstants;
import com.norrevex.genesisapp.messages.MessageListActivity;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.models.login.Organization;
import com.norrevex.genesisapp.models.login.User;
import com.norrevex.genesisapp.sccrm.checkin.CheckInActivity;
import com.norrevex.genesisapp.sccrm.checkin.status.CheckinState;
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

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import mb.android.kits.kmm.shared.config.ConfigHelper;
import mb.android.kits.sccrm.checkin.CheckedinManager;
import mb.android.kits.sccrm.session.entities.Settings;
import mb.android.kits.sccrm.signin.SignIn;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private final List<ActivityController<DrawerNavigationActivity>> opened = new ArrayList<>();
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestSupport.loadSampleConfig();
        StreamingState.getInstance().setLive(false);
        NavigationUtil.GO_BACK_TO_MENU = true;
    }

    @After
    public void tearDown() {
        // Stopped activities leave EventBus, which outlives the test.
        opened.forEach(controller -> controller.pause().stop().destroy());
        StreamingState.getInstance().setLive(false);
    }

    private ActivityController<DrawerNavigationActivity> open() {
        opened.add(Robolectric.buildActivity(DrawerNavigationActivity.class).setup());
        return opened.get(opened.size() - 1);
    }

    private interface MenuEdit {
        JSONArray apply(JSONArray menu) throws Exception;
    }

    /** Stores a sample church's config with its menu changed by edit. */
    private static void storeChurch(String id, MenuEdit edit) throws Exception {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(TestSupport.startServer(), "churches/" + id + ".json").toPath())));
        ConfigKt.store(new ConfigHelper().getConfig(json.put("menu", edit.apply(json.getJSONArray("menu"))).toString()));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The clock moves too: Picasso delivers its results in timed batches.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Each resume builds the drawer again around the old one, so the newest view comes last. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T newest(View view, int id) {
        T found = view.getId() == id ? (T) view : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T child = newest(((ViewGroup) view).getChildAt(i), id);
            found = child != null ? child : found;
        }
        return found;
    }

    private static <T extends View> T view(Activity activity, int id) {
        return newest(activity.getWindow().getDecorView(), id);
    }

    private static RecyclerView drawer(Activity activity) {
        return view(activity, com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view);
    }

    /** Drawer items after the header, as "title" or "title badge". */
    private static List<String> items(Activity activity) {
        List<String> items = new ArrayList<>();
        for (int i = 1; i < drawer(activity).getAdapter().getItemCount(); i++) {
            PrimaryDrawerItem item = (PrimaryDrawerItem) ((FastAdapter<?>) drawer(activity).getAdapter()).getItem(i);
            items.add(item.getName().getText() + (item.getBadge() == null ? "" : " " + item.getBadge().getText()));
        }
        return items;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) view(activity, id)).getDrawable()).getCreatedFromResId();
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drawerHighlightsTheCurrentItemByDisplayOrderAndSwitchesModules() {
        ConfigKt.setCurrentMenuId("page-giving");
        DrawerNavigationActivity activity = open().get();
        shadowOf(getMainLooper()).idle();

        assertEquals(Arrays.asList("Discover", "Events", "Giving", "Contact", "Sermons", "Calendar"), items(activity));
        // Display orders start at 3, so Giving (index 2) is identified by its order 5.
        assertTrue(((FastAdapter<?>) drawer(activity).getAdapter()).getItem(3).isSelected());
        assertTrue(activity.getCurrentFragment() instanceof GivingFragment);
        assertEquals("Giving", activity.toolbar.getTitle().toString());

        drawer(activity).findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof ContactFragment);
        assertEquals("Contact", activity.toolbar.getTitle().toString());
        assertEquals("page-contact", ConfigKt.getCurrentMenuId());
    }

    @Test
    public void headerAndPeopleItemFollowTheSignInAndUnreadMessages() {
        ActivityController<DrawerNavigationActivity> controller = open();
        assertEquals("Welcome, Guest", text(controller.get(), R.id.signInTextView));
        assertEquals(R.drawable.msg_icon_black, icon(controller.get(), R.id.messagesIcon));
        assertFalse(items(controller.get()).contains("People"));
        // The sample church has no SCCRM subdomain, so check-in is off.
        assertEquals(View.GONE, view(controller.get(), R.id.checkinIcon).getVisibility());

        UserSession session = UserSession.load(ctx);
        session.username = "ada";
        session.password = "lovelace";
        session.sessionToken = "token";
        session.user = User.fromJSON("{\"pid\":101,\"fname\":\"Ada\"}");
        session.organization = Organization.fromJSON("{\"churchname\":\"Grace\"}");
        session.save(ctx);
        ctx.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, 0).edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true).commit();
        controller.pause().resume();

        assertEquals("Welcome Ada", text(controller.get(), R.id.signInTextView));
        assertEquals(R.drawable.msg_icon_black_badge, icon(controller.get(), R.id.messagesIcon));
        assertEquals("People", items(controller.get()).get(6));
    }

    @Test
    public void liveBadgeGoesOnDiscoverOrElseOnSermons() throws Exception {
        DrawerNavigationActivity activity = open().get();
        StreamingState.getInstance().setLive(true);
        assertEquals("Discover ● LIVE", items(activity).get(0));
        assertEquals("Sermons", items(activity).get(4));

        storeChurch("1001", menu -> {
            menu.remove(1);
            return menu;
        });
        ConfigKt.setCurrentMenuId("page-events");
        activity = open().get();
        assertEquals("Sermons ● LIVE", items(activity).get(3));
    }

    @Test
    public void checkInIconShowsPlainLiveAndCheckedIn() throws Exception {
        storeChurch("1002", menu -> menu);
        ActivityController<DrawerNavigationActivity> controller = open();
        // Grace Chapel has a dark theme: the white icons.
        waitFor(() -> !CheckinState.getInstance().isLive());
        assertEquals(R.drawable.check_in_icon_slidemenu_white, icon(controller.get(), R.id.checkinIcon));

        File status = new File(TestSupport.startServer(), "sccrm/checkin.json");
        Files.write(status.toPath(), "{\"live\": true}".getBytes());
        try {
            controller.pause().resume();
            waitFor(() -> icon(controller.get(), R.id.checkinIcon) == R.drawable.check_in_icon_slidemenu_white_badge);
            assertEquals(R.drawable.check_in_icon_slidemenu_white_badge, icon(controller.get(), R.id.checkinIcon));

            new SignIn().signIn(ctx, "grace", "ada", "lovelace", state -> Unit.INSTANCE);
            waitFor(() -> Settings.Companion.load(ctx).isLoggedIn());
            CheckedinManager.INSTANCE.checkIn(Collections.singletonList(2001), state -> Unit.INSTANCE);
            waitFor(CheckedinManager.INSTANCE::hasSuccessfulCheckedInPeople);
            controller.pause().resume();
            assertEquals(R.drawable.check_in_icon_slidemenu_white_checked, icon(controller.get(), R.id.checkinIcon));
            assertEquals("Welcome Ada", text(controller.get(), R.id.signInTextView));
        } finally {
            Files.write(status.toPath(), "{\"live\": false}".getBytes());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void churchLogoIsSavedRoundFromItsUrlOrAsAnAcronym() throws Exception {
        File logo = new File(KitUtils.imageDirectory(ctx), "ChurchLogo.jpg");
        open();
        waitFor(logo::exists);
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(logo));
        // A real circular crop: transparent corners, an opaque middle.
        assertEquals(0, saved.getPixel(0, 0) >>> 24);
        assertEquals(0xFF, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2) >>> 24);

        assertTrue(logo.delete());
        storeChurch("1002", menu -> menu);
        Activity activity = open().get();
        assertTrue(logo.exists());
        assertNotNull(((ImageView) view(activity, com.norrevex.ministryone.R.id.churchImage)).getDrawable());
    }

    @Test
    public void tiledMenuOpensModulesAndTheAppendedTiles() throws Exception {
        // Grace Chapel asks for tiled navigation.
        storeChurch("1002", menu -> menu);
        ctx.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, 0).edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true).commit();
        ActivityController<DrawerNavigationActivity> controller = open();
        DrawerNavigationActivity activity = controller.get();
        waitFor(() -> !CheckinState.getInstance().isLive());
        RecyclerView tiles = activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU").getView().findViewById(R.id.menuRecyclerView);
        assertEquals(8, tiles.getAdapter().getItemCount());
        tiles.scrollToPosition(7);
        waitFor(() -> tiles.findViewHolderForAdapterPosition(7) != null);
        View last = tiles.findViewHolderForAdapterPosition(7).itemView;
        assertEquals("Messages", ((TextView) last.findViewById(R.id.itemTextView)).getText().toString());
        assertEquals(View.VISIBLE, last.findViewById(R.id.badge).getVisibility());
        assertEquals(View.GONE, tiles.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.badge).getVisibility());

        tiles.scrollToPosition(1);
        waitFor(() -> tiles.findViewHolderForAdapterPosition(1) != null);
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.getCurrentFragment() instanceof GivingFragment);
        assertEquals("grace-giving", ConfigKt.getCurrentMenuId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU"));

        // Giving asked to go back to the menu, so it is shown again on the next resume.
        controller.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TILED_MENU"));
        EventBus.getDefault().post(new Events.NotificationReceived("Service at ten", "m1", 7, false));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Service at ten", ((TextView) popup.getContentView().findViewById(R.id.popoverTextView)).getText().toString());
        popup.getContentView().performClick();
        assertEquals(MessageListActivity.class.getName(), started(activity));

        activity.onMenuItemClicked(5);
        assertEquals(CheckInActivity.class.getName(), started(activity));
        activity.onMenuItemClicked(7);
        assertEquals(MessageListActivity.class.getName(), started(activity));
    }

    private static List<String> moreRows(MoreActivity activity) {
        shadowOf(getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < moreList(activity).getAdapter().getItemCount(); i++) {
            rows.add(((TextView) moreList(activity).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.moreItemTitle)).getText().toString());
        }
        return rows;
    }

    private static RecyclerView moreList(MoreActivity activity) {
        return activity.findViewById(R.id.more_recycler_view);
    }

    @Test
    public void moreListsTheItemsAfterTheFirstFourAndOpensThem() throws Exception {
        MoreActivity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(Arrays.asList("Sermons", "Calendar", "People"), moreRows(activity));
        // A page without its own activity opens in the navigation.
        moreList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(DrawerNavigationActivity.class.getName(), started(activity));
        assertEquals("page-calendar", ConfigKt.getCurrentMenuId());

        // Five items: Discover, Events, Giving, Contact and Sermons.
        storeChurch("1001", menu -> {
            menu.remove(6);
            menu.remove(5);
            return menu;
        });
        assertEquals(Arrays.asList("Sermons"), moreRows(Robolectric.buildActivity(MoreActivity.class).setup().get()));

        storeChurch("1001", menu -> menu
                .put(new JSONObject("{displayOrder:10,title:Prayer,icon:ic_menu_contact,type:contact,pageId:page-contact}"))
                .put(new JSONObject("{displayOrder:11,title:Gifts,icon:ic_menu_giving,type:giving,pageId:page-giving}")));
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(Arrays.asList("Sermons", "Calendar", "People", "Prayer", "Gifts"), moreRows(activity));

        moreList(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(ContactActivity.class.getName(), started(activity));
        assertEquals("page-contact", ConfigKt.getCurrentMenuId());
    }
}
