package com.norrevex.genesisapp.discover;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norrevex.fmskit.activities.FormDetailsActivity;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.helpers.Constants;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.models.MediaItem;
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
import java.util.function.BooleanSupplier;

import mb.android.kits.kmm.shared.config.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {

    private static final String CHANNEL = "{\"id\":\"%1$s\",\"title\":\"t\",\"items\":[{\"id\":\"s\",\"title\":\"%2$s\","
            + "\"date\":\"2026-12-13\",\"description\":\"d\",\"mediaUrl\":\"http://127.0.0.1:18080/files/sermon1.mp3\"}]}";

    private File mData;
    private ActivityController<DiscoverActivity> mController;
    private RecyclerView mList;
    private SwipeRefreshLayout mSwipe;

    @Before
    public void setUp() {
        TestSupport.loadSampleConfig();
        mData = TestSupport.startServer();
        ConfigKt.setCurrentMenuId("page-discover");
        StreamingState.getInstance().stopPlayer();
        StreamingState.getInstance().setLive(false);
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
        StreamingState.getInstance().setLive(false);
    }

    @Test
    public void discoverShowsFeaturedSermonAndEventsAndOpensThem() throws Exception {
        open();

        DiscoverHolder featured = holder(0);
        assertEquals(MyDiscoverRecyclerViewAdapter.ViewType.Featured, featured.type);
        assertEquals("Light in the Darkness", text(featured, R.id.titleTextView));
        assertEquals("Alpha Course", text(holder(1), R.id.titleTextView));
        assertEquals("Join the Choir", text(holder(2), R.id.titleTextView));

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18080/files/sermon1.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        featured.mPlayFAB.performClick();
        assertTrue(StreamingState.getInstance().isPlaying());
        assertEquals(View.VISIBLE, featured.mPauseFAB.getVisibility());
        featured.mPauseFAB.performClick();
        assertEquals(View.VISIBLE, featured.mPlayFAB.getVisibility());

        holder(1).mContainer.performClick();
        Intent form = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(FormDetailsActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("disc-alpha", form.getStringExtra(com.norrevex.fmskit.utils.Constants.argFormId));
        assertEquals("Alpha Course", form.getStringExtra(com.norrevex.fmskit.utils.Constants.argFormName));

        holder(2).mShareImageButton.performClick();
        Intent share = shadowOf(mController.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://forms.example/forms/disc-choir"));

        featured.itemView.performClick();
        Intent details = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(SermonDetailsActivity.class.getName(), details.getComponent().getClassName());
        SermonDetailsActivity sermon = Robolectric.buildActivity(SermonDetailsActivity.class, details).setup().get();
        assertEquals("Advent week three.", ((TextView) sermon.findViewById(R.id.sermonDescriptionTextView)).getText().toString());
        assertEquals("Light in the Darkness", ((MediaItem) details.getParcelableExtra(Constants.argTappedItem)).getTitle());
    }

    @Test
    public void liveStreamCardComesFirstAndEveryEventKeepsItsRow() throws Exception {
        StreamingState.getInstance().setLive(true);
        open();

        assertEquals(4, mList.getAdapter().getItemCount());
        assertEquals(MyDiscoverRecyclerViewAdapter.ViewType.Stream, holder(0).type);
        assertEquals(MyDiscoverRecyclerViewAdapter.ViewType.Featured, holder(1).type);
        assertEquals("Alpha Course", text(holder(2), R.id.titleTextView));
        assertEquals("Join the Choir", text(holder(3), R.id.titleTextView));
    }

    @Test
    public void refreshCompletesOnlyWhenBothLoadsAreIn() throws Exception {
        File channel = new File(mData, "media/test-refresh.json");
        storeDiscoverPage("[{\"type\":\"discoverSermons\",\"featuredMode\":{\"id\":\"test-refresh\",\"featuredType\":\"featured\"}},"
                + "{\"type\":\"discoverEvents\",\"formCategoryId\":\"cat-discover\"}]");
        try {
            open();
            assertEquals(2, mList.getAdapter().getItemCount());

            // Pull to refresh; each answer is delivered as its own main-thread task.
            write(channel, String.format(CHANNEL, "test-refresh", "Refreshed"));
            ((DiscoverFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer)).reloadData();
            long end = System.currentTimeMillis() + 5000;
            while (mSwipe.isRefreshing() && System.currentTimeMillis() < end) {
                // The list keeps what it had while either load is out.
                assertEquals(2, mList.getAdapter().getItemCount());
                if (shadowOf(getMainLooper()).isIdle()) {
                    Thread.sleep(5);
                } else {
                    shadowOf(getMainLooper()).runOneTask();
                }
            }
            assertEquals(3, mList.getAdapter().getItemCount());
            assertEquals("Refreshed", text(holder(0), R.id.titleTextView));
        } finally {
            channel.delete();
        }
    }

    @Test
    public void emptyPageShowsPlaceholderAndToast() throws Exception {
        storeDiscoverPage("[{\"type\":\"discoverSermons\",\"featuredMode\":{\"id\":\"no-such-channel\",\"featuredType\":\"featured\"}},"
                + "{\"type\":\"discoverEvents\",\"formCategoryId\":\"cat-none\"}]");
        open();

        TextView placeholder = mController.get().findViewById(R.id.noItemsTextView);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(mController.get().getString(R.string.no_items_placeholder), placeholder.getText().toString());
        assertEquals(mController.get().getString(R.string.alert_featured_sermon_download_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onStartRefetchesOnlyTheFeaturedTypeWithoutAnId() throws Exception {
        File fixed = new File(mData, "media/test-fixed.json");
        File featured = new File(mData, "media/featured.json");
        byte[] featuredBefore = featured.exists() ? Files.readAllBytes(featured.toPath()) : null;
        try {
            write(fixed, String.format(CHANNEL, "test-fixed", "Fixed One"));
            storeDiscoverPage("[{\"type\":\"discoverSermons\",\"featuredMode\":{\"id\":\"test-fixed\",\"featuredType\":\"featured\"}},"
                    + "{\"type\":\"discoverEvents\",\"formCategoryId\":\"cat-discover\"}]");
            open();
            write(fixed, String.format(CHANNEL, "test-fixed", "Fixed Two"));
            restart();
            assertEquals("Fixed One", text(holder(0), R.id.titleTextView));

            write(featured, String.format(CHANNEL, "featured", "Featured One"));
            storeDiscoverPage("[{\"type\":\"discoverSermons\",\"featuredMode\":{\"id\":null,\"featuredType\":\"featured\"}},"
                    + "{\"type\":\"discoverEvents\",\"formCategoryId\":\"cat-discover\"}]");
            open();
            assertEquals("Featured One", text(holder(0), R.id.titleTextView));
            write(featured, String.format(CHANNEL, "featured", "Featured Two"));
            restart();
            assertEquals("Featured Two", text(holder(0), R.id.titleTextView));
        } finally {
            fixed.delete();
            if (featuredBefore != null) {
                Files.write(featured.toPath(), featuredBefore);
            } else {
                featured.delete();
            }
        }
    }

    private void open() throws Exception {
        mController = Robolectric.buildActivity(DiscoverActivity.class).setup();
        mList = mController.get().findViewById(R.id.discoverRecyclerView);
        mSwipe = mController.get().findViewById(R.id.swipeRefreshLayout);
        waitFor(() -> !mSwipe.isRefreshing());
    }

    private void restart() throws Exception {
        mController.pause().stop().start().resume();
        waitFor(() -> !mSwipe.isRefreshing());
    }

    private DiscoverHolder holder(int position) {
        mList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        mList.layout(0, 0, 1080, 8000);
        return (DiscoverHolder) mList.findViewHolderForAdapterPosition(position);
    }

    private static String text(DiscoverHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
    }

    private void storeDiscoverPage(String page) throws Exception {
        JSONObject church = new JSONObject(new String(Files.readAllBytes(new File(mData, "churches/1001.json").toPath()),
                StandardCharsets.UTF_8));
        church.getJSONObject("pages").put("page-discover", new JSONArray(page));
        ConfigKt.store(new ConfigHelper().getConfig(church.toString()));
    }

    private static void write(File file, String json) throws Exception {
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
