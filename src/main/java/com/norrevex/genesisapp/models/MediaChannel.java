package com.norrevex.genesisapp.models;

import java.util.List;

/**
 * One media channel of the media service, its sermons newest first.
 */
public class MediaChannel {

    private final List<MediaItem> items;
    // The featured id asked for, or null.
    private String featured;

    public MediaChannel(List<MediaItem> items) {
        this.items = items;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }
}
