package com.norrevex.genesisapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.norrevex.FmsApplication;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.shared.FlavorSpecific;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import mb.android.kits.kmm.shared.config.ConfigHelper;
import mb.android.kits.kmm.shared.config.menu.Menu;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Menu items are "order:type"; each item's page "p-<type>" holds that type's content.
    private static String config(boolean checkIn, String theme, String action, String... items) {
        StringBuilder menu = new StringBuilder();
        StringBuilder pages = new StringBuilder();
        for (String item : items) {
            String[] p = item.split(":");
            String sep = menu.length() == 0 ? "" : ",";
            String content = p[1].equals("discover") ? "\"discoverEvents\",\"formCategoryId\":\"c\""
                    : p[1].equals("giving") ? "\"giving\",\"tabs\":[]" : "\"" + p[1] + "\"";
            menu.append(sep).append("{\"displayOrder\":").append(p[0]).append(",\"title\":\"").append(p[1])
                    .append("\",\"icon\":\"\",\"type\":\"").append(p[1]).append("\",\"pageId\":\"p-").append(p[1]).append("\"}");
            pages.append(sep).append("\"p-").append(p[1]).append("\":[{\"type\":").append(content).append("}]");
        }
        return "{\"settings\":{\"app\":{\"organizationName\":\"Org\",\"etChurchId\":1,\"resellerId\":2,\"fmsClientId\":\"c\","
                + "\"fmsUserId\":\"fms-7\",\"chmsCheckInEnabled\":" + checkIn + "},\"appearance\":{\"colorScheme\":"
                + "{\"action\":\"" + action + "\",\"accent\":\"#00FF00\"},\"textColor\":{\"primaryText\":\"#111111\","
                + "\"secondaryText\":\"#222222\"},\"style\":{\"theme\":\"" + theme + "\"}}},"
                + "\"menu\":[" + menu + "],\"pages\":{" + pages + "}}";
    }

    private static void store(String json) {
        ConfigKt.store(new ConfigHelper().getConfig(json));
    }

    private static String orders(List<Menu.MenuItem> items) {
        List<String> list = new ArrayList<>();
        for (Menu.MenuItem item : items) {
            list.add(item.getDisplayOrder() + ":" + item.getTitle());
        }
        return String.join(",", list);
    }

    @Test
    public void storedConfigGivesSortedMenuWithModulesAppearanceAndToken() {
        store(config(true, "light", "#1E88E5", "7:sermons", "3:discover", "9:people", "5:giving"));

        assertEquals("3:discover,5:giving,7:sermons,9:people,10:Check-in,11:Profile,12:Messages",
                orders(Config.INSTANCE.getSortedMenuWithModules(true)));
        assertEquals("3:discover,5:giving,7:sermons,8:Check-in,9:Profile,10:Messages",
                orders(Config.INSTANCE.getSortedMenuWithModules(false)));

        Appearance appearance = Config.INSTANCE.getAppearance();
        assertTrue(appearance.isLightTheme());
        assertEquals(Color.parseColor("#1E88E5"), appearance.getActionColor());
        assertEquals(ContextCompat.getColor(context, R.color.backgroundColorLight), appearance.getBackgroundColor());
        assertEquals(Color.parseColor("#1E88E5"), FmsApplication.appearance.getActionColor());
        assertEquals("mb2 " + context.getString(R.string.fms_application_id) + ":fms-7", ConfigKt.getAuthTokenForFMS());
    }

    @Test
    public void withoutCheckInProfileAndMessagesFollowTheLastOrder() {
        store(config(false, "dark", "#1E88E5", "4:giving", "2:discover"));

        assertEquals("2:discover,4:giving,5:Profile,6:Messages", orders(Config.INSTANCE.getSortedMenuWithModules(true)));
        assertFalse(Config.INSTANCE.getAppearance().isLightTheme());
        assertEquals(ContextCompat.getColor(context, R.color.backgroundColorDark),
                Config.INSTANCE.getAppearance().getBackgroundColor());
    }

    @Test
    public void emptyMenuGetsNothingAddedAndShowsTheInvalidConfigDialog() {
        store(config(true, "light", "#1E88E5"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(Config.INSTANCE.getSortedMenuWithModules(true).isEmpty());
        assertFalse(FlavorSpecific.verifyAppConigState(activity, false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void currentMenuItemFallsBackToTheFirstSortedItem() {
        store(config(true, "light", "#1E88E5", "7:sermons", "3:discover"));

        ConfigKt.setCurrentMenuId("p-gone");
        assertEquals("discover", Config.INSTANCE.getCurrentMenuItem().getTitle());
        ConfigKt.setCurrentMenuId("p-sermons");
        assertEquals("sermons", Config.INSTANCE.getCurrentMenuItem().getTitle());
    }

    @Test
    public void menuItemWithoutTabLayoutOnlyForPagesWithoutTabs() {
        store(config(true, "light", "#1E88E5", "1:sermons", "2:discover", "3:giving", "4:calendar"));

        assertFalse(ConfigKt.menuItemWithoutTabLayout(Config.INSTANCE.getProjectConfig()));
        String[][] cases = {{"p-sermons", "true"}, {"p-discover", "true"}, {"p-calendar", "true"}, {"p-giving", "false"}};
        for (String[] c : cases) {
            ConfigKt.setCurrentMenuId(c[0]);
            assertEquals(c[0], Boolean.parseBoolean(c[1]), ConfigKt.menuItemWithoutTabLayout(Config.INSTANCE.getProjectConfig()));
        }
    }

    @Test
    public void unreadableTextAndMalformedColoursFail() {
        assertNull(new ConfigHelper().getConfig(""));
        assertNull(new ConfigHelper().getConfig("{\"menu\":[]}"));
        assertNull(new ConfigHelper().getConfig(config(true, "sepia", "#1E88E5")));

        assertThrows(IllegalArgumentException.class, () -> store(config(true, "light", "bluish", "1:sermons")));
        assertThrows(IllegalArgumentException.class, () -> Config.INSTANCE.getAppearance());
    }
}
