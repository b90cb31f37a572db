/*
 * Gathers the steps the tests repeat on a UnityHost: init with the agreement accepted, guest and
 * e-mail logins, verification codes read from the test server, and edited configs, images and
 * signed purchases built for the tests. Most steps drive the UI by view id through host.tap and
 * host.type and then wait with host.await for a callback of a given type. Other waits go through
 * until, which runs the host in 100 ms slices and rechecks a supplier. code, view and order all
 * rely on it, so after about 8 s code and order return null and view fails on its final find.
 */
package com.zaldelor.aplussdk;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** The steps the tests share: the game's start, logins, codes, payments and waiting. */
public final class JobSteps {
    public static final String PASSWORD = "abc12345";
    /**
     * A ready-made OK billing result for tests that answer billing calls.
     */
    public static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

    private JobSteps() {
    }

    /** A fresh install, initialised: the agreement accepted, InitSuccess received. */
    public static UnityHost start() {
        UnityHost host = new UnityHost(s -> { });
        init(host);
        return host;
    }

    /**
     * Both boxes are ticked before confirm_bt, since a confirm with one box unticked gives no
     * InitSuccess. await type 0 then waits up to 5 s for it.
     */
    public static void init(UnityHost host) {
        host.call("initWithSDKLanguage", "{\"initWithSDKLanguage\":\"en\"}");
        host.tap("check_license_img");
        host.tap("check_policy_img");
        host.tap("confirm_bt");
        host.await(0, 5000);
    }

    public static JSONObject guest(UnityHost host) {
        host.call("startLogin", "{}");
        host.tap("guest_img");
        return host.await(2, 5000);
    }

    /** Registers the e-mail on the register screen; returns the LoginSuccess payload. */
    public static JSONObject register(UnityHost host, String email) {
        host.call("startLogin", "{}");
        host.tap("register_tv");
        host.type("email_item", email);
        host.type("code_item", code(host, email));
        host.type("password_item", PASSWORD);
        host.tap("submit_tv");
        return host.await(2, 5000);
    }

    /** Taps the code row's button; returns the new code the server sent to the e-mail. */
    public static String code(UnityHost host, String email) {
        // Reads the last code before tapping, so a code left from an earlier send is not taken for
        // the new one. The supplier answers null while the code is unchanged, which keeps until
        // polling.
        String old = UnityHost.server().lastCode(email);
        host.tap("code_bt");
        return until(host, () -> {
            String code = UnityHost.server().lastCode(email);
            return Objects.equals(old, code) ? null : code;
        });
    }

    /**
     * Eight hex characters of a random UUID keep e-mails, order ids and codes from clashing
     * between tests.
     */
    public static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    public static String email() {
        return unique("u") + "@test.dev";
    }

    /** Lets the SDK run until the answer is neither null nor false (at most 8 s); returns it. */
    public static <T> T until(UnityHost host, Supplier<T> answer) {
        T value = answer.get();
        // 80 rounds of 100 ms give the 8 s limit. Both null and Boolean.FALSE count as not ready,
        // so a supplier may answer with a boolean or a value. At the limit the last answer is
        // returned, which can still be null or false.
        for (int i = 0; i < 80 && (value == null || Boolean.FALSE.equals(value)); i++) {
            host.run(100);
            value = answer.get();
        }
        return value;
    }

    public static boolean got(UnityHost host, int type) {
        // Looks at every callback the host has recorded, not only new ones, so a callback from
        // earlier in the test counts too.
        return host.callbacks.stream().anyMatch(c -> c.optInt("type") == type);
    }

    /** The view with this id once it is on screen (shown, or with shownOnly false: not gone), waiting at most 8 s. */
    public static View view(UnityHost host, String id, boolean shownOnly) {
        // find throws AssertionError while the view is absent, and turning that into null lets
        // until keep waiting. The final find returns the view or throws if it never appeared.
        until(host, () -> {
            try {
                return host.find(id, shownOnly);
            } catch (AssertionError notYet) {
                return null;
            }
        });
        return host.find(id, shownOnly);
    }

    public static String text(UnityHost host, String id) {
        return ((TextView) view(host, id, true)).getText().toString();
    }

    /** The Google account chooser's answer (null: none chosen). */
    public static Intent googleAccount(String id) {
        return id == null ? new Intent() : new Intent().putExtra("id", id).putExtra("displayName", "G").putExtra("email", id + "@example.com");
    }

