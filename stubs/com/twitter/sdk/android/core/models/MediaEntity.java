// Stand-in for Twitter's media entity of a tweet: its type and video info.
package com.twitter.sdk.android.core.models;

public class MediaEntity {
    public final String type;
    public final VideoInfo videoInfo;

    public MediaEntity(String type, VideoInfo videoInfo) {
        this.type = type;
        this.videoInfo = videoInfo;
    }
}
