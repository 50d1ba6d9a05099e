/*
 * Typed view binding for the check-in layout: inflate builds the view tree from activity_check_in,
 * and bind looks up each required child by id and keeps it in a public final field. bind throws a
 * NullPointerException naming the first missing id, so a binding object exists only when every
 * lookup succeeded. getRoot and scrollParent both give the root ScrollView.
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
import androidx.viewbinding.ViewBinding;

import com.norrevex.genesisapp.R;

public final class ActivityCheckInBinding implements ViewBinding {
    /**
     * The root of the bound tree; bind casts it to ScrollView, so the layout must have a
     * ScrollView at its top.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView checkInTitle;
    @NonNull
    public final ImageView churchIcon;
    @NonNull
    public final TextView description;
    @NonNull
    public final Guideline guidelineEnd;
    @NonNull
    public final Guideline guidelineEndShadow;
    @NonNull
    public final Guideline guidelineStart;
    @NonNull
    public final Guideline guidelineStartShadow;
    @NonNull
    public final Button largeCloseButton;
    @NonNull
    public final TextView laterText;
    @NonNull
    public final ImageButton ministryoneClose;
    @NonNull
    public final TextView notActiveTitle;
    @NonNull
    public final ImageView pinIcon;
    @NonNull
    public final ConstraintLayout sccrmCheckInLayout;
    /**
     * Same object as rootView, because bind passes the cast root for both arguments.
     */
    @NonNull
    public final ScrollView scrollParent;

    /**
     * Private, so instances come only from bind, which has already checked that every looked-up
     * view is non-null.
     */
    private ActivityCheckInBinding(
            @NonNull ScrollView rootView,
            @NonNull TextView checkInTitle,
            @NonNull ImageView churchIcon,
            @NonNull TextView description,
            @NonNull Guideline guidelineEnd,
            @NonNull Guideline guidelineEndShadow,
            @NonNull Guideline guidelineStart,
            @NonNull Guideline guidelineStartShadow,
            @NonNull Button largeCloseButton,
            @NonNull TextView laterText,
            @NonNull ImageButton ministryoneClose,
            @NonNull TextView notActiveTitle,
            @NonNull ImageView pinIcon,
            @NonNull ConstraintLayout sccrmCheckInLayout,
            @NonNull ScrollView scrollParent
    ) {this.rootView = rootView;
        this.checkInTitle = checkInTitle;
        this.churchIcon = churchIcon;
        this.description = description;
        this.guidelineEnd = guidelineEnd;
        this.guidelineEndShadow = guidelineEndShadow;
        this.guidelineStart = guidelineStart;
        this.guidelineStartShadow = guidelineStartShadow;
        this.largeCloseButton = largeCloseButton;
        this.laterText = laterText;
        this.ministryoneClose = ministryoneClose;
        this.notActiveTitle = notActiveTitle;
        this.pinIcon = pinIcon;
        this.sccrmCheckInLayout = sccrmCheckInLayout;
        this.scrollParent = scrollParent;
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
    public static ActivityCheckInBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCheckInBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the view itself; the parent, when given, only supplies
        // layout params. Attaching is done by addView below, which needs a non-null parent
        // whenever attachToParent is true.
        View root = inflater.inflate(R.layout.activity_check_in, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCheckInBinding bind(@NonNull View rootView) {
        // Look up each required view; the first missing one leaves the block and is reported.
        int id;
        // The labeled block works as a jump: a break skips the return and falls through to the
        // error path, with id still holding the failed lookup.
        missingId: {
            // The ids come from more than one R class. Each lookup uses the class that defines
            // that id, and all of them search the same view tree under rootView.
            id = com.norrevex.ministryone.R.id.checkInTitle;
            TextView checkInTitle = rootView.findViewById(id);
            if (checkInTitle == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.churchIcon;
            ImageView churchIcon = rootView.findViewById(id);
            if (churchIcon == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.description;
            TextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            // Guideline ids here come from this app's own R class, unlike the surrounding view
            // ids.
            id = R.id.guidelineEnd;
            Guideline guidelineEnd = rootView.findViewById(id);
            if (guidelineEnd == null) {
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

            id = R.id.guidelineStartShadow;
            Guideline guidelineStartShadow = rootView.findViewById(id);
            if (guidelineStartShadow == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.large_close_button;
            Button largeCloseButton = rootView.findViewById(id);
            if (largeCloseButton == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.laterText;
            TextView laterText = rootView.findViewById(id);
            if (laterText == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.ministryone_close;
            ImageButton ministryoneClose = rootView.findViewById(id);
            if (ministryoneClose == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.not_active_title;
            TextView notActiveTitle = rootView.findViewById(id);
            if (notActiveTitle == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.pin_icon;
            ImageView pinIcon = rootView.findViewById(id);
            if (pinIcon == null) {
                break missingId;
            }

            id = com.norrevex.ministryone.R.id.sccrmCheckInLayout;
            ConstraintLayout sccrmCheckInLayout = rootView.findViewById(id);
            if (sccrmCheckInLayout == null) {
                break missingId;
            }

            // The root itself serves as scrollParent. A root that is not a ScrollView fails here
            // with a ClassCastException instead of the missing-view error.
            ScrollView scrollParent = (ScrollView) rootView;

            return new ActivityCheckInBinding((ScrollView) rootView, checkInTitle, churchIcon,
                    description, guidelineEnd, guidelineEndShadow, guidelineStart,
                    guidelineStartShadow, largeCloseButton, laterText, ministryoneClose,
                    notActiveTitle, pinIcon, sccrmCheckInLayout, scrollParent);
        }
        // getResourceName turns the numeric id into its full package:type/entry name, so a missing
        // checkInTitle is reported by that readable name instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
