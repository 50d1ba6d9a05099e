/*
 * Hosts the main navigation screen. It swaps the content area between module fragments picked from
 * the project config menu, keeps the one on screen in mCurrentFragment, and passes module activity
 * results on to it. On create it saves a church logo to app storage and, once per process, runs a
 * launch login. While resumed it schedules a delayed check that posts a check-in notification with
 * a stored QR image. Callers pick a menu item with updateCurrentMenuToPosition, which sets the
 * current menu id, and then call showFragmentForCurrentModule, which reads that id.
 */
package com.norrevex.genesisapp.navigation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.amulyakhare.textdrawable.TextDrawable;
import com.norrevex.fmskit.interfaces.OnFragmentInteractionListener;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.calendar.view.CalendarListFragment;
import com.norrevex.genesisapp.contact.ContactFragment;
import com.norrevex.genesisapp.demo.activities.ExitActivity;
import com.norrevex.genesisapp.discover.DiscoverFragment;
import com.norrevex.genesisapp.events.EventsFragment;
import com.norrevex.genesisapp.giving.GivingFragment;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.messages.MessageDetailActivity;
import com.norrevex.genesisapp.messages.MessageListActivity;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.people.PeopleTabFragment;
import com.norrevex.genesisapp.profile.PleaseSignInFragment;
import com.norrevex.genesisapp.sermons.SermonsListFragment;
import com.norrevex.genesisapp.services.MessagingService;
import com.norrevex.genesisapp.shared.Features;
import com.norrevex.genesisapp.shared.GenesisBaseActivity;
import com.norrevex.genesisapp.streaming.StreamingState;
import com.norrevex.genesisapp.widgets.CircleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;
import mb.android.kits.kmm.shared.config.pages.ContentType;
import mb.android.kits.kmm.shared.config.settings.Settings;
import mb.android.kits.sccrm.service.QrCodeService;

public class GenesisNavigationActivity extends GenesisBaseActivity implements OnFragmentInteractionListener, PleaseSignInFragment.OnSignInButtonListener, GestureDetector.OnGestureListener {
    /**
     * Config values are read once, when the activity is constructed, so config changes made later
     * are not seen by this instance.
     */
    private final Appearance appearance = Config.INSTANCE.getAppearance();
    private final Config config = Config.INSTANCE;
    private final Settings.Appearance appearanceStringValues = Config.INSTANCE.getProjectConfig().getSettings().getAppearance();
    /**
     * The fragment currently shown in frameContainer, or null before the first switch.
     * showFragmentForCurrentModule hides it, then swaps in a new one.
     */
    protected Fragment mCurrentFragment;

