// Stand-in for Twitter's tweet entities: their media.
package unnamed;

import com.twitter.sdk.android.core.models.MediaEntity;

import java.util.List;

public class TweetEntities {
    public final List<MediaEntity> media;

    public TweetEntities(List<MediaEntity> media) {
        this.media = media;
    }
}
