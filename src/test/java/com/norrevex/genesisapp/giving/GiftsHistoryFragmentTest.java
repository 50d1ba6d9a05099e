/*
 * Robolectric tests for GiftsHistoryFragment, hosted in ProfileActivity and loading from the local
 * test server. They cover the case where nobody is signed in, the request being cancelled when the
 * fragment is removed, the rows shown for a signed-in user, the path through an SCCRM sign-in, and
 * refused sessions or tokens, which show different placeholder texts. showHistory() adds a new
 * fragment each time, and loadedHistory() waits until its refresh indicator stops. setUp stores
 * church 1001's config before each test.
 */
package com.norrevex.genesisapp.giving;

import static com.norrevex.genesisapp.services.UserSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.profile.ProfileActivity;
import com.norrevex.genesisapp.services.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mb.android.kits.kmm.shared.config.ConfigHelper;
import mb.android.kits.sccrm.session.entities.Settings;

import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class GiftsHistoryFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced each time showHistory() runs, so it always holds the activity of the latest
     * fragment.
     */
    private ProfileActivity mHost;

    @Before
    public void setUp() {
        TestSupport.loadSampleConfig();
    }

    /** Any GenesisBaseActivity can host the fragment; the history loads as it resumes. */
    private GiftsHistoryFragment showHistory() throws Exception {
        mHost = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        GiftsHistoryFragment fragment = GiftsHistoryFragment.newInstance();
        // commitNow adds the fragment and brings it up with the host before returning, so any
        // gifts request has already started when this method ends.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private GiftsHistoryFragment loadedHistory() throws Exception {
        GiftsHistoryFragment fragment = showHistory();
        waitFor(() -> !fragment.mSwipeRefreshLayout.isRefreshing());
        return fragment;
    }

    private static int rows(GiftsHistoryFragment fragment) {
        return ((RecyclerView) fragment.getView().findViewById(R.id.giftsList)).getAdapter().getItemCount();
    }

    private static String noItems(GiftsHistoryFragment fragment) {
        return ((TextView) fragment.getView().findViewById(R.id.noItemsTextView)).getText().toString();
    }

    @Test
    public void givingServiceListsTheSignedInUsersGiftsAndDetachCancelsTheRequest() throws Exception {
        // Signed out, no request is made, so mCall stays null.
        assertNull(showHistory().mCall);
        TestSupport.signIn(null, "ada", "lovelace");
        GiftsHistoryFragment fragment = showHistory();
        // The call is kept before removal because removing the fragment cancels it and clears the
        // field.
        Call call = fragment.mCall;
        mHost.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertTrue(call.isCanceled());
        assertNull(fragment.mCall);
        // The cancelled call's failure, posted while the fragment detached, is dropped.
        fragment.giftsRequestFailure();

        fragment = loadedHistory();
        assertEquals(3, rows(fragment));
        RecyclerView list = fragment.getView().findViewById(R.id.giftsList);
        // measure(0, 0) passes unspecified specs; the layout that follows is what creates the row
        // views, so getChildAt(0) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("$50.00", ((TextView) list.getChildAt(0).findViewById(R.id.giftAmountTextView)).getText().toString());
    }

    @Test
    public void sccrmSignInListsTheSccrmGiftsAndARefusedSessionFails() throws Exception {
        // Church 1002's config sends the sign-in through SCCRM.
        String json = new String(Files.readAllBytes(new File(TestSupport.startServer(), "churches/1002.json").toPath()), "UTF-8");
        ConfigKt.store(new ConfigHelper().getConfig(json));
        TestSupport.signIn(null, "ada", "lovelace");
        assertEquals("Ada", Settings.Companion.load(app).getPreferredName());
        // The SCCRM session signs in to giving as well.
        waitFor(() -> UserSession.load(app).sessionToken != null);

        assertEquals(2, rows(loadedHistory()));

        // A refused session on a first load says so.
        Settings settings = Settings.Companion.load(app);
        // The server refuses this session id, so the next first load fails.
        settings.setSessionID("refused");
        settings.save(app);
        // A refused SCCRM session shows the no-gifts text and toasts the failure message.
        assertEquals(app.getString(R.string.no_gifts), noItems(loadedHistory()));
        assertEquals(app.getString(R.string.failed_to_retrieve_history), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noGiftsSaysSoAndARefusedTokenShowsThePlaceholderAndTheServicesMessage() throws Exception {
        TestSupport.signIn(null, "bob", "builder");
        assertEquals(app.getString(R.string.no_gifts), noItems(loadedHistory()));

        UserSession session = UserSession.load(app);
        // A refused giving token instead shows the generic placeholder and toasts the message the
        // service sent back.
        session.sessionToken = "refused";
        session.save(app);
        assertEquals(app.getString(R.string.no_items_placeholder), noItems(loadedHistory()));
        assertEquals("Invalid session", ShadowToast.getTextOfLatestToast());
    }
}
