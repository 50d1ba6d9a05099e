/*
 * Tests the signed-in session end to end: sign in and sign out, changing church, the UserSession
 * model's rename, save, load, logout and token renewal, renewal on launch, and the push-to-message
 * and message list flows. Before each test the sample config is loaded and the test registers
 * itself on the default EventBus, and unregisters afterwards. Its two subscribers count login
 * state events and record the last popup. waitFor pumps the main looper for work that finishes
 * asynchronously, and ada() builds a fixture session.
 */
package com.norrevex.genesisapp.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.norrevex.fmskit.models.PaymentMethod;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.messages.MessageConstants;
import com.norrevex.genesisapp.messages.MessageDetailActivity;
import com.norrevex.genesisapp.messages.MessageListActivity;
import com.norrevex.genesisapp.messages.db.Message;
import com.norrevex.genesisapp.messages.db.MessagesDatabase;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.models.login.Organization;
import com.norrevex.genesisapp.models.login.User;
import com.norrevex.genesisapp.navigation.DrawerNavigationActivity;
import com.norrevex.genesisapp.orgSearch.OrgSearchActivity;
import com.norrevex.genesisapp.profile.ProfileActivity;
import com.norrevex.genesisapp.profile.SignInActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so this count starts at 0 in each test.
     */
    private int mLoginEvents;
    /**
     * Holds the last popup as popup view and message id joined by a space, e.g. "Snow closure
     * msg-2".
     */
    private String mPopup;

    @Before
    public void setUp() {
        TestSupport.loadSampleConfig();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the registered instance would stay on the shared default bus and keep
        // receiving events from later tests.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onLoginStateUpdate(Events.LoginStateUpdate event) {
        mLoginEvents++;
    }

    @Subscribe
    public void onNotificationReceived(Events.NotificationReceived event) {
        mPopup = event.getPopupView() + " " + event.getMessageId();
    }

    /** Runs the main looper until done holds, and fails when it never does. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of idling plus 10 ms, then checks done once more for the
        // assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * pid 101 is the key used for the expiration prefs below, and the "stale" token lets renewal
     * be detected by a change. Payment ids 1 and 2 are the ones the rename test targets.
     */
    private static UserSession ada() {
        UserSession s = new UserSession();
        s.username = "ada";
        s.password = "lovelace";
        s.sessionToken = "stale";
        s.user = User.fromJSON("{\"pid\":101,\"fname\":\"Ada\"}");
        s.organization = Organization.fromJSON("{\"churchname\":\"Grace\",\"allowACH\":true}");
        s.funds = new ArrayList<>();
        s.paymentMethods = PaymentMethod.methodsFromJSON("[{\"paymentId\":1,\"methodName\":\"Visa\"},{\"paymentId\":2,\"methodName\":\"Bank\"}]");
        return s;
    }

    @Test
    public void signInRefusesEmptyAndWrongThenSavesTheSessionAndProfileSignsOut() throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        EditText password = signIn.findViewById(R.id.passwordEditText);
        signIn.findViewById(R.id.signInButton).performClick();
        // Empty fields are refused synchronously, before any request.
        assertEquals(app.getString(R.string.session_sign_in_empty_fields), text(signIn, R.id.signInErrorTextView));

        ((EditText) signIn.findViewById(R.id.usernameEditText)).setText("ada");
        password.setText("wrong");
        signIn.findViewById(R.id.signInButton).performClick();
        // The button being enabled again is taken as the sign-in request having returned.
        waitFor(() -> signIn.findViewById(R.id.signInButton).isEnabled());
        assertEquals("Invalid username or password", text(signIn, R.id.signInErrorTextView));
        // Nothing is saved after a wrong password, so load yields a session with a null username.
        assertNull(UserSession.load(app).username);

        password.setText("lovelace");
        signIn.findViewById(R.id.signInButton).performClick();
        waitFor(signIn::isFinishing);
        assertTrue(UserSession.load(app).isLoggedIn());
        // Exactly one login state event for the sign-in, and a second one for the sign-out at the
        // end.
        assertEquals(1, mLoginEvents);

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // These values come from the sign-in response; ada() is not used in this test.
        assertEquals("Ada Lovelace", text(profile, R.id.profileNameTextView));
        assertEquals("Grace Community Church", text(profile, R.id.profileChurchTextView));
        profile.findViewById(R.id.signOutButton).performClick();
        assertFalse(UserSession.load(app).isLoggedIn());
        assertEquals(2, mLoginEvents);
    }

    @Test
    public void changeChurchClearsBothPreferenceFilesAndTheMessages() throws Exception {
        ada().save(app);
        app.getSharedPreferences(app.getString(R.string.preference_file_key_app_config_v2), 0).edit().putString("k", "v").commit();
        app.getSharedPreferences(MessageConstants.SHARED_PREFERENCE_FILE_MESSAGES, 0).edit().putBoolean(MessageConstants.PREF_MESSAGES_UNREAD, true).commit();
        MessagesDatabase db = MessagesDatabase.Companion.getDatabase(app);
        // Seeds the session file, the config file, the unread flag and one stored message, so each
        // clearing step can be checked.
        db.insertNew(Collections.singletonList(new Message("m", "t", "b", 1, true)));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        profile.findViewById(R.id.changeChurchButton).performClick();
        assertEquals(OrgSearchActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).getAll().isEmpty());
        assertTrue(app.getSharedPreferences(app.getString(R.string.preference_file_key_app_config_v2), 0).getAll().isEmpty());
        assertFalse(KitUtils.hasUnreadMessages(app));
        // Only the message deletion is awaited; the preferences are already empty when the click
        // returns.
        waitFor(() -> db.getMessages().isEmpty());
    }

    @Test
    public void isLoggedInRenameSaveLoadLogoutAndTokenRenewal() throws Exception {
        UserSession s = ada();
        s.setNameForPaymentMethodWithId("Savings", 2);
        // Id 9 matches no method, so the list is unchanged, as the JSON below shows: only id 2
        // becomes "Savings".
        s.setNameForPaymentMethodWithId("None", 9);
        assertEquals("[{\"paymentId\":1,\"methodName\":\"Visa\"},{\"paymentId\":2,\"methodName\":\"Savings\"}]",
                PaymentMethod.methodsToJSON(s.paymentMethods));
        // isLoggedIn needs a nonzero pid, a non-empty token and a non-null organization; each is
        // broken in turn and restored before the next.
        assertTrue(s.isLoggedIn());
        s.user.pid = 0;
        assertFalse(s.isLoggedIn());
        s.user.pid = 101;
        s.sessionToken = "";
        assertFalse(s.isLoggedIn());
        s.sessionToken = "t";
        s.organization = null;
        assertFalse(s.isLoggedIn());

        UserSession fresh = UserSession.load(app);
        // Before any save, load gives empty fund and payment lists rather than null.
        assertTrue(!fresh.isLoggedIn() && fresh.funds.isEmpty() && fresh.paymentMethods.isEmpty());
        ada().save(app);
        UserSession loaded = UserSession.load(app);
        assertTrue(loaded.isLoggedIn());
        // The round trip is compared through JSON, the same form the rename check uses.
        assertEquals(PaymentMethod.methodsToJSON(ada().paymentMethods), PaymentMethod.methodsToJSON(loaded.paymentMethods));

        KitUtils.saveExpirationTimeToUserPrefs(101, 5, app);
        loaded.logout(app);
        UserSession out = UserSession.load(app);
        assertTrue(out.user == null && out.username == null && out.paymentMethods.isEmpty() && out.processID == 0);
        // resellerID is expected to stay 7 after logout while the user fields, payment methods and
        // processID reset.
        assertEquals(7, out.resellerID);
        // Logout also clears the saved expiration for pid 101, which was 5.
        assertEquals(0, KitUtils.getExpirationTimeFromUserPrefs(101, app));

        // Expired or forced, the token is renewed.
        s = ada();
        s.save(app);
        // An expiry a minute ahead means the token is still valid, so no renewal and the check
        // right after can be synchronous.
        KitUtils.saveExpirationTimeToUserPrefs(101, System.currentTimeMillis() + 60_000, app);
        s.ensureSessionTokenIsValid();
        assertEquals("stale", UserSession.load(app).sessionToken);

        // Forcing renews even with a future expiry; the new token arrives asynchronously.
        s.ensureSessionTokenIsValid(true);
        waitFor(() -> !"stale".equals(UserSession.load(app).sessionToken));

        // Saving s again makes the stored session match s before the expiry is reset to 0.
        s.save(app);
        KitUtils.saveExpirationTimeToUserPrefs(101, 0, app);
        s.ensureSessionTokenIsValid();
        waitFor(() -> !"stale".equals(UserSession.load(app).sessionToken));
        // After renewal a new expiry later than now has been stored for pid 101.
        assertTrue(KitUtils.getExpirationTimeFromUserPrefs(101, app) > System.currentTimeMillis());
    }

    @Test
    public void theLauncherRenewsAnExpiredSavedSession() throws Exception {
        ada().save(app);
        KitUtils.saveExpirationTimeToUserPrefs(101, 0, app);
        // Setup alone, with no search, is enough for the launcher to start renewing the expired
        // saved session.
        Robolectric.buildActivity(OrgSearchActivity.class).setup();
        waitFor(() -> !"stale".equals(UserSession.load(app).sessionToken));
    }

    @Test
    public void aPushPopsUpAndItsNotificationOpensTheMessage() throws Exception {
        // The service's handler is called directly with a data map holding only a message id and a
        // title.
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("messageId", "msg-2", "title", "Snow closure")));
        assertEquals("Snow closure msg-2", mPopup);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // Each screen is built from the intent the previous one started: notification, launcher,
        // navigation, message list, and finally the detail request checked below.
        Activity launcher = Robolectric.buildActivity(OrgSearchActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        Activity navigation = Robolectric.buildActivity(DrawerNavigationActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Activity list = Robolectric.buildActivity(MessageListActivity.class, shadowOf(navigation).getNextStartedActivity()).setup().get();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        assertEquals("msg-2", shadowOf(list).getNextStartedActivity().getStringExtra(MessageDetailActivity.MESSAGE_ID));
    }

    @Test
    public void messagesSyncNewestFirstOpenTappedAndNotifiedOnesAndClearUnreadWhenAllRead() throws Exception {
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.messagesList);
        // The list fills asynchronously from the sync, and two new messages set the unread flag.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertTrue(KitUtils.hasUnreadMessages(app));

        rows.measure(0, 0);
        // A RecyclerView creates no child views until measured and laid out, so getChildAt(0)
        // would be null without these two calls.
        rows.layout(0, 0, 1000, 1000);
        // The first row is expected to be "Snow closure", the newest message.
        assertEquals("Snow closure", ((TextView) rows.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, open).setup().get();
        assertEquals("Tonight's small groups meet online.", text(detail, R.id.messageBodyTextView));

        // A notification's message id opens once the sync (now with nothing new) is done.
        Intent fromNotification = new Intent(app, MessageListActivity.class).putExtra("MESSAGE_ID_ARG", "msg-1");
        ActivityController<MessageListActivity> second = Robolectric.buildActivity(MessageListActivity.class, fromNotification).setup();
        waitFor(() -> shadowOf(second.get()).peekNextStartedActivity() != null);
        Intent openFirst = shadowOf(second.get()).getNextStartedActivity();
        assertEquals("msg-1", openFirst.getStringExtra(MessageDetailActivity.MESSAGE_ID));
        // Opening the list with a message id does not clear the flag while msg-1 is still unread.
        assertTrue(KitUtils.hasUnreadMessages(app));

        Robolectric.buildActivity(MessageDetailActivity.class, openFirst).setup();
        // The unread flag is expected to clear only once the list resumes after msg-1 has been
        // opened.
        second.pause().resume();
        assertFalse(KitUtils.hasUnreadMessages(app));
    }
}
