package com.zaldelor.aplussdk.base.common.bridge;

import android.app.Activity;

import com.zaldelor.aplussdk.base.common.APJDeviceUtil;
import com.zaldelor.aplussdk.base.common.APJStringUtil;
import com.zaldelor.aplussdk.base.common.bridge.annotation.APJBridgeMethod;
import com.zaldelor.aplussdk.base.common.bridge.annotation.APJBridgeParam;
import com.zaldelor.aplussdk.base.common.bridge.annotation.APJBridgeService;
import com.zaldelor.aplussdk.base.common.bridge.unity.APJUnityServiceImpl;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The entry the Unity side calls. Service, method and parameter names are the annotation strings
 * of the service interface, not the Java names.
 */
public class APJBridgeManager {
    private static final Map<String, APJIBridgeService> services = new HashMap<>();
    private static final Map<String, Class<?>> serviceTypes = new HashMap<>();

    static {
        register(new APJUnityServiceImpl());
    }

    /**
     * Registers the service under the @APJBridgeService name of each annotated interface it
     * implements.
     */
    private static void register(APJIBridgeService service) {
        for (Class<?> type : service.getClass().getInterfaces()) {
            APJBridgeService annotation = type.getAnnotation(APJBridgeService.class);
            if (annotation != null) {
                services.put(annotation.value(), service);
                serviceTypes.put(annotation.value(), type);
            }
        }
    }

    /**
     * Arguments come from the JSON object by their @APJBridgeParam key; a missing key gives null,
     * or 0 for an int. Activity and APJBridgeCallback parameters get the activity and callback
     * passed here. A returned Map comes back as a JSON string; a void method, an unknown name or
     * any failure gives "".
     */
    public static String call(Activity activity, String service, String method, String jsonParams, APJBridgeCallback callback) {
        try {
            APJIBridgeService target = services.get(service);
            Method bridgeMethod = findMethod(serviceTypes.get(service), method);
            if (target == null || bridgeMethod == null) {
                APJDeviceUtil.print("APJBridgeManager unknown service or method: " + service + "." + method);
                return "";
            }
            // An empty string stands for no parameters.
            JSONObject params = APJStringUtil.isEmpty(jsonParams) ? new JSONObject() : new JSONObject(jsonParams);

            Class<?>[] types = bridgeMethod.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Activity.class) {
                    args[i] = activity;
                } else if (types[i] == APJBridgeCallback.class) {
                    args[i] = callback;
                } else {
                    args[i] = argument(params, types[i], paramAnnotation(bridgeMethod, i));
                }
            }

            Object result = bridgeMethod.invoke(target, args);
            if (result instanceof Map) {
                return new JSONObject((Map<?, ?>) result).toString();
            }
        } catch (Exception e) {
            APJDeviceUtil.print("APJBridgeManager call " + service + "." + method + " fail: " + e);
            e.printStackTrace();
        }
        return "";
    }

    private static Method findMethod(Class<?> type, String name) {
        if (type == null) {
            return null;
        }
        for (Method item : type.getMethods()) {
            APJBridgeMethod annotation = item.getAnnotation(APJBridgeMethod.class);
            if (annotation != null && annotation.value().equals(name)) {
                return item;
            }
        }
        return null;
    }

    private static APJBridgeParam paramAnnotation(Method method, int index) {
        for (Object annotation : method.getParameterAnnotations()[index]) {
            if (annotation instanceof APJBridgeParam) {
                return (APJBridgeParam) annotation;
            }
        }
        return null;
    }

    private static Object argument(JSONObject params, Class<?> type, APJBridgeParam param) {
        String key = param == null ? "" : param.value();
        if (type == int.class) {
            return params.optInt(key);
        }
        if (params.isNull(key)) {
            return null;
        }
        if (type.isArray()) {
            JSONArray array = params.optJSONArray(key);
            if (array == null) {
                return null;
            }
            Class<?> itemType = param.arrayClz();
            Object values = Array.newInstance(itemType, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(values, i, itemType == String.class ? array.optString(i) : array.opt(i));
            }
            return values;
        }
        return params.optString(key);
    }
}
