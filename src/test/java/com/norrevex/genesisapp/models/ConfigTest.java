/*
 * Robolectric tests for the stored project config. They check the sorted menu with the appended
 * modules, the appearance colours and theme, the FMS auth token and the current menu item lookup.
 * They also check failures: an empty menu, text that can't be parsed, an unknown theme, a
 * malformed colour and an unreadable saved config. Every config is built by config() and stored
 * with ConfigKt.store, which sets the state that Config.INSTANCE and FmsApplication.appearance
 * read, so each assertion depends on the last store.
 */
package com.norrevex.genesisapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.norrevex.FmsApplication;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.orgSearch.OrgSearchActivity;
import com.norrevex.genesisapp.shared.FlavorSpecific;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.StringJoiner;
import java.util.stream.Collectors;

import mb.android.kits.kmm.shared.config.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();

    // Menu items are "order:type"; each item's page "p-<type>" holds that type's content.
    private static String config(boolean checkIn, String theme, String... items) {
        StringJoiner menu = new StringJoiner(","), pages = new StringJoiner(",");
        for (String item : items) {
            String type = item.split(":")[1];
            menu.add("{'displayOrder':" + item.split(":")[0] + ",'title':'" + type + "','type':'" + type
                    + "','pageId':'p-" + type + "'}");
            pages.add("'p-" + type + "':[{'type':" + (type.equals("discover") ? "'discoverEvents','formCategoryId':'c'"
                    : type.equals("giving") ? "'giving','tabs':[]" : "'" + type + "'") + "}]");
        }
        return ("{'settings':{'app':{'organizationName':'Org','etChurchId':1,'resellerId':2,'fmsClientId':'c',"
                + "'fmsUserId':'fms-7','chmsCheckInEnabled':" + checkIn + "},'appearance':{'colorScheme':{'action':'#1E88E5',"
                + "'accent':'#00FF00'},'textColor':{'primaryText':'#111111','secondaryText':'#222222'},"
                + "'style':{'theme':'" + theme + "'}}},'menu':[" + menu + "],'pages':{" + pages + "}}").replace('\'', '"');
    }

    private static void store(String json) {
        ConfigKt.store(new ConfigHelper().getConfig(json));
    }

    /**
     * Each item is rendered as "order:title", joined by commas; keepPeople decides whether the
     * people item stays in the list.
     */
    private static String menu(boolean keepPeople) {
        return Config.INSTANCE.getSortedMenuWithModules(keepPeople).stream()
                .map(item -> item.getDisplayOrder() + ":" + item.getTitle()).collect(Collectors.joining(","));
    }

    @Test
    public void storedConfigGivesSortedMenuWithModulesCurrentItemAppearanceAndToken() {
        store(config(true, "light", "7:sermons", "3:discover", "9:people", "5:giving", "8:calendar"));

        // Sorted by display order, with Check-in, Profile and Messages numbered on from the
        // highest kept order: 10, 11 and 12 after people's 9. Without people, the count continues
        // from calendar's 8 instead.
        assertEquals("3:discover,5:giving,7:sermons,8:calendar,9:people,10:Check-in,11:Profile,12:Messages", menu(true));
        assertEquals("3:discover,5:giving,7:sermons,8:calendar,9:Check-in,10:Profile,11:Messages", menu(false));
        Appearance appearance = Config.INSTANCE.getAppearance();
        assertTrue(appearance.isLightTheme());
        assertEquals(Color.parseColor("#1E88E5"), appearance.getActionColor());
        assertEquals(ContextCompat.getColor(context, R.color.backgroundColorLight), appearance.getBackgroundColor());
        assertEquals(Color.parseColor("#1E88E5"), FmsApplication.appearance.getActionColor());
        // The token has the form "mb2 <app id>:<fmsUserId>", with the app id read from the string
        // resources.
        assertEquals("mb2 " + context.getString(R.string.fms_application_id) + ":fms-7", ConfigKt.getAuthTokenForFMS());

        // With no current item nothing matches; an unknown one falls back to the first sorted item.
        assertFalse(ConfigKt.menuItemWithoutTabLayout(Config.INSTANCE.getProjectConfig()));
        ConfigKt.setCurrentMenuId("p-gone");
        assertEquals("discover", Config.INSTANCE.getCurrentMenuItem().getTitle());
        for (String page : new String[]{"p-sermons", "p-discover", "p-calendar", "p-giving"}) {
            ConfigKt.setCurrentMenuId(page);
            assertEquals(page.substring(2), Config.INSTANCE.getCurrentMenuItem().getTitle());
            // Every page here except giving, the only one with tabs, is reported as a menu item
            // without a tab layout.
            assertEquals(page, !page.equals("p-giving"), ConfigKt.menuItemWithoutTabLayout(Config.INSTANCE.getProjectConfig()));
        }

        // Without check-in, Profile and Messages follow the last order; the dark theme has its own colours.
        store(config(false, "dark", "4:giving", "2:discover"));
        assertEquals("2:discover,4:giving,5:Profile,6:Messages", menu(true));
        assertFalse(Config.INSTANCE.getAppearance().isLightTheme());
        assertEquals(ContextCompat.getColor(context, R.color.backgroundColorDark),
                Config.INSTANCE.getAppearance().getBackgroundColor());
    }

    @Test
    public void emptyMenuUnreadableTextAndMalformedColoursFail() {
        // A menu with no items sorts to an empty list, fails verification and shows an alert
        // dialog.
        store(config(true, "light"));
        assertTrue(Config.INSTANCE.getSortedMenuWithModules(true).isEmpty());
        assertFalse(FlavorSpecific.verifyAppConfigState(Robolectric.buildActivity(Activity.class).setup().get(), false));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // getConfig returns null for empty text, for a config that has only a menu, and for the
        // unknown theme "sepia".
        assertNull(new ConfigHelper().getConfig(""));
        assertNull(new ConfigHelper().getConfig("{\"menu\":[]}"));
        assertNull(new ConfigHelper().getConfig(config(true, "sepia")));

        // A colour that can't be parsed fails with IllegalArgumentException both when it is stored
        // and when the appearance is read afterwards.
        String bluish = config(true, "light", "1:sermons").replace("#1E88E5", "bluish");
        assertThrows(IllegalArgumentException.class, () -> store(bluish));
        assertThrows(IllegalArgumentException.class, () -> Config.INSTANCE.getAppearance());

        // An unreadable stored config resets the app to church search; the fallback parse of nothing fails.
        context.getSharedPreferences("com.norrevex.ministryone.projectconfig", 0).edit().putString("RAW_CONFIG", "{}").commit();
        Config.INSTANCE.loadProjectConfig();
        assertThrows(NullPointerException.class, Config.INSTANCE::getProjectConfig);
        assertEquals(OrgSearchActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // Stores a readable config again, so the test ends with a valid config in place.
        store(config(true, "light", "1:sermons"));
    }
}