    /** A small image file (png or jpg by its name) in the app's cache. */
    public static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The format follows only the name's ending. r1.png gets PNG data, while r8.gif and
        // r8.png?x=1 both get JPEG, since neither ends in png.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), name.endsWith("png") ? "png" : "jpg", file);
        return file.getAbsolutePath();
    }

    /** An Application whose assets hold the shipped apj_sdk_config.json with these keys changed. */
    public static Application withConfig(Object... keysAndValues) throws Exception {
        Application real = RuntimeEnvironment.getApplication();
        JSONObject config;
        try (InputStream in = real.getAssets().open("apj_sdk_config.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // at the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            config.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        byte[] bytes = config.toString().getBytes(StandardCharsets.UTF_8);
        File apk = new File(real.getCacheDir(), "config.apk");
        // Packs the config into a one-entry zip under assets/ so the AssetManager below can load
        // it as an asset path. A STORED entry needs its size and CRC set before putNextEntry,
        // hence the CRC32 pass.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            ZipEntry entry = new ZipEntry("assets/apj_sdk_config.json");
            CRC32 crc = new CRC32();
            crc.update(bytes);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(bytes.length);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(bytes);
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // The anonymous Application hands everything to the real one through attachBaseContext and
        // only swaps in these assets.
        return new Application() {
            {
                attachBaseContext(real);
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    public static JSONObject syncRole(UnityHost host, String roleId) {
        // Sends fixed role fields with this role id and awaits the type 16 answer.
        host.call("syncRoleInfo", "{\"gAccountId\":\"acc\",\"gServerId\":\"s1\",\"gServerName\":\"Server 1\",\"gRoleId\":\""
                + roleId + "\",\"gRoleName\":\"Hero\",\"gLevel\":\"7\"}");
        return host.await(16, 5000);
    }

    public static void buy(UnityHost host, String productId, String cpOrderId) {
        // Only productId and cpOrderId vary; the notify, refund and extra fields are sent empty.
        host.call("buyProduct", "{\"productId\":\"" + productId + "\",\"cpAccountId\":\"acc\",\"cpServerId\":\"s1\","
                + "\"cpRoleId\":\"r1\",\"cpOrderId\":\"" + cpOrderId + "\",\"cpNotifyUrl\":\"\",\"cpRefundUrl\":\"\",\"cpExtInfo\":\"\"}");
    }

    /** A paid purchase owned in the store, signed with the tests' private key; the loaded config takes its public half as googleBase64Key. */
    public static Purchase paid(String productId, String apjOrderId, String cpOrderId) throws Exception {
        String text = new JSONObject().put("orderId", "GPA." + System.nanoTime()).put("packageName", "com.zaldelor.demo")
                .put("productId", productId).put("purchaseState", 0).put("purchaseToken", "token-" + System.nanoTime())
                .put("obfuscatedProfileId", apjOrderId).put("obfuscatedAccountId", cpOrderId).put("acknowledged", false).toString();
        String key = new String(JobSteps.class.getResourceAsStream("/billing_private_key.txt").readAllBytes(), StandardCharsets.UTF_8);
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        // The key resource is Base64 PKCS#8; the MIME decoder accepts the line breaks inside it.
        RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key.trim())));
        // Rebuilds the public half from the private key's modulus and public exponent and puts it
        // in the config, so the key checked against matches this signature.
        UnityHost.config("googleBase64Key", Base64.getEncoder().encodeToString(
                rsa.generatePublic(new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())).getEncoded()));
        // Signs the exact UTF-8 JSON text with SHA1withRSA; the Purchase is built from that same
        // text and the Base64 signature.
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(privateKey);
        sig.update(text.getBytes(StandardCharsets.UTF_8));
        Purchase purchase = new Purchase(text, Base64.getEncoder().encodeToString(sig.sign()));
        BillingClient.ownedPurchases.add(purchase);
        return purchase;
    }

    public static ProductDetails details(String json) throws Exception {
        // The String constructor is called through reflection after setAccessible(true), which
        // lets it run even if it is not public.
        Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance(json);
    }

    public static ProductDetails inapp(String productId, long micros) throws Exception {
        // The price is given in micros, so 990000 stands for 0.99 USD; formattedPrice is a fixed
        // symbol.
        return details("{\"productId\":\"" + productId + "\",\"type\":\"inapp\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":"
                + micros + ",\"priceCurrencyCode\":\"USD\",\"formattedPrice\":\"$\"}}");
    }

    /** The server's last order with this APJ or CP order id, once the server has it. */
    public static Map<String, Object> order(UnityHost host, String id) {
        // Scans every order and keeps the last one matching either id, so a later order with the
        // same id wins. until returns null after 8 s if none matches.
        return until(host, () -> {
            Map<String, Object> found = null;
            for (Map<String, Object> o : UnityHost.server().orders()) {
                if (id.equals(o.get("apjOrderUUID")) || id.equals(o.get("cpOrderId"))) found = o;
            }
            return found;
        });
    }
}
