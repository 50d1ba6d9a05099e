/*
 * Robolectric tests of the tabbed form screens (contact, events and giving), each built from the
 * sample config, checking tab titles and ids, rendered fields, list rows, sign-in gating and the
 * analytics page views written to logcat. open sets the menu id, builds the activity and returns
 * its TabbedFormsFragment. It also stores the controller in mController, which recreate, pause and
 * resume later act on. The other helpers read the pager adapter's pages, so a page's fragment must
 * have its view before page is called.
 */
package com.norrevex.genesisapp.shared;

import static android.os.Looper.getMainLooper;
import static com.norrevex.genesisapp.services.UserSessionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.FmsApplication;
import com.norrevex.fmskit.FmsAppearance;
import com.norrevex.fmskit.utils.Constants;
import com.norrevex.fmskit.utils.FMSKitNavigationUtil;
import com.norrevex.fmskit.utils.KitUtils;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.contact.ContactActivity;
import com.norrevex.genesisapp.events.EventsActivity;
import com.norrevex.genesisapp.giving.GivingActivity;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.profile.PleaseSignInFragment;
import com.norrevex.genesisapp.profile.SignInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import mb.android.kits.kmm.shared.config.ConfigHelper;

@RunWith(RobolectricTestRunner.class)
public class TabbedFormsScreensTest {
    /**
     * Controller of the activity most recently built by open; a test that calls open twice keeps
     * only the second here.
     */
    private ActivityController<? extends TabbedFormsActivity> mController;

    @Before
    public void setUp() {
        TestSupport.loadSampleConfig();
    }

