package com.norrevex.genesisapp.orgSearch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;


import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.navigation.DrawerNavigationActivity;
import com.norrevex.genesisapp.shared.FlavorSpecific;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OrgSearchActivityTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    private static void search(OrgSearchActivity activity, String churchId) {
        ((EditText) activity.findViewById(R.id.churchIdEditText)).setText(churchId);
        activity.findViewById(R.id.searchButton).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void churchIdStoresItsConfigAndOpensTheNavigationOnTheFirstItem() throws Exception {
        OrgSearchActivity activity = Robolectric.buildActivity(OrgSearchActivity.class).setup().get();
        search(activity, "1001");
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerNavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ConfigKt.hasSavedProjectConfig());
        assertEquals("page-discover", ConfigKt.getCurrentMenuId());
    }

    @Test
    public void emptyFieldAndUnknownIdStayOnTheSearchWithAMessage() throws Exception {
        OrgSearchActivity activity = Robolectric.buildActivity(OrgSearchActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.messageTextView);

        search(activity, " ");
        assertEquals(activity.getString(R.string.org_search_empty), message.getText().toString());

        search(activity, "9999");
        String unknown = activity.getString(R.string.org_search_unknown, "9999");
        waitFor(() -> message.getText().toString().equals(unknown));
        assertEquals(unknown, message.getText().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ConfigKt.hasSavedProjectConfig());
    }

    @Test
    public void savedConfigOpensTheNavigationAtOnceAndAsksForTheMessages() {
        TestSupport.loadSampleConfig();
        Intent launch = FlavorSpecific.getLaunchForMessagesIntent(RuntimeEnvironment.getApplication());
        OrgSearchActivity activity = Robolectric.buildActivity(OrgSearchActivity.class, launch).setup().get();

        assertTrue(activity.isFinishing());
        assertEquals(DrawerNavigationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(NavigationUtil.getNavigateToMessages(activity));
    }
}
