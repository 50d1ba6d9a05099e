package com.norrevex.genesisapp.models;

/**
 * Anything the media screens can be handed as a tapped item; MediaItem is the one kind there is.
 */
public interface IMediaObject {
}
