// Stand-in for Twitter's kit start-up: the service can't be had here, so it keeps the
// configuration.
package unnamed;

import android.content.Context;

public class TwitterInitializer {
    static TwitterConfigBuilder config;

    public static void initialize(Context context) {
    }

    public static void configure(TwitterConfigBuilder twitterConfig) {
        config = twitterConfig;
    }
}
