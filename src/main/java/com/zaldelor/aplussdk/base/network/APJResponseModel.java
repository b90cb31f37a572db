/*
 * Wraps one response body, parsing it as JSON once in the constructor and deriving the status and
 * payload from that object. A parse failure leaves originalObject null, which makes getCode return
 * -2000 and isSuccess false. Success means the top-level "code" is 0, and because optInt yields 0
 * for a missing key, a JSON body with no "code" also counts as success.
 */
package com.zaldelor.aplussdk.base.network;

import org.json.JSONObject;

public class APJResponseModel {
    private int code;
    private String originalJson;
    private String fullUrl;
    private JSONObject originalObject;
    private JSONObject dataObject;

    public APJResponseModel(String originalJson, String fullUrl) {
        this.originalJson = originalJson;
        this.fullUrl = fullUrl;
        try {
            this.originalObject = new JSONObject(originalJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * Returns the "data" object if present, otherwise the whole object, and caches it after the
     * first call; a "data" value that is not an object throws inside, is caught, and leaves the
     * result null.
     */
    public JSONObject getDataObject() {
        if (!isSuccess()) {
            return null;
        }
        if (dataObject != null) {
            return dataObject;
        }
        if (originalObject != null) {
            try {
                if (originalObject.has("data")) {
                    dataObject = originalObject.getJSONObject("data");
                } else {
                    dataObject = originalObject;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dataObject;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    /**
     * Recomputed on every call from the parsed object rather than read from the field.
     */
    public int getCode() {
        if (originalObject != null) {
            code = originalObject.optInt("code");
        } else {
            code = -2000;
        }
        return code;
    }

    public String getServiceMsg() {
        if (originalObject != null) {
            return originalObject.optString("msg");
        } else {
            return "";
        }
    }

    /**
     * Returns "" when the response is not a success; a missing key in a successful response also
     * gives "".
     */
    public String getValue(String key) {
        String value = "";
        dataObject = getDataObject();
        if (dataObject != null) {
            value = dataObject.optString(key);
        }
        return value;
    }

    /**
     * Returns -10 when the response is not a success, but 0 for a missing or non-numeric key in a
     * successful response.
     */
    public int getInt(String key) {
        int value = -10;
        dataObject = getDataObject();
        if (dataObject != null) {
            value = dataObject.optInt(key);
        }
        return value;
    }

    public boolean isSuccess() {
        return this.getCode() == 0;
    }

    public JSONObject getOriginalObject() {
        return originalObject;
    }
}
