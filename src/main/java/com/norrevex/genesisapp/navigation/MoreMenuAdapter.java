/*
 * Binds the overflow menu items into rows showing their icon and title, tinted with the app's
 * appearance colours. A tap first records the item's page as the current menu id and then picks a
 * destination from the page's content type: a dedicated module activity, the current navigation
 * activity, or a fresh DrawerNavigationActivity.
 */
package com.norrevex.genesisapp.navigation;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.contact.ContactActivity;
import com.norrevex.genesisapp.discover.DiscoverActivity;
import com.norrevex.genesisapp.events.EventsActivity;
import com.norrevex.genesisapp.giving.GivingActivity;
import com.norrevex.genesisapp.helpers.KitUtils;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.ConfigKt;

import java.util.List;

import mb.android.kits.kmm.shared.config.ProjectConfigPagesExtKt;
import mb.android.kits.kmm.shared.config.menu.Menu;
import mb.android.kits.kmm.shared.config.pages.ContentType;

/**
 * Rows of the menu items after the first four; a row makes its item the current one and opens it.
 */
public class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuAdapter.ViewHolder> {
    private final Context mContext;
    private final List<Menu.MenuItem> mMenuItems;
    private final MoreFragment mFragment;
    /**
     * Read once when the adapter is built, so colour changes apply to adapters built after them.
     */
    private final Appearance appearance = Config.INSTANCE.getAppearance();

    public MoreMenuAdapter(Context context, List<Menu.MenuItem> menuItems, MoreFragment fragment) {
        mContext = context;
        mMenuItems = menuItems;
        mFragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.more_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Menu.MenuItem menuItem = mMenuItems.get(position);
        holder.title.setText(menuItem.getTitle());
        holder.title.setTextColor(appearance.getPrimaryTextColor());
        // Icons the app does not have fall back to the default menu icon.
        holder.icon.setImageResource(KitUtils.getResourceId(menuItem.getIcon()));
        // SRC_ATOP keeps the icon's shape and paints it in the menu icon colour.
        holder.icon.setColorFilter(appearance.getMenuIconColor(), PorterDuff.Mode.SRC_ATOP);
        holder.itemView.setOnClickListener(v -> openMenuItem(menuItem));
    }

    @Override
    public int getItemCount() {
        return mMenuItems.size();
    }

    // Modules with their own activity open it; any other page is shown by the navigation.
    private void openMenuItem(Menu.MenuItem menuItem) {
        // Set before any start, so the current id is already the tapped page when the destination
        // starts.
        ConfigKt.setCurrentMenuId(menuItem.getPageId());
        // Null when the page has no known type, which falls through to the navigation branches.
        ContentType type = ProjectConfigPagesExtKt.getModuleTypeByPageIdOrNull(Config.INSTANCE.getProjectConfig(), menuItem.getPageId());
        Class<?> activity;
        // Both discover types share one activity.
        if (type instanceof ContentType.DiscoverEvents || type instanceof ContentType.DiscoverSermons) {
            activity = DiscoverActivity.class;
        } else if (type instanceof ContentType.Events) {
            activity = EventsActivity.class;
        } else if (type instanceof ContentType.Giving) {
            activity = GivingActivity.class;
        } else if (type instanceof ContentType.Contact) {
            activity = ContactActivity.class;
        } else if (mFragment.getActivity() instanceof GenesisNavigationActivity) {
            ((GenesisNavigationActivity) mFragment.getActivity()).showFragmentForCurrentModule(null, false);
            // The hosting navigation shows the current module itself instead of starting a new
            // screen.
            return;
        } else {
            // From MoreActivity: a new navigation opens on the current menu item.
            mContext.startActivity(new Intent(mContext, DrawerNavigationActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        // Reached only by the four module types that picked an activity above.
        mContext.startActivity(new Intent(mContext, activity));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            // Views are found once per holder and reused on each bind.
            icon = view.findViewById(R.id.moreItemIcon);
            title = view.findViewById(R.id.moreItemTitle);
        }
    }
}
