/*
 * Picks media out of a Tweet, whose entities and extendedEntities lists may each be null.
 * getAllMedia() merges both lists, entities first, and the finders search that merged list. The
 * type helpers sort entities into photos and videos, where animated GIFs count as video, and
 * getPlayableVariant() picks the first format the device can play.
 */
package unnamed;

import android.os.Build;

import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.VideoInfo;

import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {
    public static MediaEntity findLastPhoto(Tweet tweet) {
        List<MediaEntity> mediaEntities = getAllMedia(tweet);
        // Walking backwards returns the last photo, so a photo in extendedEntities wins over one
        // in entities.
        for (int idx = mediaEntities.size() - 1; idx >= 0; idx--) {
            MediaEntity mediaEntity = mediaEntities.get(idx);
            if (mediaEntity.type != null && isPhoto(mediaEntity)) {
                return mediaEntity;
            }
        }
        return null;
    }

    public static List<MediaEntity> getPhotos(Tweet tweet) {
        List<MediaEntity> results = new ArrayList<>();
        // Unlike the finders, only extendedEntities is read here, and photos keep their list
        // order.
        final TweetEntities entities = tweet.extendedEntities;
        if (entities != null && entities.media != null && entities.media.size() > 0) {
            for (int idx = 0; idx <= entities.media.size() - 1; idx++) {
                MediaEntity mediaEntity = entities.media.get(idx);
                if (mediaEntity.type != null && isPhoto(mediaEntity)) {
                    results.add(mediaEntity);
                }
            }
        }
        return results;
    }

    public static boolean hasPhoto(Tweet tweet) {
        return findLastPhoto(tweet) != null;
    }

    public static MediaEntity findFirstVideo(Tweet tweet) {
        // Walks forwards, so a video in entities wins over one in extendedEntities.
        for (MediaEntity mediaEntity : getAllMedia(tweet)) {
            if (mediaEntity.type != null && isVideo(mediaEntity)) {
                return mediaEntity;
            }
        }
        return null;
    }

    public static boolean hasVideo(Tweet tweet) {
        MediaEntity mediaEntity = findFirstVideo(tweet);
        // A video counts only if it has a playable variant.
        return mediaEntity != null && getPlayableVariant(mediaEntity) != null;
    }

    public static boolean isPhoto(MediaEntity mediaEntity) {
        return "photo".equals(mediaEntity.type);
    }

    public static boolean isVideo(MediaEntity mediaEntity) {
        return "video".equals(mediaEntity.type)
                || "animated_gif".equals(mediaEntity.type);
    }

    public static VideoInfo.Variant getPlayableVariant(MediaEntity mediaEntity) {
        // Assumes videoInfo and its variants are non-null; the first playable variant in list
        // order is returned.
        for (VideoInfo.Variant variant : mediaEntity.videoInfo.variants) {
            if (isPlayableVariant(variant))
                return variant;
        }
        return null;
    }

    public static boolean isAutoplayable(MediaEntity mediaEntity) {
        // && binds tighter than ||: a GIF always autoplays, while a video autoplays only under
        // 6500 ms, so 6000 ms is true and 7000 ms is false.
        return "animated_gif".equals(mediaEntity.type) ||
                "video".equals(mediaEntity.type)
                        && mediaEntity.videoInfo.durationMillis < 6500;
    }

    public static boolean isNotGif(MediaEntity mediaEntity) {
        return !"animated_gif".equals(mediaEntity.type);
    }

    static boolean isPlayableVariant(VideoInfo.Variant variant) {
        // HLS playlists are accepted only on Lollipop (API 21) and later; MP4 is accepted on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && "application/x-mpegURL".equals(variant.contentType)) {
            return true;
        }
        if ("video/mp4".equals(variant.contentType)) {
            return true;
        }
        return false;
    }

    static List<MediaEntity> getAllMedia(Tweet tweet) {
        // Media present in both lists appears twice, since no duplicates are removed.
        List<MediaEntity> mediaEntities = new ArrayList<>();
        if (tweet.entities != null && tweet.entities.media != null) {
            mediaEntities.addAll(tweet.entities.media);
        }
        if (tweet.extendedEntities != null && tweet.extendedEntities.media != null) {
            mediaEntities.addAll(tweet.extendedEntities.media);
        }
        return mediaEntities;
    }
}
