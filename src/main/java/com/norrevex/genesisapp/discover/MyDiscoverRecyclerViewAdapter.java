/*
 * Lays out the discover list as an optional live stream card, an optional featured sermon card,
 * then one row per event form; positions shift by whether StreamingState reports live and whether
 * a featured sermon is set. The fragment supplies data through setEvents and setFeaturedSermon
 * before notifying. Row and share taps go back to the GenesisOnSelectItemListener, while play,
 * pause and share on the stream and featured cards are wired through the IMediaPlayerProvider.
 * Recycling the stream card decides whether playback moves to StreamingService or the player
 * stops.
 */
package com.norrevex.genesisapp.discover;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.fmskit.models.PreviewForm;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.interfaces.GenesisOnSelectItemListener;
import com.norrevex.genesisapp.models.Appearance;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.MediaItem;
import com.norrevex.genesisapp.sermons.IMediaPlayerProvider;
import com.norrevex.genesisapp.streaming.StreamingService;
import com.norrevex.genesisapp.streaming.StreamingState;
import com.norrevex.genesisapp.view_holders.DiscoverHolder;

import java.util.ArrayList;
import java.util.List;

public class MyDiscoverRecyclerViewAdapter extends RecyclerView.Adapter<DiscoverHolder> {

    private Context mContext;
    private MediaItem mFeaturedSermon;
    private List<PreviewForm> mEvents = new ArrayList<>();
    private IMediaPlayerProvider mMPProvider;
    private final GenesisOnSelectItemListener mListener;
    private String mListModuleName;
    private String mFeaturedType;
    private final Appearance appearance;

    /**
     * Each constant's ordinal is the int view type used by getItemViewType and onCreateViewHolder.
     */
    public enum ViewType {
        Stream,
        Featured, 
        Row
    }

    MyDiscoverRecyclerViewAdapter(IMediaPlayerProvider MPProvider,
                                  GenesisOnSelectItemListener listener,
                                  Context context) {
        appearance = Config.INSTANCE.getAppearance();
        mContext = context;
        mMPProvider = MPProvider;
        mListener = listener;
    }

    void setEvents(List<PreviewForm> objects, String moduleName) {
        // Null becomes an empty list, so getItemCount and row binding never meet a null list.
        if (objects != null) {
            mEvents = objects;
        } else {
            mEvents = new ArrayList<>();
        }
        mListModuleName = moduleName;
    }

    void setFeaturedSermon(MediaItem sermon, String featuredType){
        mFeaturedSermon = sermon;
        mFeaturedType = featuredType;
    }

    @Override
    public int getItemViewType(int position) {
        // The stream card takes position 0 whenever live; the featured card follows it.
        if(StreamingState.getInstance().isLive() && position == 0) {
            return MyDiscoverRecyclerViewAdapter.ViewType.Stream.ordinal();
        }

        if(shouldShowFeaturedSermonView(position)){
            return MyDiscoverRecyclerViewAdapter.ViewType.Featured.ordinal();
        }
        else{
            return MyDiscoverRecyclerViewAdapter.ViewType.Row.ordinal();
        }
    }

    private boolean shouldShowFeaturedSermonView(int position){
        if ( mFeaturedSermon != null){
            // The featured card sits at 1 when live, otherwise at 0, and only when a sermon is
            // set.
            if (position == (StreamingState.getInstance().isLive() ? 1 : 0)){
                return true;
            }
        }
        return false;
    }

    @Override
    public DiscoverHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layout = (viewType == MyDiscoverRecyclerViewAdapter.ViewType.Featured.ordinal())
                ? R.layout.featured_item_layout_card : R.layout.discover_event_list_item;

