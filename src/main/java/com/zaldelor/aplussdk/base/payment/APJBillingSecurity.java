package com.zaldelor.aplussdk.base.payment;

import android.text.TextUtils;
import android.util.Base64;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Local check of a Google Play purchase: the purchase JSON must carry a valid SHA1withRSA signature
 * of the app's public key.
 */
public class APJBillingSecurity {

    /**
     * False when any argument is empty, the key is not a Base64 X.509 RSA key, or the signature
     * does not match. Every product id is checked the same way.
     */
    public static boolean verifyPurchase(String productId, String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(base64PublicKey)
                || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            APJDeviceUtil.print("verifyPurchase: empty argument, productId = " + productId);
            return false;
        }
        PublicKey key;
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (Exception e) {
            APJDeviceUtil.print("verifyPurchase: invalid public key, " + e);
            return false;
        }
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
            APJDeviceUtil.print("verifyPurchase: signature does not match, productId = " + productId);
        } catch (Exception e) {
            APJDeviceUtil.print("verifyPurchase: signature check failed, productId = " + productId + ", " + e);
        }
        return false;
    }
}
