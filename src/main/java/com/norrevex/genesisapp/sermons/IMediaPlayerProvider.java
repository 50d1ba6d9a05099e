package com.norrevex.genesisapp.sermons;

import android.view.View;

import com.norrevex.genesisapp.models.MediaItem;

/**
 * Play, pause and share buttons of a media card.
 */
public interface IMediaPlayerProvider {

    boolean isPlaying();

    void setPlayButtonClickListener(View pauseButton, View playButton, MediaItem mediaItem);

    void setPauseButtonClickListener(View pauseButton, View playButton);

    void setShareButtonClickListener(View shareButton, MediaItem mediaItem);
}
