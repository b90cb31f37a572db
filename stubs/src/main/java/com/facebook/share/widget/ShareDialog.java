// Stand-in for the Facebook SDK's ShareDialog (no Facebook app on this machine): checks the content the way the real dialog
// validates it, records each share and reports to the registered callback on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {
    private static final String TAG = "ShareDialog";

    public enum Mode {
        AUTOMATIC,
        NATIVE,
        WEB,
        FEED
    }

    // One shown content: kind "link" or "photo", the link url (link only), the photo count (photo only), and whether
    // it was accepted.
    public static final class Share {
        public final String kind;
        public final String url;
        public final int photoCount;
        public final boolean success;

        Share(String kind, String url, int photoCount, boolean success) {
            this.kind = kind;
            this.url = url;
            this.photoCount = photoCount;
            this.success = success;
        }

        @Override
        public String toString() {
            return "Share{" + kind + ", url=" + url + ", photos=" + photoCount + ", success=" + success + "}";
        }
    }

    // Every content shown, in order.
    public static final List<Share> shares = Collections.synchronizedList(new ArrayList<>());

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        // The stand-in opens no screen over the activity.
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent<?, ?> content, Mode mode) {
        String kind = "unknown";
        String url = null;
        int photoCount = 0;
        String error = null;
        if (content instanceof ShareLinkContent) {
            kind = "link";
            url = content.getContentUrl() == null ? null : content.getContentUrl().toString();
            if (url == null) error = "Must specify a link URL to share";
        } else if (content instanceof SharePhotoContent) {
            kind = "photo";
            List<SharePhoto> photos = ((SharePhotoContent) content).getPhotos();
            photoCount = photos.size();
            if (photoCount == 0) error = "Must specify at least one Photo in SharePhotoContent.";
            for (SharePhoto photo : photos) {
                if (photo.getBitmap() == null) error = "Cannot share a photo without a bitmap";
            }
        } else {
            error = "Unsupported share content: " + content;
        }

        Share share = new Share(kind, url, photoCount, error == null);
        shares.add(share);
        Log.i(TAG, "show " + mode + " " + share + (error == null ? "" : " error: " + error));

        final FacebookCallback<Sharer.Result> cb = callback;
        if (cb == null) return;
        final String postId = FacebookSdk.getApplicationId() + "_" + shares.size();
        final String message = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (message == null) {
                cb.onSuccess(new Sharer.Result(postId));
            } else {
                cb.onError(new FacebookException(message));
            }
        });
    }
}