        // The stream check is applied last and overrides the layout; Row keeps the event list item
        // layout.
        layout = (viewType == ViewType.Stream.ordinal()) ? R.layout.live_stream_layout_card : layout;

        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new DiscoverHolder(view, appearance);
    }

    @Override
    public void onBindViewHolder(final DiscoverHolder holder, int position) {
        if (getItemViewType(position) == MyDiscoverRecyclerViewAdapter.ViewType.Stream.ordinal()) {
            // The stream service is stopped, then the card binds a player to a MediaItem built
            // only from the live URL.
            StreamingService.StopStreamService(mContext);
            holder.bindStream();
            bindPlayer(holder, new MediaItem(null, null, null, null, StreamingState.getInstance().getLiveUrl()));
            return;
        } else if (getItemViewType(position) == ViewType.Row.ordinal()) {
            // Steps past the live stream card and the featured card so the first row maps to event 0.
            position = position - (StreamingState.getInstance().isLive() ? 1 : 0) - (mFeaturedSermon != null ? 1 : 0);

            // Positions beyond the event list bind nothing.
            if (mEvents.size() > position) {
                final PreviewForm tappedItem = mEvents.get(position);

                holder.bind(tappedItem, mListModuleName, mContext);

                // Setup tap listener
                holder.mContainer.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onSelectItemPressed(tappedItem);
                    }
                });

                holder.mShareImageButton.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onShareItemPressed(tappedItem);
                    }
                });
            }
        } else{
            holder.bindFeatured(mFeaturedSermon, mFeaturedType, mContext);
            holder.itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelectMediaItem(mFeaturedSermon);
                }
            });

            bindPlayer(holder, mFeaturedSermon);
            mMPProvider.setShareButtonClickListener(holder.mShareImageButton, mFeaturedSermon);

        }

    }

    /**
     * The featured and live cards play their media through the provider.
     */
    private void bindPlayer(DiscoverHolder holder, MediaItem media) {
        // The buttons follow the provider's overall playing state, not whether this particular
        // media is the one playing.
        if (mMPProvider.isPlaying()) {
            holder.mPauseFAB.setVisibility(View.VISIBLE);
            holder.mPlayFAB.setVisibility(View.GONE);
        } else {
            holder.mPauseFAB.setVisibility(View.GONE);
            holder.mPlayFAB.setVisibility(View.VISIBLE);
        }

        mMPProvider.setPlayButtonClickListener(holder.mPauseFAB, holder.mPlayFAB, media);
        mMPProvider.setPauseButtonClickListener(holder.mPauseFAB, holder.mPlayFAB);
    }

    public void onViewRecycled(DiscoverHolder holder) {
        // When the user clicked an audio-only stream, the service starts and the early return
        // leaves the refresh flag set. Otherwise the service starts only if a player exists and no
        // fragment refresh is running; if not, the player stops. The refresh flag is then cleared.
        if(holder.type == ViewType.Stream){
            if(StreamingState.getInstance().isUserClicked() && StreamingState.getInstance().isAudioOnly()){
                StreamingService.StartStreamService(mContext);
                return;
            } else if(StreamingState.getInstance().isUserClicked() && StreamingState.getInstance().getPlayer() != null
                    && !StreamingState.getInstance().isRecyclerViewRefreshing()) {
                StreamingService.StartStreamService(mContext);
            } else {
                StreamingState.getInstance().stopPlayer();
            }
                StreamingState.getInstance().setRecyclerViewRefreshing(false);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewDetachedFromWindow(DiscoverHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemCount() {
        // For example, 3 events, a featured sermon and live give 5 items: 0 stream, 1 featured,
        // 2–4 events 0–2.
        int count = mEvents.size();
        if(mFeaturedSermon != null){
            count++;
        }

        if (StreamingState.getInstance().isLive()) {
            count++;
        }
        return count;
    }

    /**
     * Called on stream status events; notifyDataSetChanged recomputes the count and view types,
     * adding or removing the stream card.
     */
    void onLiveStatusChange() {

        // Check live stream status
        //   Check if should show or remove live stream view from the table
        if (!StreamingState.getInstance().isLive()) {
            // Stop any playing stream when the live view is removed
            StreamingState.getInstance().stopPlayer();
        }
        notifyDataSetChanged();
    }
}