    private TabbedFormsFragment open(Class<? extends TabbedFormsActivity> activity, String pageId) {
        // The page id is stored before the activity is built, so it is in place when setup() takes
        // the activity through create, start and resume.
        ConfigKt.setCurrentMenuId(pageId);
        mController = Robolectric.buildActivity(activity).setup();
        // Runs pending main-looper work, such as fragment transactions, so the fragment is
        // attached before it is looked up.
        shadowOf(getMainLooper()).idle();
        return (TabbedFormsFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /**
     * Gives each tab as title=itemId, joined by spaces, for example "Contact Us=1 Prayer
     * Request=2"; trim drops the last space, and an adapter with no pages gives "".
     */
    private static String tabs(TabbedFormsFragment fragment) {
        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < fragment.mPagerAdapter.getCount(); i++) {
            tabs.append(fragment.mPagerAdapter.getPageTitle(i)).append('=').append(fragment.mPagerAdapter.getItemId(i)).append(' ');
        }
        return tabs.toString().trim();
    }

    private static View page(TabbedFormsFragment fragment, int position) {
        // requireView throws IllegalStateException while the page's fragment has no view.
        return fragment.mPagerAdapter.getItem(position).requireView();
    }

    private static int fields(View form) {
        // The number of direct children of formContentLayout, which the tests take as the count of
        // rendered fields.
        return ((ViewGroup) form.findViewById(R.id.formContentLayout)).getChildCount();
    }

    private static RecyclerView list(View page) throws Exception {
        RecyclerView list = page.findViewById(R.id.formsRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        // After the adapter is set, idling lets the list lay out, so
        // findViewHolderForAdapterPosition can return holders for visible rows.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static long pageViews(String title) {
        // Counts every log line under the Analytics tag whose message contains "title=" followed
        // by the given title.
        return ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.contains("title=" + title)).count();
    }

    @Test
    public void contactShowsTheContactAndPrayerForms() throws Exception {
        TabbedFormsFragment contact = open(ContactActivity.class, "page-contact");
        assertEquals("Contact Us=1 Prayer Request=2", tabs(contact));
        // The contact form renders two fields and the prayer form one; both pages are polled,
        // because they fill in asynchronously.
        waitFor(() -> fields(page(contact, 0)) == 2 && fields(page(contact, 1)) == 1);
        assertEquals("Contact", text(page(contact, 0), R.id.formName));
        assertEquals(View.GONE, page(contact, 1).findViewById(R.id.formName).getVisibility());
        // Opening the screen logs exactly one page view, for the first tab.
        assertEquals(1, pageViews("Contact Us"));

        // Recreated, the activity keeps its restored fragment on the tab the user was on.
        contact.mViewPager.setCurrentItem(1);
        mController.recreate();
        shadowOf(getMainLooper()).idle();
        // The fragment is looked up again, because the contact reference belongs to the activity
        // that recreate destroyed.
        assertEquals(1, ((TabbedFormsFragment) mController.get().getSupportFragmentManager().findFragmentById(R.id.frameContainer)).mViewPager.getCurrentItem());
    }

    @Test
    public void eventsListsTheFormsAndShowsMyEventsOnceSignedIn() throws Exception {
        // The dark appearance is set before open, so the screen is built with it.
        FmsApplication.setAppearance(new FmsAppearance("#43A047", "#FDD835", "#FFFFFF", "#B0BEC5", KitUtils.ThemeStyle.Dark));
        TabbedFormsFragment events = open(EventsActivity.class, "page-events");
        assertEquals("Upcoming=1 My Events=3", tabs(events));
        // While signed out, the My Events tab (id 3) holds the sign-in prompt; after sign-in the
        // same tab has id 2.
        assertTrue(events.mPagerAdapter.getItem(1) instanceof PleaseSignInFragment);
        RecyclerView upcoming = list(page(events, 0));
        assertEquals(3, upcoming.getAdapter().getItemCount());
        View picnic = upcoming.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Church Picnic", text(picnic, R.id.formName));
        assertEquals("Featured", text(picnic, R.id.formFeaturedLabel));
        // In the dark theme the light titles stand on the kit's dark background.
        assertNotEquals(((ColorDrawable) page(events, 0).getBackground()).getColor(), ((TextView) picnic.findViewById(R.id.formName)).getCurrentTextColor());

        // The retreat needs a signed-in user.
        upcoming.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The retreat row starts SignInActivity and sets the kit's navigate-to-sign-in flag,
        // instead of opening the form.
        assertEquals(SignInActivity.class.getName(), shadowOf(mController.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(FMSKitNavigationUtil.isNavigateToSignIn(mController.get()));
        picnic.performClick();
        // The picnic row opens its form, with the form id passed in the argFormId extra.
        assertEquals("evt-picnic", shadowOf(mController.get()).getNextStartedActivity().getStringExtra(Constants.argFormId));

        TestSupport.signIn(null, "ada", "lovelace");
        // After sign-in, a pause and resume is what makes the screen rebuild its tabs here.
        mController.pause().resume();
        shadowOf(getMainLooper()).idle();
        assertEquals("Upcoming=1 My Events=2", tabs(events));
        RecyclerView mine = list(page(events, 1));
        assertEquals(1, mine.getAdapter().getItemCount());
        mine.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the signed-in user's event opens a dialog showing a submitted field value and a
        // signature image.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Byron Lovelace", text(shown.getWindow().getDecorView(), R.id.fieldValue));
        ImageView signature = shown.findViewById(R.id.signatureImageView);
        // Picasso delivers in timed batches, so the clock moves too.
        for (int i = 0; i < 100 && signature.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(signature.getDrawable() != null);
    }

    @Test
    public void givingShowsTheConfiguredTabsInOrder() throws Exception {
        TabbedFormsFragment giving = open(GivingActivity.class, "page-giving");
        // Item ids are not positions: the tabs keep the config's order, with ids 11, 32 and 2.
        assertEquals("Give=11 History=32 Special Gifts=2", tabs(giving));
        waitFor(() -> fields(page(giving, 0)) == 2);
        giving.mViewPager.setCurrentItem(2);
        // The special gifts category lists two entries.
        assertEquals(2, list(page(giving, 2)).getAdapter().getItemCount());
        assertEquals(1, pageViews("Give"));

        // One page view is skipped after an activity result.
        mController.get().activityResultCalled = true;
        giving.setupFragments();
        assertFalse(mController.get().activityResultCalled);
        assertEquals(1, pageViews("Give"));
        giving.setupFragments();
        assertEquals(2, pageViews("Give"));
    }

    @Test
    public void historyListsTheGiftsAfterItsTabsSignIn() throws Exception {
        TabbedFormsFragment giving = open(GivingActivity.class, "page-giving");
        page(giving, 1).findViewById(R.id.signInButton).performClick();
        // Here sign-in completes the intent the tab's sign-in button started, unlike the events
        // test, which passes null.
        TestSupport.signIn(shadowOf(mController.get()).getNextStartedActivity(), "ada", "lovelace");
        mController.pause().resume();
        shadowOf(getMainLooper()).idle();
        // Once signed in, the History tab's id changes from 32 to 31.
        assertEquals("Give=11 History=31 Special Gifts=2", tabs(giving));
    }

    @Test
    public void aBlankFormIdOrSpecialCategoryAddsNoTab() throws Exception {
        // Reads the sample church config that the test server serves, as UTF-8 text.
        String json = new String(Files.readAllBytes(new File(TestSupport.startServer(), "churches/1001.json").toPath()), "UTF-8");
        // The prayer form id becomes a single space and the special category id becomes empty, and
        // the result is stored as the current config.
        ConfigKt.store(new ConfigHelper().getConfig(json.replace("\"form-prayer\"", "\" \"").replace("\"cat-special\"", "\"\"")));
        assertEquals("Contact Us=1", tabs(open(ContactActivity.class, "page-contact")));
        // The prayer tab and the Special Gifts tab are dropped, and the remaining tabs keep their
        // ids.
        assertEquals("Give=11 History=32", tabs(open(GivingActivity.class, "page-giving")));
    }
}
