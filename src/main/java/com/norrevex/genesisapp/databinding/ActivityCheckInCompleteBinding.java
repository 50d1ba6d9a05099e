/*
 * Typed view binding for the check-in-complete layout: inflate builds the view tree from
 * activity_check_in_complete, and bind looks up each required child by id and stores it in a
 * public final field. A missing view stops bind with a NullPointerException naming that id, so a
 * constructed binding always holds non-null views. getRoot and parentLayout both give the root
 * ScrollView.
 */
package com.norrevex.genesisapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.norrevex.genesisapp.R;

public final class ActivityCheckInCompleteBinding implements ViewBinding {
    /**
     * The root of the bound tree; it must be a ScrollView, because bind casts it before the last
     * two lookups.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView badgeLabel;
    @NonNull
    public final TextView badgeNumber;
    @NonNull
    public final Button checkInMorePeople;
    @NonNull
    public final RecyclerView checkedInPeopleList;
    @NonNull
    public final ImageView checkinCheckIcon;
    @NonNull
    public final Guideline guidelineEnd;
    /**
     * The Recycler guidelines are looked up separately from the plain and Shadow guidelines, so
     * all six must exist in the layout.
     */
    @NonNull
    public final Guideline guidelineEndRecycler;
    @NonNull
    public final Guideline guidelineEndShadow;
    @NonNull
    public final Guideline guidelineStart;
    @NonNull
    public final Guideline guidelineStartRecycler;
    @NonNull
    public final Guideline guidelineStartShadow;
    @NonNull
    public final ImageButton ministryoneClose;
    /**
     * Same object as rootView, because bind assigns the cast root to both.
     */
    @NonNull
    public final ScrollView parentLayout;
    @NonNull
    public final ConstraintLayout sccrmSignInLayout;
    @NonNull
    public final TextView titleLayout;

    /**
     * Private, so only bind creates instances, after every required lookup has succeeded.
     */
    private ActivityCheckInCompleteBinding(
            @NonNull ScrollView rootView,
            @NonNull TextView badgeLabel,
            @NonNull TextView badgeNumber,
            @NonNull Button checkInMorePeople,
            @NonNull RecyclerView checkedInPeopleList,
            @NonNull ImageView checkinCheckIcon,
            @NonNull Guideline guidelineEnd,
            @NonNull Guideline guidelineEndRecycler,
            @NonNull Guideline guidelineEndShadow,
            @NonNull Guideline guidelineStart,
            @NonNull Guideline guidelineStartRecycler,
            @NonNull Guideline guidelineStartShadow,
            @NonNull ImageButton ministryoneClose,
            @NonNull ScrollView parentLayout,
            @NonNull ConstraintLayout sccrmSignInLayout,
            @NonNull TextView titleLayout
    ) {this.rootView = rootView;
        this.badgeLabel = badgeLabel;
        this.badgeNumber = badgeNumber;
        this.checkInMorePeople = checkInMorePeople;
        this.checkedInPeopleList = checkedInPeopleList;
        this.checkinCheckIcon = checkinCheckIcon;
        this.guidelineEnd = guidelineEnd;
        this.guidelineEndRecycler = guidelineEndRecycler;
        this.guidelineEndShadow = guidelineEndShadow;
        this.guidelineStart = guidelineStart;
        this.guidelineStartRecycler = guidelineStartRecycler;
        this.guidelineStartShadow = guidelineStartShadow;
        this.ministryoneClose = ministryoneClose;
        this.parentLayout = parentLayout;
        this.sccrmSignInLayout = sccrmSignInLayout;
        this.titleLayout = titleLayout;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attaching, so the root's layout params are not resolved
     * against any container.
     */
    @NonNull
    public static ActivityCheckInCompleteBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCheckInCompleteBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach; when attachToParent is true the view is added by
        // addView below, which requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_check_in_complete, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ids are resolved from three R classes: this app's, the ministryone package and the
     * ministryid kit. All lookups search the same tree under rootView.
     */
    @NonNull
    public static ActivityCheckInCompleteBinding bind(@NonNull View rootView) {
        // Look up each required view; the first missing one leaves the block and is reported.
        int id;
        // A break leaves the labeled block with id set to the lookup that returned null, and the
        // code after the block reports it.
        missingId: {
            id = com.norrevex.ministryone.R.id.badgeLabel;
            TextView badgeLabel = rootView.findViewById(id);
            if (badgeLabel == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.badgeNumber;
            TextView badgeNumber = rootView.findViewById(id);
            if (badgeNumber == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.checkInMorePeople;
            Button checkInMorePeople = rootView.findViewById(id);
            if (checkInMorePeople == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.checkedInPeopleList;
            RecyclerView checkedInPeopleList = rootView.findViewById(id);
            if (checkedInPeopleList == null) {
                break missingId;
            }

            // From this lookup through guidelineStartShadow the ids come from this app's R class.
            id = R.id.checkinCheckIcon;
            ImageView checkinCheckIcon = rootView.findViewById(id);
            if (checkinCheckIcon == null) {
                break missingId;
            }

            id = R.id.guidelineEnd;
            Guideline guidelineEnd = rootView.findViewById(id);
            if (guidelineEnd == null) {
                break missingId;
            }

            id = R.id.guidelineEndRecycler;
            Guideline guidelineEndRecycler = rootView.findViewById(id);
            if (guidelineEndRecycler == null) {
                break missingId;
            }

            id = R.id.guidelineEndShadow;
            Guideline guidelineEndShadow = rootView.findViewById(id);
            if (guidelineEndShadow == null) {
                break missingId;
            }

            id = R.id.guidelineStart;
            Guideline guidelineStart = rootView.findViewById(id);
            if (guidelineStart == null) {
                break missingId;
            }

            id = R.id.guidelineStartRecycler;
            Guideline guidelineStartRecycler = rootView.findViewById(id);
            if (guidelineStartRecycler == null) {
                break missingId;
            }

            id = R.id.guidelineStartShadow;
            Guideline guidelineStartShadow = rootView.findViewById(id);
            if (guidelineStartShadow == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.ministryone_close;
            ImageButton ministryoneClose = rootView.findViewById(id);
            if (ministryoneClose == null) {
                break missingId;
            }

            // The cast happens before the sccrmSignInLayout and titleLayout lookups. A root that
            // is not a ScrollView throws a ClassCastException here, before those two views are
            // checked.
            ScrollView parentLayout = (ScrollView) rootView;

            // This id comes from the ministryid kit's R class, so that layout id must be present
            // in the inflated tree.
            id = mb.android.kits.ministryid.R.id.sccrmSignInLayout;
            ConstraintLayout sccrmSignInLayout = rootView.findViewById(id);
            if (sccrmSignInLayout == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.title_layout;
            TextView titleLayout = rootView.findViewById(id);
            if (titleLayout == null) {
                break missingId;
            }

            // The root is cast again for the private rootView field; it is the same object as
            // parentLayout.
            return new ActivityCheckInCompleteBinding((ScrollView) rootView, badgeLabel, badgeNumber,
                    checkInMorePeople, checkedInPeopleList, checkinCheckIcon, guidelineEnd,
                    guidelineEndRecycler, guidelineEndShadow, guidelineStart, guidelineStartRecycler,
                    guidelineStartShadow, ministryoneClose, parentLayout, sccrmSignInLayout,
                    titleLayout);
        }
        // getResourceName turns the integer id into its full package:type/entry name, so the
        // exception names the missing view readably.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
