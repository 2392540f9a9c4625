// Stand-in for Facebook's shared link: a link and a quote, built with its Builder.
package com.facebook.share.model;

import android.net.Uri;

/**
 * Fields are public here, while the real class offers getContentUrl and getQuote.
 */
public class ShareLinkContent {
    public final Uri contentUrl;
    public final String quote;

    ShareLinkContent(Uri contentUrl, String quote) {
        this.contentUrl = contentUrl;
        this.quote = quote;
    }

    public static class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(contentUrl, quote);
        }
    }
}
