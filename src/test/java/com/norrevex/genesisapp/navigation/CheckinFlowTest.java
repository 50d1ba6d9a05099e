package com.norrevex.genesisapp.navigation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.TestSupport;
import com.norrevex.genesisapp.databinding.ActivityCheckInBinding;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.orgSearch.OrgSearchActivity;
import com.norrevex.genesisapp.profile.SignInActivity;
import com.norrevex.genesisapp.sccrm.checkin.CheckInActivity;
import com.norrevex.genesisapp.sccrm.checkin.CheckInCompleteActivity;
import com.norrevex.genesisapp.sccrm.checkin.status.CheckinState;
import com.norrevex.genesisapp.sccrm.qrcode.QRCodeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import kotlin.Unit;
import mb.android.kits.kmm.shared.config.ConfigHelper;
import mb.android.kits.sccrm.checkin.CheckedinManager;
import mb.android.kits.sccrm.service.QrCodeService;
import mb.android.kits.sccrm.session.entities.Settings;
import mb.android.kits.sccrm.signin.Logout;
import mb.android.kits.sccrm.signin.SignIn;

@RunWith(RobolectricTestRunner.class)
public class CheckinFlowTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<DrawerNavigationActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Church 1002 has SCCRM (subdomain "grace") and check-in on.
        File church = new File(TestSupport.startServer(), "churches/1002.json");
        ConfigKt.store(new ConfigHelper().getConfig(new String(Files.readAllBytes(church.toPath()), StandardCharsets.UTF_8)));
    }

    @After
    public void tearDown() throws Exception {
        setLive(false);
        controller.pause().stop().destroy();
    }

    private static void setLive(boolean live) throws Exception {
        File status = new File(TestSupport.startServer(), "sccrm/checkin.json");
        Files.write(status.toPath(), ("{\"live\": " + live + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private String clickCheckin() {
        controller.get().checkinClicked();
        return shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName();
    }

    private void resume(boolean live) throws Exception {
        setLive(live);
        controller.pause().resume();
        waitFor(() -> CheckinState.getInstance().isLive() == live);
    }

    @Test
    public void liveCheckInThenStoredCheckinsThenQrCodeWithNotification() throws Exception {
        controller = Robolectric.buildActivity(DrawerNavigationActivity.class).setup();
        resume(true);
        assertEquals(SignInActivity.class.getName(), clickCheckin());

        new SignIn().signIn(ctx, "grace", "ada", "lovelace", state -> Unit.INSTANCE);
        waitFor(() -> Settings.Companion.load(ctx).isLoggedIn());
        resume(true);
        controller.get().checkinClicked();
        Intent checkIn = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CheckInCompleteActivity.class.getName(), checkIn.getComponent().getClassName());

        // The complete screen checks the household in and shows both people.
        CheckInCompleteActivity complete = Robolectric.buildActivity(CheckInCompleteActivity.class, checkIn).setup().get();
        waitFor(CheckedinManager.INSTANCE::hasSuccessfulCheckedInPeople);
        assertEquals("2", ((TextView) complete.findViewById(com.norrevex.ministryone.R.id.badgeNumber)).getText().toString());
        assertEquals("people checked in", ((TextView) complete.findViewById(com.norrevex.ministryone.R.id.badgeLabel)).getText().toString());
        assertEquals(2, ((RecyclerView) complete.findViewById(com.norrevex.ministryone.R.id.checkedInPeopleList)).getAdapter().getItemCount());
        // Everyone of the household is in, so there is nobody more to check in.
        assertEquals(View.GONE, complete.findViewById(com.norrevex.ministryone.R.id.checkInMorePeople).getVisibility());

        // Check-in closed: the stored check-ins open again.
        resume(false);
        assertEquals(CheckInCompleteActivity.class.getName(), clickCheckin());

        // Signed out, the code is still within its time limit: the QR screen, and the notification after resume.
        new Logout().logout(ctx);
        resume(false);
        assertEquals(QRCodeActivity.class.getName(), clickCheckin());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Check-In process", shadowOf(notification).getContentTitle().toString());
        assertEquals(OrgSearchActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anExpiredCodeShowsTheNotActiveScreen() throws Exception {
        new QrCodeService().storeCode("CODE", System.currentTimeMillis() - 1);
        controller = Robolectric.buildActivity(DrawerNavigationActivity.class).setup();
        resume(false);
        assertEquals(CheckInActivity.class.getName(), clickCheckin());

        CheckInActivity notActive = Robolectric.buildActivity(CheckInActivity.class).setup().get();
        notActive.findViewById(com.norrevex.ministryone.R.id.large_close_button).performClick();
        assertTrue(notActive.isFinishing());
    }

    @Test
    public void bindingNamesTheFirstMissingView() {
        controller = Robolectric.buildActivity(DrawerNavigationActivity.class).setup();
        View root = LayoutInflater.from(controller.get()).inflate(R.layout.activity_check_in, null);
        View pin = root.findViewById(com.norrevex.ministryone.R.id.pin_icon);
        ((ViewGroup) pin.getParent()).removeView(pin);
        try {
            ActivityCheckInBinding.bind(root);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.norrevex.genesisapp:id/pin_icon", e.getMessage());
        }
    }
}
