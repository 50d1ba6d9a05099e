/*
 * Drives the real activities in order: church search, navigation, tiled menu, drawer modules as a
 * guest, sign-in, the modules again, messages, and then a push notification. Each screen is
 * recorded through shot. Screens are chained by reading the next started intent from the previous
 * activity's shadow and building that activity with Robolectric. navigationController is kept so
 * the navigation activity is paused and stopped when another screen opens, then restarted on back.
 * settle and waitForStart idle the main looper and sleep in turns, so background network threads
 * can post their results.
 */
package com.norrevex.genesisapp;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.norrevex.genesisapp.navigation.GenesisNavigationActivity;
import com.norrevex.genesisapp.orgSearch.OrgSearchActivity;
import com.norrevex.genesisapp.services.MessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/**
 * The start command (see README): starts the stand-in server with the data in the repo and runs the app from its
 * launcher for the church given as -Dchurch (default 1001), writing a PNG and the visible texts of each screen it
 * reaches to target/screens, as a guest and again signed in as ada. Not a unit test: surefire runs it only when asked with -Dtest=AppTour.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-mdpi")
public class AppTour {

    /**
     * Resolved against the working directory of the test run.
     */
    private final File out = new File("target/screens");
    /**
     * Numbers each shot so the files sort in visiting order. For example, the third shot named
     * navigation is written as 03-navigation.
     */
    private int shots;
    private ActivityController<? extends Activity> navigationController;

    @Test
    public void tour() throws Exception {
        out.mkdirs();
        // Files from an earlier run are deleted so the directory holds only this tour.
        for (File old : out.listFiles()) old.delete();
        // Set before the first activity is built, so every screen sees the stream as live.
        TestSupport.setStreamLive(true);

        Activity search = Robolectric.buildActivity(OrgSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.churchIdEditText)).setText(System.getProperty("church", "1001"));
        shot(search, "church-search");
        search.findViewById(R.id.searchButton).performClick();
        // The answer screen is shot before the assert, so it is recorded even when nothing was
        // started.
        Intent next = waitForStart(search);
        shot(search, "church-search-answer");
        assertNotNull("the church search opened nothing", next);

        navigationController = Robolectric.buildActivity(intentClass(next), next).setup();
        Activity navigation = navigationController.get();
        settle();
        shot(navigation, "navigation");
        // The tiled menu is its own dialog window, so its decor view is shot separately and then
        // dismissed before the drawer steps.
        Dialog tiles = ShadowDialog.getLatestDialog();
        if (tiles != null && tiles.isShowing()) {
            shot(tiles.getWindow().getDecorView(), "tiled-menu");
            tiles.dismiss();
            settle();
        }

        // Without a DrawerLayout, the guest modules, sign-in and messages steps are skipped and
        // the tour goes straight to the push.
        DrawerLayout drawer = find(navigation.getWindow().getDecorView(), DrawerLayout.class);
        if (drawer != null) {
            openDrawer(drawer);
            shot(navigation, "drawer");
            visitModules(navigation, drawer, "guest");
            BottomNavigationView bar = navigation.findViewById(R.id.bottomNavigation);
            // Selects the item whose id is 4 only when the bar has more than four items.
            if (bar.getMenu().size() > 4) {
                bar.setSelectedItemId(4);
                settle();
                shot(navigation, "bottom-bar-more");
            }

            openDrawer(drawer);
            navigation.findViewById(R.id.signInTextView).performClick();
            // Closed without animation before the sign-in screen is built from the started intent.
            drawer.closeDrawer(GravityCompat.START, false);
            Activity signIn = openStarted(navigation, "sign-in");
            ((EditText) signIn.findViewById(R.id.usernameEditText)).setText("ada");
            ((EditText) signIn.findViewById(R.id.passwordEditText)).setText("lovelace");
            signIn.findViewById(R.id.signInButton).performClick();
            // Each settle sleeps at least 600 ms, so up to 300 rounds wait about three minutes for
            // sign-in to finish.
            for (int i = 0; i < 300 && !signIn.isFinishing(); i++) settle();
            shot(signIn, "sign-in-answer");
            backTo(navigation, signIn);
            openDrawer(drawer);
            // Printed so the log shows whether the drawer header changed after sign-in.
            System.out.println("drawer header: " + ((TextView) navigation.findViewById(R.id.signInTextView)).getText());
            visitModules(navigation, drawer, "signed-in");

            openDrawer(drawer);
            navigation.findViewById(R.id.messagesIcon).performClick();
            drawer.closeDrawer(GravityCompat.START, false);
            openStarted(navigation, "messages");
        }

        // A new-message push, as the push service delivers it; its notification opens the app on that message.
        Robolectric.buildService(MessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Map.of("messageId", "msg-1", "title", "Christmas services")));
        // Takes the first posted notification, which the tour expects to be this push.
        Notification push = shadowOf(navigation.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The notification's saved content intent relaunches OrgSearchActivity as a tap would. The
        // chain then opens navigation, the message list and the message.
        Activity launcher = Robolectric.buildActivity(OrgSearchActivity.class, shadowOf(push.contentIntent).getSavedIntent()).setup().get();
        openStarted(openStarted(openStarted(launcher, "push-navigation"), "push-messages"), "push-message");
    }

    /** Picks every module from the drawer and shoots it, each of its tabs, and a screen it starts. */
    private void visitModules(Activity navigation, DrawerLayout drawer, String prefix) throws Exception {
        // The drawer's second child is its sliding panel, and the first RecyclerView inside it
        // holds the modules.
        RecyclerView items = find(drawer.getChildAt(1), RecyclerView.class);
        // Item 0 is the header; every other row is a module.
        for (int i = 1; i < items.getAdapter().getItemCount(); i++) {
            openDrawer(drawer);
            items.scrollToPosition(i);
            settle();
            // A row that is still not laid out after scrolling has no holder and is skipped.
            RecyclerView.ViewHolder row = items.findViewHolderForAdapterPosition(i);
            if (row == null) continue;
            row.itemView.performClick();
            // Robolectric draws no frames, so the drawer's closing animation is finished here.
            drawer.closeDrawer(GravityCompat.START, false);
            settle();
            shot(navigation, prefix + "-module-" + i);
            // The first tab is already in the module shot, so the loop starts at tab 1. A module
            // without a TabLayout gets no tab shots.
            TabLayout tabs = find(((GenesisNavigationActivity) navigation).getCurrentFragment().getView(), TabLayout.class);
            for (int t = 1; tabs != null && t < tabs.getTabCount(); t++) {
                tabs.getTabAt(t).select();
                settle();
                shot(navigation, prefix + "-module-" + i + "-tab-" + t);
            }
            // A module that started no activity returns null here, and there is nothing to go back
            // from.
            Activity started = openStarted(navigation, prefix + "-module-" + i + "-screen");
            if (started != null) backTo(navigation, started);
        }
    }

    /** Opens the drawer at once; its layout pass shows the slider. */
    private static void openDrawer(DrawerLayout drawer) throws InterruptedException {
        drawer.openDrawer(GravityCompat.START, false);
        drawer.requestLayout();
        settle();
    }

    /** Starts the activity the given one asked for, if any, and shoots it. */
    private Activity openStarted(Activity from, String name) throws Exception {
        // getNextStartedActivity consumes the intent, so each one is opened only once. Intents
        // without a component cannot be built and are skipped.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) return null;
        // Only the navigation activity is paused and stopped, matching a real app where it goes to
        // the back.
        if (from == navigationController.get()) navigationController.pause().stop();
        Activity started = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
        settle();
        shot(started, name);
        return started;
    }

    /** Closes a started screen and brings the navigation back to the front, as back does. */
    private void backTo(Activity navigation, Activity started) throws InterruptedException {
        started.finish();
        // restart, start and resume bring the navigation activity back in the same order as
        // returning to the front.
        if (navigation == navigationController.get()) navigationController.restart().start().resume();
        settle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) throws ClassNotFoundException {
        // Needs an explicit component, which openStarted has already checked.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // 500 polls with a 10 ms sleep each give up after at least five seconds and return null.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(10);
        }
        return null;
    }

    /** Lets network answers (Volley and OkHttp callbacks) reach the main looper and animations end. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            // Each pass advances the looper clock by 20 ms, so one settle moves 1.2 s of looper
            // time while sleeping 0.6 s in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private void shot(Activity activity, String name) throws IOException {
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View root, String name) throws IOException {
        String file = String.format("%02d-%s", ++shots, name);
        // A view not laid out has zero width or height, and createBitmap would reject that, hence
        // the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(new File(out, file + ".png"))) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        Files.write(new File(out, file + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        // Newlines become '|' so each screen prints on a single log line.
        System.out.println("screen " + file + ": " + texts.toString().replace('\n', '|'));
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that is not shown is skipped together with all of its children.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth first: the root is checked first, then children in order, and the first match
        // wins.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
