// Stand-in for Twitter's video info: its variants and length.
package com.twitter.sdk.android.core.models;

import java.util.List;

public class VideoInfo {
    public final List<Variant> variants;
    public final long durationMillis;

    public VideoInfo(List<Variant> variants, long durationMillis) {
        this.variants = variants;
        this.durationMillis = durationMillis;
    }

    /**
     * Twitter's variant also carries bitrate and url.
     */
    public static class Variant {
        public final String contentType;

        public Variant(String contentType) {
            this.contentType = contentType;
        }
    }
}
