/*
 * Shows the app menu as a full-screen dialog of two-column tiles built from the configured, sorted
 * menu, under a header holding the church name and logo. onCreateView reads its setup from the
 * arguments or the saved state and builds the tile adapter. The EventBus subscribers, registered
 * between onStart and onStop, rebind every tile when streaming or check-in status changes. A tile
 * tap passes the tile position to a listener taken from the parent fragment or host at attach
 * time, then closes the dialog, while back asks whether to exit the app.
 */
package com.norrevex.genesisapp.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.demo.activities.ExitActivity;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.Events;
import com.norrevex.genesisapp.sccrm.checkin.status.CheckinState;
import com.norrevex.genesisapp.streaming.StreamingState;
import com.norrevex.genesisapp.utils.ImageLoaderUtil;
import com.norrevex.genesisapp.widgets.NotificationPopover;

import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;
import mb.android.kits.kmm.shared.config.pages.ContentType;
import mb.android.kits.sccrm.checkin.CheckedinManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuItemsGridFragment extends DialogFragment {

    private static final String TAG = MenuItemsGridFragment.class.getSimpleName();

    /**
     * The same key is used for both the arguments and the saved state.
     */
    private static final String ARG_KEEP_PEOPLE = "keep-people";
    private static final String ARG_CHURCH_NAME = "church-name";
    private static final String ARG_LOGO_URL = "logo-url";

    private boolean mKeepPeople;
    private String mChurchName;
    private String mLogoUrl;
    /**
     * Set by the adapter's constructor when any menu item maps to a Discover events or sermons
     * module, and read during binding to decide whether a Sermons tile may show the live label.
     */
    private boolean hasDiscover = false;
    /**
     * Read once in onCreateView and handed to the adapter, so a later change is only seen when the
     * view is rebuilt.
     */
    private boolean unreadMessages;
    /**
     * Receives tile taps; it is null before attach and after detach, and tap handling then does
     * nothing.
     */
    private OnMenuItemsClickListener mListener;

    private MenuItemAdapter menuItemAdapter;
    private List<Menu.MenuItem> mMenuObjects;

    public MenuItemsGridFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back handling on the dialog window is replaced, so back never dismisses the menu and
        // instead opens an exit prompt coloured from the configured appearance.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                Appearance appearance = Config.INSTANCE.getAppearance();
                new MaterialDialog.Builder(getActivity())
                        .backgroundColor(appearance.getBackgroundColor())
                        .titleColor(appearance.getPrimaryTextColor())
                        .contentColor(appearance.getPrimaryTextColorMDSecondaryText())
                        .positiveColor(appearance.getActionColor())
                        .title(R.string.exit_app)
                        .content("Are you sure you want to exit the app?")
                        .positiveText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            // The positive button carries the cancel label, so pressing it closes
                            // only the prompt and leaves the menu open.
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Nothing
                            }
                        })
                        .negativeColor(appearance.getActionColor())
                        .negativeText(R.string.ok_button)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The OK-labelled negative button finishes this activity and the
                                // activities below it in the task that share its affinity, which
                                // leaves the app.
                                getActivity().finishAffinity();
                            }
                        })
                        .canceledOnTouchOutside(true)
                        .show();

            }
        };

    }

    /**
     * The three values go into the arguments bundle, which onCreateView reads before any saved
     * state.
     */
    public static MenuItemsGridFragment newInstance(boolean keepPeople, String churchName, String logoUrl) {
        MenuItemsGridFragment fragment = new MenuItemsGridFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_KEEP_PEOPLE, keepPeople);
        args.putString(ARG_CHURCH_NAME, churchName);
        args.putString(ARG_LOGO_URL, logoUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before the dialog is created so it takes the untitled style and the menu theme.
        setStyle(STYLE_NO_TITLE, R.style.GenesisDialogMenuTheme);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the subscribers below only run while the
        // fragment is started.
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings({"unused","WeakerAccess"})
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(@NonNull Events.NotificationReceived notificationReceived) {
        // The popover is anchored to this fragment's root view and receives the notification's
        // view, message, notification and check-in data.
        new NotificationPopover(
                getActivity(),
                getView(),
                notificationReceived.getPopupView(),
                notificationReceived.getMessageId(),
                notificationReceived.getNotificationId(),
                notificationReceived.getCheckIn()
        ).show();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStreamStatusUpdateEvent(Events.StreamStatusUpdate streamStatusUpdate) {
        // The adapter is null when onCreateView returned early without arguments or saved state,
        // and the event is then ignored.
        if(menuItemAdapter != null) {
            menuItemAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckinStatusUpdateEvent(Events.CheckinStatusUpdate checkinStatusUpdate) {
        // Rebinding every tile reruns the check-in branch in onBindViewHolder, which reads the
        // current check-in state.
        if(menuItemAdapter != null) {
            menuItemAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Appearance appearance = Config.INSTANCE.getAppearance();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu_item_grid_dialog, container, false);
        LinearLayout wrapper = view.findViewById(R.id.tiledMenuWrapper);
        wrapper.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return menuLongClick();
            }
        });

        // Arguments take precedence, and the saved state is used only when no arguments were set.
        Bundle state = getArguments();
        if (state == null) {
            state = savedInstanceState;
        }
        // With neither bundle, the bare layout is returned with no adapter or header text, so the
        // status events later do nothing.
        if (state == null) {
            return view;
        }

        mKeepPeople = state.getBoolean(ARG_KEEP_PEOPLE);
        // The flag decides whether the people module is part of the sorted menu.
        mMenuObjects = Config.INSTANCE.getSortedMenuWithModules(mKeepPeople);
        mChurchName = state.getString(ARG_CHURCH_NAME);
        mLogoUrl = state.getString(ARG_LOGO_URL);

        unreadMessages = KitUtils.hasUnreadMessages(getActivity());

        final RecyclerView menuRecyclerView = view.findViewById(R.id.menuRecyclerView);
        // Two columns, so for example five tiles fill rows of two, two and one.
        GridLayoutManager gridLayoutMgr = new GridLayoutManager(getActivity(), 2);
        menuRecyclerView.setLayoutManager(gridLayoutMgr);
        // The adapter is also kept in a field so the status event handlers can refresh it.
        menuRecyclerView.setAdapter(menuItemAdapter = new MenuItemAdapter(mMenuObjects, unreadMessages, getActivity()));

        TextView menuHeaderTitleTextView = view.findViewById(R.id.menuTitleTextView);
        menuHeaderTitleTextView.setTextColor(appearance.getPrimaryTextColor());
        TextView menuHeaderSubtitleTextView = view.findViewById(R.id.menuSubtitleTextView);
        menuHeaderSubtitleTextView.setText(mChurchName);
        menuHeaderSubtitleTextView.setTextColor(appearance.getSecondaryTextColor());
        view.findViewById(R.id.fullWindowLayout).setBackgroundColor(appearance.getBackgroundColor());

        ImageView logoImageView = view.findViewById(com.norrevex.ministryone.R.id.churchImage);
        ImageLoaderUtil.INSTANCE.loadImageIntoView(mLogoUrl, logoImageView, mChurchName);

        return view;
    }


    private boolean hasLogoUrl() {
        return !KitUtils.isNullOrEmptyOrWhitespace(mLogoUrl);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logging.logSaveStateEvent(TAG);
        // Saved under the argument keys, so onCreateView reads either bundle in the same way.
        outState.putBoolean(ARG_KEEP_PEOPLE, mKeepPeople);
        outState.putString(ARG_CHURCH_NAME, mChurchName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    /**
     * A nested menu reports to its parent fragment, and otherwise to the host context; either one
     * must implement the listener or the cast throws ClassCastException.
     */
    protected void onAttachToContext(Context context) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            mListener = (OnMenuItemsClickListener) parentFragment;
        } else mListener = (OnMenuItemsClickListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that a tap arriving after detach does not reach a host that is gone.
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check keeps the fragment from being registered a second time when it is started
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Dialog dialog = getDialog();
        // Without a dialog or its window, only the window setup is skipped and the event
        // registration above still stands.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        // Stretches the dialog to fill the screen in both directions, then sets the status bar
        // colour and the enter and exit animations.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setStatusBarColor(Config.INSTANCE.getAppearance().getBackgroundColorForImage());

        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
    }

    /**
     * Returning false reports the long press as not consumed by the wrapper.
     */
    private boolean menuLongClick() {
        return false;
    }

    private void exitDialog() {
        Intent intent = new Intent(getContext(), ExitActivity.class);
        startActivity(intent);
    }

    /**
     * For communicating back events to hosting activity
     */
    public interface OnMenuItemsClickListener {
        /**
         * The position is the tapped tile's adapter position, which is its index in the sorted
         * menu list.
         */
        void onMenuItemClicked(int position);
    }

    private class MenuItemAdapter extends RecyclerView.Adapter<ViewHolder> {
        private final boolean unreadMessages;
        private final List<Menu.MenuItem> mMenuObjects;
        private final Appearance appearance = Config.INSTANCE.getAppearance();
        private final Config config = Config.INSTANCE;
        /**
         * Read once when the adapter is built, so later rebinds from status events reuse this
         * value.
         */
        boolean checkinEnabled = CheckinState.getInstance().isCheckinEnabled();

        MenuItemAdapter(List<Menu.MenuItem> menuObjects, boolean unreadMessages, Context ctx) {
            this.unreadMessages = unreadMessages;
            this.mMenuObjects = menuObjects;
            //set a boolean true if Discover in list
            for (int i = 0; i < menuObjects.size(); i++) {
                Menu.MenuItem currentMenu = menuObjects.get(i);
                // The lookup can return null when no module matches the page id, and instanceof is
                // then false, so such items never set hasDiscover.
                ContentType moduleType = ProjectConfigPagesExtKt.getModuleTypeByPageIdOrNull(config.getProjectConfig(), currentMenu.getPageId());
                if (moduleType instanceof ContentType.DiscoverEvents || moduleType instanceof ContentType.DiscoverSermons){
                    hasDiscover = true;
                }
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_menu_item_grid_dialog_item, parent, false);

            return new ViewHolder(view, appearance);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            // Looked up for every bind, because the live label depends on which module the tile
            // opens.
            ContentType moduleType = ProjectConfigPagesExtKt.getModuleTypeByPageIdOrNull(config.getProjectConfig(), mMenuObjects.get(position).getPageId());

            if (position < mMenuObjects.size()) {
                holder.itemTitle.setText(mMenuObjects.get(position).getTitle());
                int blackColor = ContextCompat.getColor(holder.itemTitle.getContext(), R.color.black);
                holder.itemTitle.setTextColor(blackColor);
                holder.itemIcon.setImageResource(KitUtils.getResourceId(mMenuObjects.get(position).getIcon()));
            }

            // A Discover tile shows the live label whenever streaming is live. INVISIBLE, unlike
            // GONE, keeps the label's space, so tiles keep the same layout.
            if((moduleType instanceof ContentType.DiscoverEvents || moduleType instanceof ContentType.DiscoverSermons) && StreamingState.getInstance().isLive()) {
                holder.liveText.setVisibility(View.VISIBLE);

            } else if(!hasDiscover && moduleType instanceof ContentType.Sermons && StreamingState.getInstance().isLive()) { // Sermons shows as live only when no Discover item does
                holder.liveText.setVisibility(View.VISIBLE);
            } else { // hide
                holder.liveText.setVisibility(View.INVISIBLE);
            }

            // Only the last tile gets the unread badge; with six items that is position 5.
            if (position == mMenuObjects.size() - 1 && unreadMessages) {
                holder.badge.setVisibility(View.VISIBLE);
            } else {
                holder.badge.setVisibility(View.GONE);
            }

            // A rebound tile starts without the check-in marks.
            holder.checkmark.setVisibility(View.GONE);
            ((ViewGroup.MarginLayoutParams) holder.badge.getLayoutParams()).setMargins(0, 0, 0, 0);
            // The check-in tile is the third from last; with six items that is position 3. With
            // fewer than three items the index is negative and never matches, so no tile shows
            // check-in marks.
            if(checkinEnabled && position == mMenuObjects.size() - 3) {
                // A successful check-in shows the checkmark and hides the badge, even when the
                // unread badge was just shown on this tile.
                if (CheckedinManager.INSTANCE.hasSuccessfulCheckedInPeople()) {
                    holder.checkmark.setVisibility(View.VISIBLE);
                    holder.badge.setVisibility(View.GONE);
                } else if (CheckinState.getInstance().isLive()) {
                    holder.checkmark.setVisibility(View.GONE);
                    holder.badge.setVisibility(View.VISIBLE);
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.badge.getLayoutParams();
                    // The badge moves 2dp left through a negative left margin and rises 2dp
                    // through a bottom margin, with both values converted from dp to pixels for
                    // this context.
                    marginLayoutParams.setMargins(KitUtils.convertDpToPixel(-2, getContext()), 0, 0, KitUtils.convertDpToPixel(2, getContext()));
                } else {
                    holder.checkmark.setVisibility(View.GONE);
                    holder.badge.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the list given at construction, which is the same list
            // mMenuObjects points to.
            return mMenuObjects.size();
        }

    }

    // VIEW HOLDER
    private class ViewHolder extends RecyclerView.ViewHolder {
        final TextView itemTitle;
        final ImageView itemIcon;
        final ImageView badge;
        final ImageView checkmark;
        final View mContainer;
        final TextView liveText;

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        ViewHolder(View view, Appearance appearance) {
            super(view);
            mContainer = view;
            itemTitle = itemView.findViewById(R.id.itemTextView);
            itemIcon = itemView.findViewById(R.id.itemImageView);
            badge = itemView.findViewById(R.id.badge);
            checkmark = itemView.findViewById(R.id.checkmark);
            liveText = itemView.findViewById(R.id.live_text_view);
            // The icon is tinted with the configured action colour using SRC_ATOP, so the colour
            // replaces the icon's own colour while keeping its shape.
            itemIcon.setColorFilter(appearance.getActionColor(), PorterDuff.Mode.SRC_ATOP);

            // Attach a click listener to the entire row view
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    // Reports the holder's current adapter position, then dismisses the menu; with
                    // no listener the tap neither reports nor closes.
                    mListener.onMenuItemClicked(getAdapterPosition());
                    dismiss();
                }
            });
        }
    }

}
