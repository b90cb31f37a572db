// Stand-in for Play Integrity's IntegrityManagerFactory (no Play Store on this machine). The token is URL-safe base64
// (no padding) of {"nonce":<request nonce>,"packageName":<app package>,"timestampMillis":<now>}. A request without a nonce
// fails.
package com.google.android.play.core.integrity;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * In Play Integrity the token is an encrypted, signed value issued by Google's servers, and the
 * request completes later; this stub builds readable, unsigned JSON on the device and returns an
 * already completed Task.
 */
public final class IntegrityManagerFactory {
    private static final String TAG = "IntegrityStandIn";

    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        String packageName = context.getPackageName();
        return request -> {
            String nonce = request.nonce();
            if (nonce == null || nonce.isEmpty()) {
                Log.d(TAG, "requestIntegrityToken without a nonce");
                return Tasks.forException(new IllegalArgumentException("Nonce is not set."));
            }
            try {
                JSONObject payload = new JSONObject()
                    .put("nonce", nonce)
                    .put("packageName", packageName)
                    .put("timestampMillis", System.currentTimeMillis());
                String token = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                Log.d(TAG, "requestIntegrityToken: " + payload);
                return Tasks.forResult(new IntegrityTokenResponse(token));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        };
    }
}
