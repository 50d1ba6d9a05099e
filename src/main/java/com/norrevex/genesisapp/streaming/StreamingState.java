/*
 * A lazily created, process-wide singleton holding one MediaPlayer and the flags the streaming
 * screens read. play, pause and stopPlayer drive the player's life. play builds a player for a new
 * url and prepares it asynchronously, and the prepared listener starts it only if playing is still
 * set. pause clears playing and pauses the player once it is prepared. stopPlayer releases the
 * player and resets every playback flag. setLiveUrl derives the live flag, and setLive posts an
 * EventBus StreamStatusUpdate only when that flag flips.
 */
package com.norrevex.genesisapp.streaming;

import android.media.MediaPlayer;

import com.norrevex.genesisapp.helpers.Logging;
import com.norrevex.genesisapp.models.Config;
import com.norrevex.genesisapp.models.Events;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * The app's one media player and the live-stream flags.
 */
public class StreamingState {

    /**
     * Created on the first getInstance call and never reset afterwards.
     */
    private static StreamingState instance;

    private MediaPlayer player;
    /**
     * This is the url of the current player and is compared by play to choose between resuming and
     * replacing. stopPlayer sets it back to null.
     */
    private String mediaUrl;
    /**
     * Set only by the prepared listener. While it is false, start and pause are skipped, because
     * MediaPlayer does not accept them before preparation ends.
     */
    private boolean prepared;
    /**
     * Records that the user wants playback. play sets it before preparation finishes, and the
     * prepared listener reads it.
     */
    private boolean playing;
    /**
     * Set by a play call that gets as far as preparing and cleared by stopPlayer. StreamingService
     * checks it when it starts.
     */
    private boolean userClicked;
    private boolean live;
    private String liveUrl;
    private boolean showingProfile;
    private boolean recyclerViewRefreshing;

    /**
     * synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized StreamingState getInstance() {
        if (instance == null) {
            instance = new StreamingState();
        }
        return instance;
    }

    public boolean isLive() {
        return live;
    }

    /** Only a change is posted, as a StreamStatusUpdate. */
    public void setLive(boolean live) {
        // Equal values return without posting. For example, setLiveUrl called with two different
        // non-null urls posts only once.
        if (this.live != live) {
            this.live = live;
            EventBus.getDefault().post(new Events.StreamStatusUpdate());
        }
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    /** Live while there is a live stream url. */
    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
        // Any non-null url counts as live, and null ends it.
        setLive(liveUrl != null);
    }

    public boolean isTiledNavigation() {
        // Read from the project config on every call rather than cached here.
        return Config.INSTANCE.getProjectConfig().getSettings().getApp().getTiledNavigation();
    }

    // No church setting turns streaming off.
    public boolean isStreamingEnabled() {
        return true;
    }

    public boolean isUserClicked() {
        return userClicked;
    }

    public boolean isShowingProfile() {
        return showingProfile;
    }

    public void setShowingProfile(boolean showingProfile) {
        this.showingProfile = showingProfile;
    }

    public boolean isRecyclerViewRefreshing() {
        return recyclerViewRefreshing;
    }

    public void setRecyclerViewRefreshing(boolean recyclerViewRefreshing) {
        this.recyclerViewRefreshing = recyclerViewRefreshing;
    }

    // Also true while the media is still preparing.
    public boolean isPlaying() {
        return playing;
    }

    // The live card has no video.
    public boolean isAudioOnly() {
        // True whenever a player exists, whether prepared or not, and false after stopPlayer.
        return player != null;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /** The same url resumes where it was paused; another one replaces the player. */
    public void play(String url) {
        // A new player is built when none exists or the url differs. For example, play(a) followed
        // by play(b) releases a's player before preparing b. When a player exists, url must not be
        // null, since equals is called on it.
        if (player == null || !url.equals(mediaUrl)) {
            stopPlayer();
            mediaUrl = url;
            player = new MediaPlayer();
            player.setOnPreparedListener(mp -> {
                prepared = true;
                // A pause while preparing leaves it paused.
                if (playing) {
                    mp.start();
                }
            });
            // When the stream ends, the player is released and the flags are cleared, so the next
            // play builds a fresh player.
            player.setOnCompletionListener(mp -> stopPlayer());
            try {
                player.setDataSource(url);
                // prepareAsync returns at once, and playback begins in the prepared listener.
                player.prepareAsync();
            } catch (IOException e) {
                Logging.logException(e);
                // A failed setDataSource releases the player and returns before playing or
                // userClicked is set. StreamingService therefore sees no user start.
                stopPlayer();
                return;
            }
        } else if (prepared) {
            player.start();
        }
        playing = true;
        userClicked = true;
    }

    public void pause() {
        playing = false;
        // prepared implies player is non-null, because stopPlayer clears both together.
        if (prepared) {
            player.pause();
        }
    }

    public void stopPlayer() {
        // With no player, only the url and flags are reset.
        if (player != null) {
            player.release();
            player = null;
        }
        mediaUrl = null;
        prepared = false;
        playing = false;
        userClicked = false;
    }
}
