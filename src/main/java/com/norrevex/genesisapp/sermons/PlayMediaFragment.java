/*
 * The attaching context must implement both OnFragmentInteractionListener and
 * GenesisConfigProvider, or the casts in onAttach throw ClassCastException. Each attach creates a
 * Volley request queue, and detach stops it and drops both references. The play and pause handlers
 * call the shared StreamingState player, then swap which of the two buttons is visible.
 */
package com.norrevex.genesisapp.sermons;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.norrevex.fmskit.interfaces.OnFragmentInteractionListener;
import com.norrevex.genesisapp.R;
import com.norrevex.genesisapp.helpers.NavigationUtil;
import com.norrevex.genesisapp.interfaces.GenesisConfigProvider;
import com.norrevex.genesisapp.models.MediaItem;
import com.norrevex.genesisapp.streaming.StreamingState;

/**
 * Base of the media screens: the host's listener and config provider, a request queue, and the
 * play, pause and share buttons working on the one player in StreamingState.
 */
public class PlayMediaFragment extends Fragment implements IMediaPlayerProvider {

    protected OnFragmentInteractionListener mListener;
    protected GenesisConfigProvider mConfigProvider;
    protected RequestQueue mRequestQueue;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mListener = (OnFragmentInteractionListener) context;
        mConfigProvider = (GenesisConfigProvider) context;
        // A new queue on each attach; subclasses send their requests through it.
        mRequestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the queue created in the matching onAttach.
        mRequestQueue.stop();
        mListener = null;
        mConfigProvider = null;
    }

    /**
     * Whether the tiled menu shows again when the navigation resumes.
     */
    protected void goBackToMenu(boolean goBack) {
        // A static field, so the setting holds app-wide until changed again.
        NavigationUtil.GO_BACK_TO_MENU = goBack;
    }

    @Override
    public boolean isPlaying() {
        // Reads the shared player, so every media screen reports the same state.
        return StreamingState.getInstance().isPlaying();
    }

    @Override
    public void setPlayButtonClickListener(View pauseButton, View playButton, MediaItem mediaItem) {
        playButton.setOnClickListener(v -> {
            // Plays the item's media URL, then shows pause and hides play.
            StreamingState.getInstance().play(mediaItem.getMediaUrl());
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        });
    }

    @Override
    public void setPauseButtonClickListener(View pauseButton, View playButton) {
        pauseButton.setOnClickListener(v -> {
            // Pauses the shared player, then shows play and hides pause.
            StreamingState.getInstance().pause();
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void setShareButtonClickListener(View shareButton, MediaItem mediaItem) {
        // Builds the share text from the item's title and media URL and hands it to the host to
        // share.
        shareButton.setOnClickListener(v -> mListener.shareMessage(
                getString(R.string.share_sermon_format_string, mediaItem.getTitle(), mediaItem.getMediaUrl())));
    }
}
