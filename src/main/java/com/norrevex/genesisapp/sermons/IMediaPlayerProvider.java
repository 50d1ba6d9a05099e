package com.norrevex.genesisapp.sermons;

import android.view.View;

import com.norrevex.genesisapp.models.MediaItem;

/**
 * Plays, pauses and shares a media item for the buttons of a list card.
 */
public interface IMediaPlayerProvider {

    boolean isPlaying();

    void setPlayButtonClickListener(View pauseButton, View playButton, MediaItem mediaItem);

    void setPauseButtonClickListener(View pauseButton, View playButton);

    void setShareButtonClickListener(View shareButton, MediaItem mediaItem);
}
