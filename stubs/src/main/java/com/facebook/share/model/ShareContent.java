// Stand-in for the Facebook SDK's ShareContent (no Facebook on this machine).
package com.facebook.share.model;

import android.net.Uri;

/**
 * Keeps only the content URL; the SDK class also keeps hashtag and ref.
 */
public abstract class ShareContent<M extends ShareContent<M, B>, B extends ShareContent.Builder<M, B>> {
    private final Uri contentUrl;

    protected ShareContent(Builder<M, B> builder) {
        this.contentUrl = builder.contentUrl;
    }

    public Uri getContentUrl() {
        return contentUrl;
    }

    public abstract static class Builder<M extends ShareContent<M, B>, B extends Builder<M, B>> {
        private Uri contentUrl;

        @SuppressWarnings("unchecked")
        public B setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return (B) this;
        }

        public abstract M build();
    }
}
