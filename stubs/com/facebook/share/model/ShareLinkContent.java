// Stand-in for Facebook's shared link: a link and a quote, built with its builder a
// (a(Uri) sets the link, f(String) the quote, a() builds).
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    public final Uri contentUrl;
    public final String quote;

    ShareLinkContent(Uri contentUrl, String quote) {
        this.contentUrl = contentUrl;
        this.quote = quote;
    }

    public static class a {
        private Uri contentUrl;
        private String quote;

        public a a(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public a f(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent a() {
            return new ShareLinkContent(contentUrl, quote);
        }
    }
}
