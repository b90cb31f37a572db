/*
 * Converts each SDK event from the APJSDKCallback interface into one JSON message and pushes it to
 * a single registered APJBridgeCallback. Each handler puts its arguments into a string-keyed map
 * and passes that map with an APJUnityCallbackType to callback. Failure handlers instead use a
 * shared map with only a code and a msg. callback places the map's JSON text inside an envelope
 * that also holds the numeric type. setCallback must run before events arrive, because until then
 * each message is only logged and dropped. One process-wide instance holds the callback, reached
 * through getInstance.
 */
package com.zaldelor.aplussdk.base.common.bridge.unity;

import static com.zaldelor.aplussdk.base.common.APJDeviceUtil.delay;
import static com.zaldelor.aplussdk.base.common.APJDeviceUtil.mainThread;
import static com.zaldelor.aplussdk.base.common.bridge.unity.APJUnityCallbackType.*;

import com.zaldelor.aplussdk.base.common.APJDeviceInfoModel;
import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJUserModel;
import com.zaldelor.aplussdk.base.common.bridge.APJBridgeCallback;
import com.zaldelor.aplussdk.base.network.wrapper.APJAdultEnum;
import com.zaldelor.aplussdk.base.network.wrapper.APJBindType;
import com.zaldelor.aplussdk.base.network.wrapper.APJSDKCallback;
import com.zaldelor.aplussdk.base.payment.APJProductModel;
import com.zaldelor.aplussdk.base.third.APJShareResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class APJUnityCallbackHolder implements APJSDKCallback {
    /**
     * Volatile so that a thread seeing a non-null reference in the unlocked first check also sees
     * a fully constructed object.
     */
    private static volatile APJUnityCallbackHolder singleton;
    /**
     * Receives every outgoing message. It is null until setCallback runs, and each later
     * setCallback call replaces it.
     */
    private APJBridgeCallback bridgeCallback;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check inside it stops two racing threads from each creating an instance.
     */
    public static APJUnityCallbackHolder getInstance() {
        if (singleton == null) {
            synchronized (APJUnityCallbackHolder.class) {
                if (singleton == null) {
                    singleton = new APJUnityCallbackHolder();
                }
            }
        }
        return singleton;
    }

    public void setCallback(APJBridgeCallback bridgeCallback) {
        this.bridgeCallback = bridgeCallback;
    }



    @Override
    public void onApjSDKInitSuccess() {
        // A null map produces an envelope whose json field is the empty string, for example
        // {"type":0,"json":""}.
        callback(InitSuccess, null);
    }

    @Override
    public void onApjSDKInitFail(int code, String message) {
        // Failures go through the three-argument overload, so the json text holds just the code
        // and the msg.
        callback(InitFail, code, message);
    }

    @Override
    public void onApjSDKLoginSuccess(APJUserModel user) {
        // Enum-typed fields are sent as their getValue results, not their names. boundProviders
        // goes in as whatever object the model returns and is left for JSONObject to serialize.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", user.getUserId());
        map.put("email", user.getUserEmail());
        map.put("accountType", user.getAccountType().getValue());
        map.put("accountToken", user.getAccessToken());
        map.put("crUserId", user.getCrUserId());
        map.put("boundProviders", user.getBoundProviders());
        map.put("currentLoginType", user.getCurrentLoginType().getValue());
        // Login success is the only event here that is not sent at once. It is handed to delay
        // with 250, and the lambda captures the already built map.
        delay(250, () -> callback(LoginSuccess, map));
    }

    @Override
    public void onApjSDKLoginFail(int code, String message) {
        callback(LoginFail, code, message);
    }

    @Override
    public void onApjSDKLogoutSuccess() {
        callback(LogoutSuccess, null);
    }

    @Override
    public void onApjSDKAccountDeleteSuccess() {
        callback(DeleteSuccess, null);
    }

    @Override
    public void onApjBindAPJAccountSuccess(String email) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);

        callback(BindApjAccountSuccess, map);
    }




    @Override
    public void onApjSDKPaymentSuccess(String productId, String apjOrderId, String cpOrderId) {
        // Payment success carries three ids and no code, while payment failure uses the
        // code-and-msg shape.
        Map<String, Object> map = new HashMap<>();
        map.put("productId", productId);
        map.put("apjOrderId", apjOrderId);
        map.put("cpOrderId", cpOrderId);

        callback(PaymentSuccess, map);
    }

    @Override
    public void onApjSDKPaymentFail(int code, String message) {
        callback(PaymentFail, code, message);
    }

    @Override
    public void onApjSDKQueryProductSuccess(List<APJProductModel> productModels) {
        // Each product becomes its own map in a list, and the list sits under productList. Because
        // the outer map always has one entry, an empty product list still produces non-empty json
        // text rather than "".
        List<Map<String, Object>> list = new ArrayList<>();
        for (APJProductModel productModel : productModels) {
            Map<String, Object> arrayItemMap = new HashMap<>();
            arrayItemMap.put("productId", productModel.getProductId());
            arrayItemMap.put("name", productModel.getName());
            arrayItemMap.put("descriptionString", productModel.getDescriptionString());
            arrayItemMap.put("priceAmountMicros", productModel.getPriceAmountMicros());
            arrayItemMap.put("priceCurrencyCode", productModel.getPriceCurrencyCode());
            arrayItemMap.put("formattedPrice", productModel.getFormattedPrice());
            list.add(arrayItemMap);
        }

        Map<String, Object> map = new HashMap<>();
        map.put("productList", list);
        callback(QuerySuccess, map);
    }

    @Override
    public void onApjSDKQueryProductFail(int code, String message) {
        callback(QueryFail, code, message);
    }

    @Override
    public void onApjSDKReceiveNotifyToken(String notifyToken) {
        Map<String, Object> map = new HashMap<>();
        map.put("token", notifyToken);

        callback(ReceiveNotifyToken, map);
    }

    @Override
    public void onApjSDKFetchAppsflyerDeepLinkValueSuccess(String deepLinkValue) {
        Map<String, Object> map = new HashMap<>();
        map.put("deepLinkValue", deepLinkValue);

        callback(AFDeepLinkValue, map);
    }


    @Override
    public void onApjSDKShareResult(APJShareResult apjShareResult) {
        Map<String, Object> map = new HashMap<>();
        map.put("shareResult", apjShareResult.getValue());
        callback(ShareCallback, map);
    }

    @Override
    public void onApjSDKUserVipType(int userVipType, String vipTypeName) {
        Map<String, Object> map = new HashMap<>();
        map.put("userVipType", userVipType);
        // The VIP type name travels under the "msg" key.
        map.put("msg", vipTypeName);
        callback(UserTypeSuccess, map);
    }

    @Override
    public void onApjSDKSyncRoleInfoResult(boolean isSuccess, String msg, APJDeviceInfoModel apjDeviceInfoModel) {
        // The device map is always added to the message. A null model therefore yields an empty
        // object under deviceInfoModel rather than a missing key.
        Map<String, Object> deviceInfoMap = new HashMap<>();
        if (apjDeviceInfoModel != null) {
            deviceInfoMap.put("platform", apjDeviceInfoModel.getPlatform());
            deviceInfoMap.put("os", apjDeviceInfoModel.getOs());
            deviceInfoMap.put("os_version", apjDeviceInfoModel.getOs_version());
            deviceInfoMap.put("device_id", apjDeviceInfoModel.getDevice_id());
            deviceInfoMap.put("device_model", apjDeviceInfoModel.getDevice_model());
            deviceInfoMap.put("device_type", apjDeviceInfoModel.getDevice_type());
            deviceInfoMap.put("manufacturer", apjDeviceInfoModel.getManufacturer());
            deviceInfoMap.put("sdk_user_id", apjDeviceInfoModel.getSdk_user_id());
            deviceInfoMap.put("sdk_account_type", apjDeviceInfoModel.getSdk_account_type());
            deviceInfoMap.put("game_role_id", apjDeviceInfoModel.getGame_role_id());
            deviceInfoMap.put("game_role_name", apjDeviceInfoModel.getGame_role_name());
            deviceInfoMap.put("bundle_id", apjDeviceInfoModel.getBundle_id());
            deviceInfoMap.put("td_account_id", apjDeviceInfoModel.getTd_account_id());
            deviceInfoMap.put("td_distinct_id", apjDeviceInfoModel.getTd_distinct_id());
            deviceInfoMap.put("ip", apjDeviceInfoModel.getIp());
        }

        Map<String, Object> map = new HashMap<>();
        // The boolean is sent as 1 or 0, the same encoding the birthday results below use.
        map.put("isSuccess", isSuccess ? 1 : 0);
        map.put("msg", msg);
        map.put("deviceInfoModel", deviceInfoMap);
        callback(SyncRoleResult, map);
    }

    @Override
    public void onApjEmailRegisterSuccess(String userEmail) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", userEmail);
        callback(ApjEmailRegisterSuccess, map);
    }

    @Override
    public void onApjSDKGoogleAdLoaded(String adUnitID, String creativeId) {
        Map<String, Object> map = new HashMap<>();
        map.put("adUnitId", adUnitID);
        map.put("creativeId", creativeId);
        callback(ApjGoogleAdLoaded, map);
    }

    @Override
    public void onApjSDKGoogleAdClicked(String adUnitID) {
        Map<String, Object> map = new HashMap<>();
        map.put("adUnitId", adUnitID);
        callback(ApjGoogleAdClicked, map);
    }

    @Override
    public void onApjSDKGoogleAdFinishSuccess(String adUnitID) {
        Map<String, Object> map = new HashMap<>();
        map.put("adUnitId", adUnitID);
        // Ad-finish events are reported under the ApjGoogleAdDismissed type.
        callback(ApjGoogleAdDismissed, map);
    }

    @Override
    public void onApjCheckBirthdayResult(Boolean isSuccess, String msg,
                                         Boolean isBirthdaySet, APJAdultEnum adultEnum) {
        Map<String, Object> map = new HashMap<>();
        // The Boolean arguments are unboxed and sent as 1 or 0, and the adult status is sent as
        // its getValue number.
        map.put("isSuccess", isSuccess ? 1 : 0);
        map.put("msg", msg);
        map.put("isBirthdaySet", isBirthdaySet ? 1 : 0);
        map.put("adultEnum", adultEnum.getValue());
        callback(ApjCheckBirthday, map);
    }

    @Override
    public void onApjSetBirthdayResult(Boolean isSuccess, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("isSuccess", isSuccess ? 1 : 0);
        map.put("msg", msg);
        callback(ApjSetBirthday, map);
    }

    @Override
    public void onApjBindThirdPlatformSuccess(APJBindType apjBindType) {
        Map<String, Object> map = new HashMap<>();
        map.put("bindType", apjBindType.getValue());
        callback(ApjBindThirdPlatform, map);
    }

    @Override
    public void onApjUnBindThirdPlatformSuccess(APJBindType apjBindType) {
        Map<String, Object> map = new HashMap<>();
        // Unbinding uses the key unBindType, while binding uses bindType, so the two messages
        // differ in their key as well as in their type.
        map.put("unBindType", apjBindType.getValue());
        callback(ApjUnBindThirdPlatform, map);
    }

    /**
     * Shared shape for every failure event: the int code and the message go into a two-key map,
     * which the public callback then serializes.
     */
    private void callback(APJUnityCallbackType type, int code, String msg) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        callback(type, map);
    }


    /**
     * Builds the envelope {"type": number, "json": text}, where json is a string rather than a
     * nested object, so a receiver must parse it a second time. For example, PaymentFail with code
     * 3 and msg "x" gives type 7 and json text holding code 3 and msg "x". Key order may vary
     * because the maps are HashMaps. A null or empty map gives a json value of "". An exception
     * while building the envelope is printed and the event is dropped.
     */
    public void callback(APJUnityCallbackType type, Map<String, Object> map) {
        try {
            if (bridgeCallback != null) {
                String json = "";
                if (map != null) {
                    json = getJsonFromMap(map);
                }
                JSONObject object = new JSONObject();
                object.put("type", type.getValue());
                object.put("json", json);

                // The envelope is turned into text inside the lambda handed to mainThread, and
                // that text is what onResult receives.
                mainThread(() -> bridgeCallback.onResult(object.toString()));
            } else {
                APJDeviceUtil.print("please init apj sdk first! bridgeCallback is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for a null or empty map and otherwise the text of a JSONObject built from the
     * map. The builder only ever appends that one piece of text.
     */
    private static String getJsonFromMap(Map<String, Object> m) {
        StringBuilder builder = new StringBuilder();

        if (m != null && m.size() > 0) {
            builder.append(new JSONObject(m));
        }
        return builder.toString();
    }

}
