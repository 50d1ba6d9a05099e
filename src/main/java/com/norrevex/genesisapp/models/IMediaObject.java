package com.norrevex.genesisapp.models;

/**
 * A tapped item of the media screens (MediaItem).
 */
public interface IMediaObject {
}
