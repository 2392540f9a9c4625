// Stand-in for Twitter's kit configuration and its builder.
package unnamed;

import android.content.Context;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class TwitterConfigBuilder {
    public final RetryPolicy retryPolicy;
    public final TwitterAuthConfig authConfig;
    public final boolean debug;

    TwitterConfigBuilder(RetryPolicy retryPolicy, TwitterAuthConfig authConfig, boolean debug) {
        this.retryPolicy = retryPolicy;
        this.authConfig = authConfig;
        this.debug = debug;
    }

    public static class Builder {
        private RetryPolicy retryPolicy;
        private TwitterAuthConfig authConfig;
        private boolean debug;

        /**
         * The context is ignored here, unlike the Twitter Kit config builder, which throws on a
         * null context and keeps the application context.
         */
        public Builder(Context context) {
        }

        public Builder retryPolicy(RetryPolicy retryPolicy) {
            this.retryPolicy = retryPolicy;
            return this;
        }

        public Builder authConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TwitterConfigBuilder build() {
            return new TwitterConfigBuilder(retryPolicy, authConfig, debug);
        }
    }
}
