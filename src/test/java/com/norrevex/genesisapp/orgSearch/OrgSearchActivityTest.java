/*
 * Drives the org search screen under Robolectric by typing a church id, clicking search and
 * checking what the screen shows, saves and starts. The search helper pumps the main looper until
 * a condition holds, and nextActivity reads which activity was started. One test walks through a
 * blank id, an unknown id and a known id in order. It then relaunches the screen, relying on the
 * config saved by the known id.
 */
package com.norrevex.genesisapp.orgSearch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.navigation.DrawerNavigationActivity;
import com.norrevex.genesisapp.shared.FlavorSpecific;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OrgSearchActivityTest {

    /**
     * Unlike waitFor, this never fails on its own: after at most 500 rounds of idling plus 10 ms
     * it returns, and the caller's assertions catch a timeout. done is checked before the first
     * idle, so with () -> true only what the click does synchronously is seen.
     */
    private static void search(OrgSearchActivity activity, String churchId, BooleanSupplier done) throws Exception {
        ((EditText) activity.findViewById(R.id.churchIdEditText)).setText(churchId);
        activity.findViewById(R.id.searchButton).performClick();
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String nextActivity(OrgSearchActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call sees
        // the next one or null.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void churchIdStoresItsConfigAndOpensTheNavigationOnTheFirstItemElseStaysWithAMessage() throws Exception {
        TestSupport.startServer();
        OrgSearchActivity activity = Robolectric.buildActivity(OrgSearchActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.messageTextView);

        // A single space is expected to count as empty, and the message must be set synchronously
        // because the loop never runs.
        search(activity, " ", () -> true);
        assertEquals(activity.getString(R.string.org_search_empty), message.getText().toString());
        String unknown = activity.getString(R.string.org_search_unknown, "9999");
        search(activity, "9999", () -> message.getText().toString().equals(unknown));
        assertEquals(unknown, message.getText().toString());
        // An unknown id leaves the screen open, starts nothing and saves no config.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ConfigKt.hasSavedProjectConfig());

        search(activity, "1001", activity::isFinishing);
        assertEquals(DrawerNavigationActivity.class.getName(), nextActivity(activity));
        assertTrue(ConfigKt.hasSavedProjectConfig());
        assertEquals("page-discover", ConfigKt.getCurrentMenuId());

        // With the config saved, the next start goes straight on, here asked to open the messages.
        activity = Robolectric.buildActivity(OrgSearchActivity.class,
                FlavorSpecific.getLaunchForMessagesIntent(activity)).setup().get();
        // No search happens here; the config saved by "1001" above is what makes setup finish and
        // forward at once.
        assertTrue(activity.isFinishing());
        assertEquals(DrawerNavigationActivity.class.getName(), nextActivity(activity));
        assertTrue(NavigationUtil.getNavigateToMessages(activity));
    }
}
