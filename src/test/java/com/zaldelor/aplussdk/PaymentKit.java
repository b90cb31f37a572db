package com.zaldelor.aplussdk;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zaldelor.aplussdk.base.common.APJLocalUtil;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

public final class PaymentKit {
    public static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    private PaymentKit() {
    }

    // A fresh install on a device of its own (UnityHost keeps the SDK's stored preferences), logged in as a guest
    public static UnityHost start() {
        UnityHost host = new UnityHost(s -> {});
        uninstall();
        APJLocalUtil.saveGlobalString("Android_Id_Key", UUID.randomUUID().toString());
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.tap("check_license_img");
        host.tap("check_policy_img");
        host.tap("confirm_bt");
        host.await(0, 5000);
        host.call("startLogin", "{}");
        host.tap("guest_img");
        host.await(2, 5000);
        return host;
    }

    // Clears what the SDK stored, so that no later test runs on this test's device and account
    public static void uninstall() {
        try {
            Field f = APJLocalUtil.class.getDeclaredField("allPreferences");
            f.setAccessible(true);
            ((SharedPreferences) f.get(null)).edit().clear().commit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject syncRole(UnityHost host, String roleId) {
        host.call("syncRoleInfo", "{\"gAccountId\":\"acc\",\"gServerId\":\"s1\",\"gServerName\":\"Server 1\",\"gRoleId\":\""
                + roleId + "\",\"gRoleName\":\"Hero\",\"gLevel\":\"7\"}");
        return host.await(16, 5000);
    }

    public static void buy(UnityHost host, String productId, String cpOrderId) {
        host.call("buyProduct", "{\"productId\":\"" + productId + "\",\"cpAccountId\":\"acc\",\"cpServerId\":\"s1\","
                + "\"cpRoleId\":\"r1\",\"cpOrderId\":\"" + cpOrderId + "\",\"cpNotifyUrl\":\"\",\"cpRefundUrl\":\"\",\"cpExtInfo\":\"\"}");
    }

    // A paid purchase owned in the store, signed with the private half of the configured googleBase64Key
    public static Purchase paid(String productId, String apjOrderId, String cpOrderId) throws Exception {
        JSONObject json = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("packageName", "com.zaldelor.demo")
                .put("productId", productId).put("purchaseState", 0).put("purchaseToken", "token-" + System.nanoTime())
                .put("obfuscatedProfileId", apjOrderId).put("obfuscatedAccountId", cpOrderId).put("acknowledged", false);
        String text = json.toString();
        String key = new String(PaymentKit.class.getResourceAsStream("/billing_private_key.txt").readAllBytes(), StandardCharsets.UTF_8);
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key.trim()))));
        sig.update(text.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(text, Base64.getEncoder().encodeToString(sig.sign()));
        BillingClient.ownedPurchases.add(purchase);
        return purchase;
    }

    public static ProductDetails details(String json) throws Exception {
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(json);
    }

    public static ProductDetails inapp(String productId, long micros) throws Exception {
        return details("{\"productId\":\"" + productId + "\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":"
                + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$\"}}");
    }

    public static Map<String, Object> order(String id) {
        Map<String, Object> found = null;
        for (Map<String, Object> o : UnityHost.server().orders()) {
            if (id.equals(o.get("apjOrderUUID")) || id.equals(o.get("cpOrderId"))) found = o;
        }
        return found;
    }
}
