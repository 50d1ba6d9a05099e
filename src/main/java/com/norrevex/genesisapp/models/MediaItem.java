/*
 * A Parcelable sermon entry of a media channel, so it can travel in an intent, such as the
 * tapped-item extra. Its five strings are written to and read from the parcel in one fixed order.
 */
package com.norrevex.genesisapp.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One sermon of a media channel; imageUrl is null when it has no image.
 */
public class MediaItem implements IMediaObject, Parcelable {

    private final String title;
    private final String date;
    private final String description;
    private final String imageUrl;
    private final String mediaUrl;

    public MediaItem(String title, String date, String description, String imageUrl, String mediaUrl) {
        this.title = title;
        this.date = date;
        this.description = description;
        this.imageUrl = imageUrl;
        this.mediaUrl = mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the reads in createFromParcel, or fields swap; writeString accepts
        // null, so a missing imageUrl comes back null.
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(mediaUrl);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the five reads fill title, date,
            // description, imageUrl, mediaUrl in write order.
            return new MediaItem(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };
}
