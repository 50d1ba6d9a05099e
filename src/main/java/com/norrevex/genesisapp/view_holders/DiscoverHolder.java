/*
 * RecyclerView holder for the Discover list. It looks up every view once in the constructor and
 * applies the Appearance colours shared by all card kinds. Each bind method records its card's
 * ViewType in type and fills only the views that card uses. bindStream fills nothing. The
 * container, share button and play and pause buttons are public for use outside the holder.
 */
package com.norrevex.genesisapp.view_holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.discover.MyDiscoverRecyclerViewAdapter;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.MediaItem;
import com.squareup.picasso.Picasso;

/**
 * One Discover card: an event row, the featured sermon card or the live stream card. Views a
 * layout lacks stay null.
 */
public class DiscoverHolder extends RecyclerView.ViewHolder {

    /**
     * The constructor uses container and titleTextView, so every layout given to this holder must
     * contain both. The other views may be null.
     */
    public final View mContainer;
    public final ImageButton mShareImageButton;
    public final FloatingActionButton mPlayFAB;
    public final FloatingActionButton mPauseFAB;
    // Set by the bind call, for the adapter's onViewRecycled.
    public MyDiscoverRecyclerViewAdapter.ViewType type;

    /**
     * Kept for the bind calls, which take the action colour, the share drawable and the image
     * background colour from it.
     */
    private final Appearance mAppearance;
    private final TextView mTypeTextView;
    private final TextView mTitleTextView;
    private final TextView mDateTextView;
    private final ImageView mImageView;

    public DiscoverHolder(View view, Appearance appearance) {
        super(view);
        mAppearance = appearance;
        mContainer = view.findViewById(R.id.container);
        mShareImageButton = view.findViewById(R.id.shareImageButton);
        mPlayFAB = view.findViewById(R.id.playFAB);
        mPauseFAB = view.findViewById(R.id.pauseFAB);
        mTypeTextView = view.findViewById(R.id.typeTextView);
        mTitleTextView = view.findViewById(R.id.titleTextView);
        mDateTextView = view.findViewById(R.id.dateTextView);
        mImageView = view.findViewById(R.id.imageView);
        mContainer.setBackgroundColor(appearance.getBackgroundColor());
        mTitleTextView.setTextColor(appearance.getTextColor());
    }

    /**
     * Only the type is recorded. The stream card's views keep the colours the constructor set.
     */
    public void bindStream() {
        type = MyDiscoverRecyclerViewAdapter.ViewType.Stream;
    }

    /**
     * A row layout must contain typeTextView, dateTextView and shareImageButton, because each is
     * dereferenced here.
     */
    public void bind(PreviewForm form, String moduleName, Context context) {
        type = MyDiscoverRecyclerViewAdapter.ViewType.Row;
        mTypeTextView.setText(moduleName);
        mTypeTextView.setTextColor(mAppearance.getActionColor());
        mTitleTextView.setText(form.getName());
        // The date text is shown exactly as the form gives it, with no formatting here.
        mDateTextView.setText(form.getDate());
        mShareImageButton.setImageDrawable(mAppearance.getShareButtonDrawable());
    }

    /**
     * A featured layout must also contain imageView. Its background colour shows behind the image
     * while Picasso loads it asynchronously.
     */
    public void bindFeatured(MediaItem sermon, String featuredType, Context context) {
        type = MyDiscoverRecyclerViewAdapter.ViewType.Featured;
        mTypeTextView.setText(featuredType);
        mTypeTextView.setTextColor(mAppearance.getActionColor());
        mTitleTextView.setText(sermon.getTitle());
        mShareImageButton.setImageDrawable(mAppearance.getShareButtonDrawable());
        mImageView.setBackgroundColor(mAppearance.getBackgroundColorForImage());
        Picasso.with(context).load(sermon.getImageUrl()).into(mImageView);
    }
}
