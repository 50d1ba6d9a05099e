/*
 * Robolectric tests for DiscoverActivity that run against the data folder served by the local test
 * server. They check the discover list: the featured sermon row, then one row per event, the play
 * and pause buttons, the form and share intents, the live stream card placed first, the empty-page
 * placeholder, when a refresh completes, and answers that arrive late. setUp stores church 1001's
 * config, selects the discover page and resets the StreamingState singleton, which outlives each
 * test. Every test calls open() before it asserts, and tearDown destroys the last controller it
 * opened. open() and restart() treat the swipe indicator stopping as the sign that all loads are
 * done.
 */
package com.norrevex.genesisapp.discover;

import static android.os.Looper.getMainLooper;
import static com.norrevex.genesisapp.services.UserSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.fmskit.utils.Constants;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.discover.MyDiscoverRecyclerViewAdapter.ViewType;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.sermons.SermonDetailsActivity;
import com.norrevex.genesisapp.streaming.StreamingState;
import com.norrevex.genesisapp.view_holders.DiscoverHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mb.android.kits.kmm.shared.config.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    /**
     * The server's data folder, created once per JVM and shared by every test, so any file a test
     * changes is put back in a finally block.
     */
    private File mData;
    /**
     * The activity most recently opened by open(); tearDown tears it down, so each test has to
     * open one.
     */
    private ActivityController<DiscoverActivity> mController;
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipe;

    @Before
    public void setUp() {
        TestSupport.loadSampleConfig();
        mData = TestSupport.startServer();
        ConfigKt.setCurrentMenuId("page-discover");
        // StreamingState is a singleton that outlives each activity, so a player or live flag left
        // by an earlier test would otherwise add a stream card or leave a button in the playing
        // state.
        StreamingState.getInstance().stopPlayer();
        StreamingState.getInstance().setLive(false);
    }

    @After
    public void tearDown() {
        // Runs the fragment's teardown so its loads and listeners don't reach into the next test;
        // the live flag is cleared again because tests turn it on.
        mController.pause().stop().destroy();
        StreamingState.getInstance().setLive(false);
    }

    @Test
    public void discoverShowsFeaturedSermonAndEventsOpensThemAndPutsTheLiveCardFirst() throws Exception {
        open();

        // With nothing live, row 0 is the featured sermon and rows 1 and 2 are the category's two
        // events.
        DiscoverHolder featured = holder(0);
        assertEquals(ViewType.Featured, featured.type);
        assertEquals("Light in the Darkness", text(featured, R.id.titleTextView));
        assertEquals("Alpha Course", text(holder(1), R.id.titleTextView));
        assertEquals("Join the Choir", text(holder(2), R.id.titleTextView));

        // The shadow player only prepares sources it has media info for; this registers a 60000 ms
        // track with no preparation delay for the featured sermon's file, so the click below can
        // start playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18080/files/sermon1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        featured.mPlayFAB.performClick();
        assertTrue(StreamingState.getInstance().isPlaying());
        assertEquals(View.VISIBLE, featured.mPauseFAB.getVisibility());
        featured.mPauseFAB.performClick();
        assertEquals(View.VISIBLE, featured.mPlayFAB.getVisibility());

        // An event row opens the form screen with the form's id and name as extras.
        holder(1).mContainer.performClick();
        Intent form = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(FormDetailsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("disc-alpha", form.getStringExtra(Constants.argFormId));
        assertEquals("Alpha Course", form.getStringExtra(Constants.argFormName));

        // Share starts a chooser, so the text is read from the intent the chooser wraps in
        // EXTRA_INTENT.
        holder(2).mShareImageButton.performClick();
        Intent share = shadowOf(mController.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://forms.example/forms/disc-choir"));

        // The details intent is then used to build the sermon screen, which shows that it carries
        // the sermon's description and not only the class to open.
        featured.itemView.performClick();
        Intent details = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(SermonDetailsActivity.class.getName(), details.getComponent().getClassName());
        SermonDetailsActivity sermon = Robolectric.buildActivity(SermonDetailsActivity.class, details).setup().get();
        assertEquals("Advent week three.", ((TextView) sermon.findViewById(R.id.sermonDescriptionTextView)).getText().toString());

        // Live: the stream card comes first and every event keeps its row.
        StreamingState.getInstance().setLive(true);
        // Four rows: the stream card, the featured sermon and the two events, so turning on live
        // adds a row and drops nothing.
        assertEquals(4, mList.getAdapter().getItemCount());
        assertEquals(ViewType.Stream, holder(0).type);
        assertEquals(ViewType.Featured, holder(1).type);
        assertEquals("Alpha Course", text(holder(2), R.id.titleTextView));
        assertEquals("Join the Choir", text(holder(3), R.id.titleTextView));
    }

    @Test
    public void theChannelsLiveStreamPutsAPlayableLiveCardFirstUntilItEnds() throws Exception {
        // Writes media/live.json; the finally block writes it back to not live so later tests,
        // which share the folder, don't start with a live stream.
        TestSupport.setStreamLive(true);
        try {
            open();
            DiscoverHolder stream = holder(0);
            assertEquals(ViewType.Stream, stream.type);
            // The URL is read back from StreamingState because the page's load copies it there
            // from live.json.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StreamingState.getInstance().getLiveUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            stream.mPlayFAB.performClick();
            assertTrue(StreamingState.getInstance().isPlaying());
            assertEquals(View.VISIBLE, stream.mPauseFAB.getVisibility());
        } finally {
            TestSupport.setStreamLive(false);
        }
        ((DiscoverFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer)).reloadData();
        waitFor(() -> !StreamingState.getInstance().isLive());
        assertEquals(ViewType.Featured, holder(0).type);
    }

    @Test
    public void emptyPageShowsPlaceholderAndToast() throws Exception {
        // Neither an unknown channel nor an unknown category gives any items, so the page shows
        // the placeholder and toasts the featured-sermon failure.
        storeDiscoverPage("no-such-channel", "cat-none");
        open();

        TextView placeholder = mController.get().findViewById(R.id.noItemsTextView);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(mController.get().getString(R.string.no_items_placeholder), placeholder.getText().toString());
        assertEquals(mController.get().getString(R.string.alert_featured_sermon_download_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshCompletesOnlyWhenBothLoadsAreInAndOnStartRefetchesOnlyAFeaturedChannelWithoutAnId() throws Exception {
        // This channel file doesn't exist until write() creates it; featured.json is saved so that
        // it can be written back afterwards.
        File fixed = new File(mData, "media/test-fixed.json");
        File featured = new File(mData, "media/featured.json");
        byte[] featuredBefore = Files.readAllBytes(featured.toPath());
        try {
            // Before the channel file exists the page shows two rows; after it is written and
            // reloaded there are three.
            storeDiscoverPage("test-fixed", "cat-discover");
            open();
            assertEquals(2, mList.getAdapter().getItemCount());

            // Pull to refresh: the list keeps what it had until both answers (each its own main-thread task) are in.
            write(fixed, "Fixed One");
            ((DiscoverFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer)).reloadData();
            // Runs main-looper tasks one at a time, waiting 5 ms before each, for at most 1000
            // rounds; the count must stay 2 as long as the indicator spins, so the first answer
            // alone never replaces the list.
            for (int i = 0; i < 1000 && mSwipe.isRefreshing(); i++) {
                assertEquals(2, mList.getAdapter().getItemCount());
                Thread.sleep(5);
                shadowOf(getMainLooper()).runOneTask();
            }
            assertEquals(3, mList.getAdapter().getItemCount());
            // The file changes but onStart doesn't fetch a channel that has an id, so the
            // restarted page still shows the first title.
            write(fixed, "Fixed Two");
            restart();
            assertEquals("Fixed One", text(holder(0), R.id.titleTextView));

            // A featured mode whose id is JSON null is refetched on every start, so the next
            // restart picks up the rewritten featured.json.
            storeDiscoverPage(null, "cat-discover");
            open();
            write(featured, "Featured Two");
            restart();
            assertEquals("Featured Two", text(holder(0), R.id.titleTextView));
        } finally {
            // The folder outlives this test, so the new channel is removed and featured.json gets
            // back its original bytes.
            fixed.delete();
            Files.write(featured.toPath(), featuredBefore);
        }
    }

    @Test
    public void aFailedEventsLoadStillEndsTheRefreshAndAnAnswerAfterLeavingIsDropped() throws Exception {
        File forms = new File(mData, "fms/forms.json");
        byte[] before = Files.readAllBytes(forms.toPath());
        try {
            // An unreadable forms file makes the events load fail; it is put back right after
            // open(), which has already waited for the loads to finish.
            Files.write(forms.toPath(), "x".getBytes(StandardCharsets.UTF_8));
            open();
        } finally {
            Files.write(forms.toPath(), before);
        }
        // The featured row still shows and open() returned, so the failed events load still ended
        // the refresh.
        assertEquals(ViewType.Featured, holder(0).type);
        assertEquals(mController.get().getString(R.string.alert_events_download_failure), ShadowToast.getTextOfLatestToast());

        // The sermon's answer (the only load of this page) comes after the fragment has left.
        storeDiscoverPage("channel-1", null);
        // With page entry 1 removed there is no events load, and only the sermon load is left.
        open();
        DiscoverFragment fragment = (DiscoverFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // A non-null marker; the wait below passes only once it has been cleared, after the
        // fragment is gone.
        StreamingState.getInstance().setLiveUrl("x");
        fragment.reloadData();
        mController.get().getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        waitFor(() -> StreamingState.getInstance().getLiveUrl() == null);
    }

    /**
     * Only one DiscoverActivity is kept: the previous one is torn down before setup() creates and
     * resumes a new one, and the wait covers the first load.
     */
    private void open() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        mController = Robolectric.buildActivity(DiscoverActivity.class).setup();
        mList = mController.get().findViewById(R.id.discoverRecyclerView);
        mSwipe = mController.get().findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !mSwipe.isRefreshing());
    }

    /**
     * Stopping and starting again sends the fragment through onStart, which is where the refetch
     * rules checked above apply.
     */
    private void restart() throws Exception {
        mController.pause().stop().start().resume();
        waitFor(() -> !mSwipe.isRefreshing());
    }

    /**
     * Robolectric doesn't lay the list out by itself, and without layout the lookup returns null;
     * measuring and laying it out at 1080 by 8000 binds every row the tests use.
     */
    private DiscoverHolder holder(int position) {
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 8000);
        return (DiscoverHolder) mList.findViewHolderForAdapterPosition(position);
    }

    private static String text(DiscoverHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /**
     * Rewrites church 1001's discover page and stores it as the current config. Entry 0's featured
     * id becomes the value given, or JSON null when it is null. Entry 1 takes the category, or is
     * removed when the category is null. For example, (null, "cat-discover") gives a featured
     * channel with no id plus the events of that category.
     */
    private void storeDiscoverPage(String featuredId, String category) throws Exception {
        JSONObject church = new JSONObject(new String(Files.readAllBytes(new File(mData, "churches/1001.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray page = church.getJSONObject("pages").getJSONArray("page-discover");
        page.getJSONObject(0).getJSONObject("featuredMode").put("id", featuredId == null ? JSONObject.NULL : featuredId);
        if (category == null) page.remove(1);
        else page.getJSONObject(1).put("formCategoryId", category);
        ConfigKt.store(new ConfigHelper().getConfig(church.toString()));
    }

    /** Writes a media channel with one sermon. */
    private static void write(File channel, String title) throws Exception {
        // For "Fixed One" this writes {"items":[{"title":"Fixed One"}]}; the title goes in as it
        // is, without escaping.
        Files.write(channel.toPath(), ("{\"items\":[{\"title\":\"" + title + "\"}]}").getBytes(StandardCharsets.UTF_8));
    }
}
