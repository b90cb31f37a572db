/*
 * Provides static string helpers for the SDK: blank checks, hashing and encoding (MD5,
 * HMAC-SHA256, Base64, hex), RSA encryption of passwords with an embedded public key, input
 * validators for passwords, emails, codes and dates, and conversions between maps, JSON text and
 * URL query strings. The methods keep no state. md5 supplies getUUID, bytesToHexString supplies
 * hmacSha256AndBase64, isAgeDate gates getAge, and mapFromJson calls itself for nested objects.
 * Most failures are caught and turned into an empty string or an empty map rather than thrown.
 */
package com.zaldelor.aplussdk.base.common;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class APJStringUtil {
    public static boolean isEmpty(String str) {
        // A string of only whitespace counts as empty, so "  " returns true just like null or "".
        return str == null || TextUtils.isEmpty(str) || str.trim().isEmpty();
    }
    
    public static String getUUID() {
        UUID uuid = UUID.randomUUID();
        // Hashing the random UUID together with the current millis gives a 32-character lowercase
        // hex id; an empty result only comes back if MD5 is unavailable.
        String rlt = md5(uuid.toString()+System.currentTimeMillis());
        if (APJStringUtil.isEmpty(rlt)){
            APJDeviceUtil.print("getUUID Null!");
        }
        return rlt;
    }
    
    public static String getBase64(String v){
        if (isEmpty(v)) return "";
        // Uses the platform default charset; NO_WRAP keeps the output on one line with no trailing
        // newline.
        return Base64.encodeToString(v.getBytes(), Base64.NO_WRAP);
    }
    
    /**
     * Returns Base64 of the lowercase hex text of the MAC, not of the raw MAC bytes: the 32-byte
     * digest becomes 64 hex characters, which encode to 88 Base64 characters. Any exception,
     * including a null key or value, yields "".
     */
    public static String hmacSha256AndBase64(String value,String key){
        String rlt = "";
        try{
            Mac mac = Mac.getInstance("HmacSHA256");
            byte[] raw = key.getBytes(StandardCharsets.UTF_8);
            mac.init(new SecretKeySpec(raw, 0, raw.length, "HmacSHA256"));
            // bytesToHexString returns null for an empty array, which the isEmpty check below
            // turns into "".
            rlt = bytesToHexString(mac.doFinal(value.getBytes()));
            if (isEmpty(rlt)){
                rlt = "";
            }else{
                rlt = Base64.encodeToString(rlt.getBytes(), Base64.NO_WRAP);
            }
        }catch (Exception e){
            rlt = "";
        }
        return rlt;
    }

    /**
     * Each byte is masked to 0..255 and written as two lowercase hex digits, so 0x0A becomes "0a"
     * and the output is twice the input length. A null or empty array returns null, not "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    
    public static String md5(String string) {
        // Unlike isEmpty, a whitespace-only string is still hashed here.
        if (TextUtils.isEmpty(string)){
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes to whatever
            // bytes that charset produces.
            byte[] bytes = md5.digest(string.getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes){
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1){
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }   
    
    /**
     * Accepts 8 to 30 characters drawn from letters, digits and underscore, but rejects strings
     * made only of digits, only of letters or only of underscores: "abc12345" passes while
     * "12345678" and "abcdefgh" fail.
     */
    public static boolean isPassword(String p){
        if (p == null || p.isEmpty() || p.length() < 8 || p.length() > 30) {
            return false;
        }
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)(?![_]+$)[0-9A-Za-z_]{8,30}$";
        return p.matches(regex);
    }  
    
    public static boolean isEmail(String e){
        if (e == null || e.isEmpty() || e.length() > 255) {
            return false;
        }
        String emailRegex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}";
        Pattern pattern = Pattern.compile(emailRegex);
        // The trim means leading or trailing spaces do not cause a failure, although the
        // 255-character limit above is checked before trimming.
        Matcher matcher = pattern.matcher(e.trim());
        return matcher.matches();
    }
    
    /**
     * Valid only for exactly six ASCII digits, such as "012345".
     */
    public static boolean isVerifyCode(String v){
        if (v == null || v.equals("") || v.length() != 6) {
            return false;
        }
        String regex = "[0-9]{6}";
        return v.matches(regex);
    }
    
    /**
     * Expects "yyyyMM" with a year starting 19 or 20 and a month from 01 to 12. The year must not
     * be later than the current year and at most 100 years earlier.
     */
    public static boolean isAgeDate(String age) {
        if (isEmpty(age)) return false;
        if (age.length() != 6) return false;
        String regex = "(19|20)\\d{2}((0[1-9])|(1[0-2]))";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(age);
        if (!matcher.matches()) {
            return false;
        }
        int year = Integer.parseInt(age.substring(0, 4));
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        if(year > yearNow || yearNow - year > 100) return false;
        return true;
    }
    
    /**
     * Same rules as isAgeDate, but for "yyyyMMdd" with a day from 01 to 31. The day is not checked
     * against the month, so a 31st in a 30-day month passes.
     */
    public static boolean isBirthDate(String age){
        if (isEmpty(age)) return false;
        if (age.length() != 8) return false;
        Pattern pattern = Pattern.compile("(19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12][0-9]|3[01])");
        Matcher matcher = pattern.matcher(age);
        if (!matcher.matches()) {
            return false;
        }
        int year = Integer.parseInt(age.substring(0,4));
        int yearNow = Calendar.getInstance().get(Calendar.YEAR);
        int day = Integer.parseInt(age.substring(6,8));
        if (day < 1 || day > 31) return false;
        if(year > yearNow || yearNow - year > 100) return false;
        return true;
    }
    
    /**
     * Counts whole years using only year and month. If the birth month is 5 and the current month
     * is 3, a birth year 20 years back gives 19. Invalid input and negative results both return 0.
     */
    public static int getAge(String buleDay) {
        if (!isAgeDate(buleDay)) return 0;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to compare against the one-based month in
        // the input.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int yearBlue = Integer.parseInt(buleDay.substring(0, 4));
        int mouthBlue = Integer.parseInt(buleDay.substring(4, 6));
        int age = year - yearBlue;
        if (month - mouthBlue < 0) {
            age--;
        }
        if (age < 0) {
            return 0;
        } else {
            return age;
        }
    } 
    
    /**
     * Returns Base64 of the RSA ciphertext, or "" if any step throws.
     */
    public static String encryptPassword(String pwd) {
        String base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuCLy3+H17EtGxY/gr5lK\n" +
                "Jp/yHhISW3I4ey0NNwjwMMO2gu1oYfeBYWp0GR9zVNo5RQlQhCSlB6Kbi/pNLa4Y\n" +
                "r2/S3R9ePXs6byPZC3eA+yiq3VYMGsbKujixkRdpgnVQwJ99xsTxh2BHZrpBF6Vr\n" +
                "MZ7GEBb1BXQvdwfkyJ3+XgAd5ZtBu+ksqlQlt0vc+LkdVR7hNlSYIP20a2mmoGBi\n" +
                "QDc//doFpVaCpozl4a1FnWeLjVj4Xw531TfsRS/XdZR4AHuhkbF70g2PBMIBEX2S\n" +
                "iCYA/eUi+7KwgLpRL5kHhED7SsgUb4H9LQrMDB2hO+CW6WMwvQC0iBVKvcqL+UQA\n" +
                "zQIDAQAB\n";
        try {
            PublicKey publicKey = getPublicKey(base64PublicKey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] dataBytes = pwd.getBytes();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The input is cut into chunks of at most 117 bytes. Each chunk is encrypted on its
            // own with PKCS#1 padding, and the ciphertext blocks are appended in order.
            byte[] buffer = new byte[117]; // 117 bytes chunk size for RSA encryption
            int bytesRead;
            while ((bytesRead = bais.read(buffer)) != -1) {
                byte[] chunk;
                if (117 == bytesRead) {
                    // A full read reuses the buffer directly; a shorter final read is copied into
                    // an array of exact length so that no stale bytes from earlier reads get
                    // encrypted.
                    chunk = buffer;
                } else {
                    chunk = new byte[bytesRead];
                    for (int i = 0; i < bytesRead; i++) {
                        chunk[i] = buffer[i];
                    }
                }
                byte[] encryptedChunk = cipher.doFinal(chunk);
                baos.write(encryptedChunk);
            }

            byte[] encryptedData = baos.toByteArray();
            return Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    private static PublicKey getPublicKey(String base64PublicKey) throws Exception {
        byte[] decodedKey = Base64.decode(base64PublicKey, Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    } 
    
    /**
     * A null or empty map gives "" rather than "{}". Otherwise the result is JSONObject's compact
     * text.
     */
    public static String jsonFromMap(Map<String, Object> map){
        StringBuilder rlt = new StringBuilder();
        if(map == null || map.isEmpty()) {
            return rlt.toString();
        }
        JSONObject obj = new JSONObject(map);
        rlt.append(obj);
        return rlt.toString();
    }  
    
    public static String jsonFromMaps(Map<String, String> map){
        StringBuilder rlt = new StringBuilder();
        if(map == null || map.isEmpty()) {
            return rlt.toString();
        }
        JSONObject obj = new JSONObject(map);
        rlt.append(obj);
        return rlt.toString();
    }
    
    /**
     * Builds "k1=v1&k2=v2" in the map's iteration order, with both keys and values form-encoded as
     * UTF-8. Every value must be non-null because toString is called on it, and an empty map gives
     * "".
     */
    public static String urlParamsFromMap(Map<String, Object> map) {
        if (map == null) return "";
        StringBuilder builder = new StringBuilder();
        String value;
        String key;
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                key = URLEncoder.encode(entry.getKey(), "UTF-8");
                value = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(key).append("=").append(value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UTF-8 encoding not supported", e);
        }
        return builder.toString();
    }
    
    public static JSONObject JSONObjectFromMap(Map<String, Object> map){
        return new JSONObject(map);
    }
    
    /**
     * Nested JSON objects are turned into nested maps. Arrays and other values are kept as JSON
     * returns them. A parse error is logged and returns whatever was collected, usually an empty
     * map.
     */
    public static Map<String, Object> mapFromJson(String json){
        Map<String,Object> rlt = new HashMap<>();
        if (isEmpty(json)) return rlt;
        try{
            JSONObject obj = new JSONObject(json);
            Iterator iter = obj.keys();
            String key;
            Object value;
            while(iter.hasNext()){
                key = (String) iter.next();
                value = obj.get(key);
                if (value instanceof JSONObject){
                    value = mapFromJson(value.toString());
                }
                rlt.put(key, value);
            }
        }catch (Exception e){
            e.printStackTrace();
            APJDeviceUtil.print("mapFromJson 报错："+e.getMessage());
        }
        return rlt;
    }
    
}