    private GestureDetector mDetector;
    /**
     * Bound to the main looper so sendNotification runs on the UI thread. It is also the single
     * handle that onPause clears.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    public static final String ACTIVITY_LAUNCH_ARG = "ACTIVITY_LAUNCH_ARG";
    /**
     * Static, so it is shared by every instance in the process. onCreate calls performLoginBySccrm
     * only while it is false.
     */
    public static Boolean PERFORMED_LAUNCH_LOGIN = false;
    /**
     * Picasso keeps only a weak reference to a Target. Holding it in a field keeps it reachable
     * until the logo download finishes; otherwise the callback could be collected and the logo
     * never saved.
     */
    private Target nonWeakReferenceTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            // The bitmap has already been cropped by CircleTransform, and it overwrites the same
            // logo file as the drawn fallback.
            saveToFileSystem(bitmap);
        }

        // A failed download writes nothing, so any logo saved earlier stays on disk.
        @Override
        public void onBitmapFailed(Drawable drawable) {

        }

        @Override
        public void onPrepareLoad(Drawable drawable) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pull logo from cloud or recreate one and save on FS.
        saveCopyOfChurchImage();

        // Skipped once the flag is true, so a recreated activity does not log in again.
        if (!PERFORMED_LAUNCH_LOGIN) {
            performLoginBySccrm();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Every resume posts one more check, 4000 ms later on the main thread. onPause cancels
        // it.
        mHandler.postDelayed(
                this::sendNotification,
                4000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing a null token removes every pending callback and message on this handler, not
        // just the last one posted.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Posts a check-in reminder only when QrCodeService reports a stored code within its time
     * limit and the qr_code directory under app files holds at least one file. The first file is
     * decoded as the notification image.
     */
    private void sendNotification() {
        QrCodeService qrCodeService = new QrCodeService();

        boolean doesHaveLastCodeWithinTimeLimit = qrCodeService.hasStoredCodeWithinTimeLimit();

        if(doesHaveLastCodeWithinTimeLimit) {
            MessagingService messagingService = new MessagingService();
            File qrCodeDir = new File(this.getFilesDir(), "qr_code");
            if (qrCodeDir.isDirectory()) {
                File[] files = qrCodeDir.listFiles();
                // File.listFiles makes no promise about order, so "first" is whichever file the
                // file system lists first.
                if (files.length > 0) {
                    messagingService.sendCheckinNotification(this, "Check-In process", "Please complete your check-in", BitmapFactory.decodeFile(files[0].getPath()));
                }
            }
        }
    }


    /**
     * Takes one of two paths. With a logo URL, it loads asynchronously through Picasso and saves
     * in the Target callback. Without one, it draws an acronym badge and saves it right away, on
     * this thread.
     */
    private void saveCopyOfChurchImage() {
        // A null or empty URL both fall through to the drawn badge.
        if (config.getProjectConfig().getSettings().getApp().getLogoURL() != null && config.getProjectConfig().getSettings().getApp().getLogoURL().length() > 0){
            Log.d(TAG, "saveCopyOfChurchImage: V1" + config.getProjectConfig().getSettings().getApp().getLogoURL());

            Picasso.with(this).load(config.getProjectConfig().getSettings().getApp().getLogoURL()).transform(new CircleTransform()).into(nonWeakReferenceTarget);
        } else {
            TextDrawable drawable;
            // Produces a 300 by 300 pixel badge with black text at font size 88 in the bundled
            // font.
            TextDrawable.IShapeBuilder builder = TextDrawable.builder()
                    .beginConfig()
                    .width(300)
                    .height(300)
                    .textColor(Color.BLACK)
                    .fontSize(88)
                    .useFont(ResourcesCompat.getFont(getApplicationContext(), R.font.montserrat_medium))
                    .endConfig();

            // The badge text comes from the organization name, with 4 passed as the second
            // argument to getAcronym.
            String acronym = KitUtils.getAcronym(config.getProjectConfig().getSettings().getApp().getOrganizationName(), 4);

            // buildRound fills a circle with white behind the acronym.
            drawable = builder.buildRound(acronym, Color.WHITE);

            Logging.log("Save Navigation Bitmap");
            Bitmap bitmap = KitUtils.drawableToBitmap(drawable);

            saveToFileSystem(bitmap);
        }
    }

    /**
     * Writes the bitmap to a fixed file in the app image directory, creating the directory first
     * if needed. Every call overwrites the previous logo.
     */
    private void saveToFileSystem(Bitmap bitmap) {
        try {
            File mediaStorageDir = KitUtils.imageDirectory(getApplicationContext());
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            File imageFile = new File(mediaStorageDir, "ChurchLogo.jpg");

            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failed save never stops onCreate.
            Logging.logException(e);
            Log.d(TAG, "saveToFileSystem: " + e.getMessage());
        }
    }

    public void setCurrentFragment(Fragment fragment) {
        mCurrentFragment = fragment;
    }

    public Fragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Maps a tab position to a page id and stores it as the current menu id. Tiled navigation
     * indexes the list that includes modules; otherwise the list without unknown items is used.
     * With 3 items, position 3 fails the size check and the current id is left unchanged.
     */
    protected void updateCurrentMenuToPosition(int position) {
        List<Menu.MenuItem> menuItems;
        if (StreamingState.getInstance().isTiledNavigation()) {
            menuItems = config.getSortedMenuWithModules(keepPeople());
        } else {
            menuItems = config.getSortedMenuWithoutUnknownItems(keepPeople());
        }
        if (menuItems.size() > position) {
            ConfigKt.setCurrentMenuId(menuItems.get(position).getPageId());
        }
    }

    protected void showFragmentForCurrentModule() {
        showFragmentForCurrentModule(null, false);
    }

    protected void showMoreFragment(){
        showFragmentForCurrentModule(null, true);
    }

    /**
     * Reads the current menu id, builds the matching fragment (or More), replaces the container
     * content in one transaction, sets the toolbar title, and then handles any pending
     * notification navigation to messages.
     */
    public void showFragmentForCurrentModule(Intent intent, boolean moreModuleSelected) {
        String currentMenuId = ConfigKt.getCurrentMenuId();
        Menu.MenuItem currentMenuItem = ProjectConfigPagesExtKt.getMenuItemByPageIdOrNull(config.getProjectConfig(), currentMenuId);
        FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();

        // hide current fragment
        if (mCurrentFragment != null) {
            // Hiding before the replace keeps the old fragment from showing while the transaction
            // runs.
            fragmentTransaction.hide(mCurrentFragment);
        }

        if (moreModuleSelected){
            mCurrentFragment = new MoreFragment();
            fragmentTransaction.add(R.id.frameContainer, mCurrentFragment, "More");
            toolbar.setTitle("More");
        } else {
            // Resolves the module type of the current page and sets mCurrentFragment through
            // setFragmentToCorrectType.
            setFragmentToCorrectType(ProjectConfigPagesExtKt.getModuleTypeByPageIdOrNull(config.getProjectConfig(),currentMenuId));
        }

        if (mCurrentFragment != null) {
            // replace removes every fragment in frameContainer, so the new fragment ends up as the
            // only one there.
            fragmentTransaction.replace(R.id.frameContainer, mCurrentFragment);
        }

        // Allowing state loss lets the switch commit even after the activity state is saved, for
        // example on a resume from a notification.
        fragmentTransaction.commitAllowingStateLoss();

        // Update Toolbar Name
        if (toolbar != null && currentMenuItem != null  && !moreModuleSelected) {
            // The More branch has already set its own title, so this is skipped for it.
            toolbar.setTitle(currentMenuItem.getTitle());
        }

        //Starts MessageActivity and sets message_id if intent click navigate to messages
        if(NavigationUtil.getNavigateToMessages(this)) {
            // The flag is cleared before the activity starts, so the message list opens only once
            // per request.
            NavigationUtil.setNavigateToMessages(this, false);
            Intent in = new Intent(this, MessageListActivity.class);
            if(NavigationUtil.getMessageId(this) != null) {
                // The message id is passed along and then cleared, so a later navigation does not
                // reopen the same message.
                in.putExtra("MESSAGE_ID_ARG", NavigationUtil.getMessageId(this));
                in.putExtra(MessageDetailActivity.Companion.getMESSAGE_FROM_OUT_OF_APP_NOTIFICATION(),  true);
                NavigationUtil.setMessageId(this,null);
            }
            startActivity(in);
        }

    }

    /**
     * If no fragment results from the type, falls back to the first sorted menu item, making it
     * current and building its fragment.
     */
    private void setFragmentToCorrectType(ContentType module) {
        getFragmentFromContentType(module);
        if (mCurrentFragment == null) {
            List<Menu.MenuItem> menuItems = config.getSortedMenuWithoutUnknownItems(keepPeople());
            ConfigKt.setCurrentMenuId(menuItems.get(0).getPageId());
            getFragmentFromContentType(ProjectConfigPagesExtKt.getModuleTypeByPageIdOrNull(config.getProjectConfig(),menuItems.get(0).getPageId()));
        }
    }

    /**
     * Each branch that matches assigns mCurrentFragment. When nothing matches, including a null
     * type, the field keeps its previous value. So the fallback in setFragmentToCorrectType runs
     * only while no fragment has ever been set.
     */
    private void getFragmentFromContentType(ContentType contentType) {

        if (contentType instanceof ContentType.Sermons) {
            mCurrentFragment = new SermonsListFragment();
        }
        if (contentType instanceof ContentType.Events) {
            mCurrentFragment = new EventsFragment();
        }
        if (contentType instanceof ContentType.Giving) {
            mCurrentFragment = new GivingFragment();
        }
        if (contentType instanceof ContentType.Contact) {
            mCurrentFragment = new ContactFragment();
        }
        if (contentType instanceof ContentType.DiscoverSermons) {
            mCurrentFragment = new DiscoverFragment();
        }
        if (contentType instanceof ContentType.DiscoverEvents) {
            mCurrentFragment = new DiscoverFragment();
        }
        if (contentType instanceof ContentType.Calendar) {
            mCurrentFragment = new CalendarListFragment();
        }
        if (contentType instanceof ContentType.People) {
            // With the People feature off, the Discover screen is shown in place of the people
            // tabs.
            if (!Features.Companion.getFeatureStatePeople(this)) {
                mCurrentFragment = new DiscoverFragment();
            } else {
                mCurrentFragment = new PeopleTabFragment();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // request codes of the launched module activities
            case 19:
            case 20:
            case 21:
                // 22 is the logout result of a module activity
                if((resultCode == Activity.RESULT_OK || resultCode == 22) && mCurrentFragment != null){
                    mCurrentFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Adds no handling; every touch goes through the default dispatch.
        return super.dispatchTouchEvent(ev);
    }

    private void exitDialog() {
        Intent intent = new Intent(this, ExitActivity.class);
        startActivity(intent);
    }

    @Override
    public void onSignInButtonPressed() {
        // Starts sign-in when the PleaseSignInFragment button is pressed.
        showSignInView(false, true);
    }

    void demoAppSetup() {
    }



    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // All of these gesture callbacks return false or do nothing, so they never consume a
        // gesture.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
}
