package com.norrevex.genesisapp.models;

import java.util.List;

/**
 * One media channel of the media service, its sermons newest first.
 */
public class MediaChannel {

    private final List<MediaItem> items;
    // The live stream's url while the church streams, else null.
    private final String liveStreamUrl;
    // The featured id asked for, or null.
    private String featured;

    public MediaChannel(List<MediaItem> items, String liveStreamUrl) {
        this.items = items;
        this.liveStreamUrl = liveStreamUrl;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }
}
